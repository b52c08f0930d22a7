/*
 * Sends the morning message to this same device through the Firebase Cloud Messaging HTTP send
 * endpoint when the morning alarm set by FireBaseBootReceiver fires. It follows the same path as
 * EveningReceiver: subscribe to the news topic, read the saved token, then build and post the JSON
 * message on an AsyncTask. Here a failed request is only printed to the log, with no toast.
 */
package com.solsavo.pack.livemapwallpaper.firebase

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.util.Log

import com.appizona.yehiahd.fastsave.FastSave
import com.google.firebase.messaging.FirebaseMessaging
import com.solsavo.pack.livemapwallpaper.HeavenlyHelper

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

import org.json.JSONObject

class MorningReceiver: BroadcastReceiver() {

    var mContext: Context ?= null

    var token: String ?= null

    override fun onReceive(context: Context, intent: Intent) {
        mContext= context
        Log.e("Morning Receiver:", "Morning receiver called...")
        sendRequestByOk()
    }

    @SuppressLint("StaticFieldLeak")
    private fun sendRequestByOk() {

        try {
            FirebaseMessaging.getInstance().subscribeToTopic("news")
            // The saved token becomes the recipient below, so the message is delivered back to the
            // device that sent it.
            token = FastSave.getInstance().getString(MyFireBaseMessagingService.FIRE_BASE_TOKEN,"")
            val JSON = "application/json; charset=utf-8".toMediaTypeOrNull()
            object : AsyncTask<Void, Void, Void>() {
                override fun doInBackground(vararg p0: Void?): Void? {

                    val client = OkHttpClient()
                    val json = JSONObject()
                    val notification = JSONObject()
                    try {
                        notification.put("body", HeavenlyHelper.fire_base_morning_message)
                        notification.put("title", "Floating Sticky Notes")
                        json.put("notification", notification)
                        json.put("to", token)

                        val auth_key = "key=" + HeavenlyHelper.fire_base_key

                        val body = RequestBody.create(JSON, json.toString())
                        val request = Request.Builder()
                            .header("Authorization", auth_key)
                            .url("https://fcm.googleapis.com/fcm/send")
                            .post(body)
                            .build()

                        val res = client.newCall(request).execute()
                        // A missing response body makes the assertion throw, and the catch below
                        // handles that like any other request failure.
                        Log.e("FireBase Message:", res.body!!.string())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    return null
                }
            }.execute()


        } catch (e: Exception) {

        }

    }

}
