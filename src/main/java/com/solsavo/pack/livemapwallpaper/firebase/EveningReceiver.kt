/*
 * Sends a push notification back to this same device through the Firebase Cloud Messaging HTTP
 * send endpoint when the evening alarm broadcast arrives. FireBaseBootReceiver schedules that
 * alarm. MyFireBaseMessagingService or FireBaseBootReceiver saves the recipient token in FastSave.
 * onReceive stores the context and calls sendRequestByOk, which subscribes to the news topic,
 * reads the token and starts a background task that builds and posts the JSON message.
 */
package com.solsavo.pack.livemapwallpaper.firebase

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast

import com.appizona.yehiahd.fastsave.FastSave
import com.google.firebase.messaging.FirebaseMessaging
import com.solsavo.pack.livemapwallpaper.HeavenlyHelper

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

import org.json.JSONObject

class EveningReceiver: BroadcastReceiver() {

    lateinit var token: String
    /**
     * Kept so that the background task's error path can show a toast after onReceive has returned.
     */
    lateinit var mContext: Context

    override fun onReceive(context: Context, intent: Intent) {
        mContext= context
        Log.e("Evening Receiver:", "Evening receiver called...")
        sendRequestByOk()
    }

    @SuppressLint("StaticFieldLeak")
    private fun sendRequestByOk() {

        try {
            FirebaseMessaging.getInstance().subscribeToTopic("news")
            // Read again on each broadcast, so a token refreshed by onNewToken is picked up; the
            // default applies when no token was ever saved.
            token = FastSave.getInstance().getString(MyFireBaseMessagingService.FIRE_BASE_TOKEN, "")
            val JSON = "application/json; charset=utf-8".toMediaTypeOrNull()
            object : AsyncTask<Void, Void, Void>() {
                override fun doInBackground(vararg p0: Void?): Void? {

                    val client = OkHttpClient()
                    val json = JSONObject()
                    val notification = JSONObject()
                    try {
                        notification.put("body", HeavenlyHelper.fire_base_evening_message)
                        notification.put("title", "Floating Sticky Notes")
                        json.put("notification", notification)
                        // Addressing the message to the device's own token makes the server
                        // deliver it back to this device.
                        json.put("to", token)

                        val auth_key = "key=" + HeavenlyHelper.fire_base_key

                        val body = RequestBody.create(JSON, json.toString())
                        val request = Request.Builder()
                            .header("Authorization", auth_key)
                            .url("https://fcm.googleapis.com/fcm/send")
                            .post(body)
                            .build()

                        // execute blocks until the reply arrives, which is allowed here because
                        // doInBackground runs off the main thread.
                        val res = client.newCall(request).execute()
                        Log.e("FireBase Message:", res.body?.string())
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Toasts need a looper, so show it on the main thread
                        Handler(Looper.getMainLooper()).post {
                            Toast.makeText(mContext, e.message, Toast.LENGTH_SHORT).show()
                        }
                    }

                    return null
                }
            }.execute()


        } catch (e: Exception) {

        }

    }
}
