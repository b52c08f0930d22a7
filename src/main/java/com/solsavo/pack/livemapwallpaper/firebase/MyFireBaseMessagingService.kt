/*
 * Receives Firebase Cloud Messaging callbacks. onNewToken stores each refreshed token in FastSave
 * under the key the alarm receivers read. onMessageReceived logs the message and turns its
 * notification body into a local notification, posted only when the message has a notification
 * part and the remove-ads flag in FastSave is not set. sendNotification creates the channel on
 * Android O and later, builds a notification that opens HomeActivity, and posts it under a random
 * id.
 */
package com.solsavo.pack.livemapwallpaper.firebase

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat

import com.appizona.yehiahd.fastsave.FastSave
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.solsavo.pack.livemapwallpaper.HeavenlyHelper
import com.solsavo.pack.livemapwallpaper.HomeActivity
import com.solsavo.pack.livemapwallpaper.R

class MyFireBaseMessagingService: FirebaseMessagingService() {

    lateinit var channel_id: String
    /**
     * Overwritten only by messages with a notification part, which are also the only ones that
     * reach sendNotification.
     */
    var notify_message: String = ""
    lateinit var bitmap: Bitmap

    companion object{
        /**
         * Private and exposed through the read-only FIRE_BASE_TOKEN, so other classes can read the
         * key but can't change it.
         */
        private var fireBaseTokenKey = "fire_base_token"

        val FIRE_BASE_TOKEN: String get() = fireBaseTokenKey
        private var LOG_TAG = "FireBaseMessageService"
    }

    override fun onNewToken(refreshedToken: String) {
        super.onNewToken(refreshedToken)
        Log.e(LOG_TAG,"Refreshed token: " + refreshedToken)
        // Saved under the same key that FireBaseBootReceiver writes, so whichever path ran last
        // sets the stored token.
        FastSave.getInstance().saveString(fireBaseTokenKey, refreshedToken)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        Log.e(LOG_TAG,"Message From: " + remoteMessage.from!!)

        if(remoteMessage.data.isNotEmpty()){
            Log.e(LOG_TAG,"Message data payload: " + remoteMessage.data)
        }

        if(remoteMessage.notification != null){
            Log.e(LOG_TAG,"Message Notification Body: ${remoteMessage.notification!!.body!!}")
            // Trims every leading and trailing character up to and including space, which covers
            // control characters too. A message without a notification part shows nothing.
            notify_message = remoteMessage.notification!!.body!!.trim { it <= ' ' }
        }

        try {
            bitmap= BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)
            // Initialised before getInstance is used on the next line.
            FastSave.init(applicationContext)
            val isRemoved = FastSave.getInstance().getBoolean(HeavenlyHelper.REMOVE_ADS_KEY, false)

            if(!isRemoved && remoteMessage.notification != null){
                // The string True travels to HomeActivity as the AnotherActivity extra.
                sendNotification(notify_message, bitmap, "True")
            }

        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("Notification:", "Exception in Notification!")
        }


    }

    private fun sendNotification(messageBody: String, image: Bitmap, TrueOrFalse: String) {
        Log.e("FireBase:", "Send Notification Call...")
        channel_id= "FCM Channel"
        val notificationBuilder= NotificationCompat.Builder(this, channel_id)
        // Channels exist only from Android O on. Creating a channel with an existing id keeps its
        // importance and light settings, so for those only the first call takes effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val channel= NotificationChannel(channel_id, "Product", NotificationManager.IMPORTANCE_DEFAULT)
            channel.description= "Notifications regarding our app"
            channel.enableLights(true)
            channel.lightColor= Color.RED
            notificationManager.createNotificationChannel(channel)
            notificationBuilder.setChannelId(channel_id)
        }
        val intent= Intent(this, HomeActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("AnotherActivity", TrueOrFalse)
        // Every notification uses request code 0 and so shares one PendingIntent, which stays
        // usable after a tap so that the others still open the app.
        val pendingIntent= PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        val defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        notificationBuilder.setLargeIcon(image)

        notificationBuilder.setSmallIcon(getNotificationIcon())
        notificationBuilder.setContentTitle(this.getString(R.string.app_name))    //message title
        notificationBuilder.setContentText(messageBody)    //message content
        notificationBuilder.setStyle(NotificationCompat.BigTextStyle().bigText(messageBody))
        notificationBuilder.setAutoCancel(true)    //click to auto-cancel
        notificationBuilder.setSound(defaultSoundUri)
        notificationBuilder.setContentIntent(pendingIntent)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The id is random from 0 to 999, so notifications usually stack instead of replacing each
        // other; two that draw the same id replace one another.
        notificationManager.notify(getRandomInteger(1000, 0), notificationBuilder.build())
    }

    /**
     * Returns a value from minimum up to but not including maximum. Math.random gives 0 to just
     * under 1, so a draw of 0.4567 with the range 0 to 1000 gives 456. The maximum comes first in
     * the argument list.
     */
    fun getRandomInteger(maximum: Int, minimum: Int): Int {
        return (Math.random() * (maximum - minimum)).toInt() + minimum
    }

    private fun getNotificationIcon(): Int {
        // Lollipop and later use the dedicated status bar drawable; older versions fall back to
        // the launcher icon.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) R.drawable.ic_state_notify else R.mipmap.ic_launcher
    }

    override fun onTaskRemoved(rootIntent: Intent) {
        super.onTaskRemoved(rootIntent)
        // Only logs; the service does nothing else when its task is removed.
        Log.e("FireBase Messaging:", "onTaskRemoved Called!")
    }
}
