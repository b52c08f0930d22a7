/*
 * After the device boots, fetches this installation's messaging token, saves it in FastSave and
 * schedules the two daily alarms that fire MorningReceiver and EveningReceiver. The token fetch
 * completes asynchronously, so the scheduling runs in its completion callback and only when the
 * fetch succeeded. MorningTask and EveningTask read the context from the mContext field, so
 * onReceive must set it before either is called.
 */
package com.solsavo.pack.livemapwallpaper.firebase

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.util.Log

import com.appizona.yehiahd.fastsave.FastSave
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult

import java.util.Calendar

class FireBaseBootReceiver: BroadcastReceiver() {

    private val TAG = FireBaseBootReceiver::class.java.simpleName
    lateinit var mContext: Context
    private var fcmResult: String ?= null

    override fun onReceive(context: Context, intent: Intent) {
        try {
            mContext= context
            // A broadcast without an action makes the non-null assertion throw, and the empty
            // catch below absorbs it, so nothing is scheduled.
            Log.d(TAG, "onReceive - Intent Action: " + intent.action!!)

            if (intent.action == Intent.ACTION_BOOT_COMPLETED) {

                val firebase = FirebaseInstanceId.getInstance()
                firebase.instanceId.addOnCompleteListener(object : OnCompleteListener<InstanceIdResult>{
                    override fun onComplete(task: Task<InstanceIdResult>) {
                        if (!task.isSuccessful) {
                            fcmResult = task.exception?.message
                            Log.w("FCM TOKEN Failed", task.exception)
                        } else {

                            fcmResult = task.result?.token

                            // Logger
                            Log.i("FCM TOKEN", fcmResult)

                            // Saved before the alarms are set, so the receivers find the token
                            // when they first fire.
                            FastSave.getInstance().saveString(MyFireBaseMessagingService.FIRE_BASE_TOKEN, fcmResult)
                            MorningTask()
                            EveningTask()

                        }
                    }
                })
            }

        } catch (e: Exception) { }
    }

    @SuppressLint("NewApi")
    fun MorningTask() {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, 9)
        calendar.set(Calendar.MINUTE, 30)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)

        // Worked example: at 10:00 today's 9:30 has already passed, so the target moves to 9:30
        // tomorrow; at 8:00 it stays today.
        if (Calendar.getInstance().after(calendar)) {
            calendar.add(Calendar.DAY_OF_MONTH, 1)
        }

        val intent = Intent(mContext, MorningReceiver::class.java)
        // Each alarm has its own request code, so the morning and evening alarms don't replace
        // each other. A later boot replaces the same alarm instead of adding a second one.
        val pendingIntent = PendingIntent.getBroadcast(mContext, 1234, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        val alarmManager = mContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // The wall-clock target becomes a delay added to elapsed time: at 8:00 the delay is
        // 5,400,000 ms. Later repeats follow 24 hours of elapsed time, not the wall clock.
        alarmManager.setRepeating(
            AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + (calendar.timeInMillis- Calendar.getInstance().timeInMillis), AlarmManager.INTERVAL_DAY, pendingIntent
        )

    }

    @SuppressLint("NewApi")
    fun EveningTask() {
        // Same scheme as MorningTask but at 20:30: at 21:00 the first alarm comes 23.5 hours
        // later, tomorrow evening.
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, 20)
        calendar.set(Calendar.MINUTE, 30)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)

        if (Calendar.getInstance().after(calendar)) {
            calendar.add(Calendar.DAY_OF_MONTH, 1)
        }

        val intent = Intent(mContext, EveningReceiver::class.java)
        val pendingIntent = PendingIntent.getBroadcast(mContext, 5678, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        val alarmManager = mContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.setRepeating(
            AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + (calendar.timeInMillis- Calendar.getInstance().timeInMillis), AlarmManager.INTERVAL_DAY, pendingIntent
        )

    }
}
