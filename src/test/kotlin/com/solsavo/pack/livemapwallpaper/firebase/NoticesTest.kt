/*
 * Checks the Firebase side of the app. The morning and evening alarm receivers must each POST a
 * notification to the FCM HTTP endpoint for the stored device token. The messaging service must
 * turn a push into a notification that opens HomeActivity, stay silent once ads are removed, and
 * save refreshed tokens. Notifications are read back from the shadow NotificationManager and
 * tokens from FastSave.
 */
package com.solsavo.pack.livemapwallpaper.firebase

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.app.NotificationCompat
import com.appizona.yehiahd.fastsave.FastSave
import com.google.firebase.messaging.RemoteMessage
import com.solsavo.pack.livemapwallpaper.HeavenlyHelper
import com.solsavo.pack.livemapwallpaper.HomeActivity
import com.solsavo.pack.livemapwallpaper.app
import com.solsavo.pack.livemapwallpaper.idle
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetAddress
import java.security.KeyStore
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class NoticesTest {
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    private fun messagingService() = Robolectric.buildService(MyFireBaseMessagingService::class.java).create().get()

    private fun pushMessage(body: String) = RemoteMessage(Bundle().apply {
        putString("from", "/topics/news")
        putString("gcm.notification.body", body)
    })

    /**
     * The push server's host is mapped to this machine (src/test/resources/hosts); the server here
     * answers HTTPS on 443 with a certificate that the JVM is told to trust.
     */
    @Test
    fun morningAndEveningAlarmsPostANotificationToThePushServer() {
        val certificate = HeldCertificate.Builder().addSubjectAlternativeName("fcm.googleapis.com").build()
        // load(null, null) initialises an empty key store, which KeyStore requires before any
        // entry can be set.
        val trustStore = KeyStore.getInstance("PKCS12").apply { load(null, null); setCertificateEntry("push", certificate.certificate) }
        val trustFile = File.createTempFile("push", ".p12").apply { outputStream().use { trustStore.store(it, "secret".toCharArray()) } }
        // The default SSLContext reads these properties once, when it is first built, so they must
        // be set before any default TLS connection in this JVM. The property takes a file path,
        // hence the temporary file above.
        System.setProperty("javax.net.ssl.trustStore", trustFile.path)
        System.setProperty("javax.net.ssl.trustStorePassword", "secret")
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        // The token is seeded first because each request's to field must carry it.
        FastSave.getInstance().saveString(MyFireBaseMessagingService.FIRE_BASE_TOKEN, "device-token")
        MockWebServer().use { server ->
            server.useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false)
            // One canned reply is queued for each of the two receivers' requests.
            server.enqueue(MockResponse().setBody("{}"))
            server.enqueue(MockResponse().setBody("{}"))
            // The requests reach the push host on the default HTTPS port, 443, so the server
            // listens there.
            server.start(InetAddress.getByName("127.0.0.1"), 443)
            for ((receiver, message) in listOf(MorningReceiver::class.java to HeavenlyHelper.fire_base_morning_message,
                    EveningReceiver::class.java to HeavenlyHelper.fire_base_evening_message)) {
                app.sendBroadcast(Intent(app, receiver))
                idle()
                // takeRequest waits up to 20 seconds and gives null on timeout, which !! turns
                // into a test failure.
                val request = server.takeRequest(20, TimeUnit.SECONDS)!!
                assertEquals("POST", request.method)
                assertEquals("/fcm/send", request.path)
                assertEquals("key=placeholder-push-server-key", request.getHeader("Authorization"))
                val json = JSONObject(request.body.readUtf8())
                assertEquals("device-token", json.getString("to"))
                assertEquals(message, json.getJSONObject("notification").getString("body"))
                assertEquals("Floating Sticky Notes", json.getJSONObject("notification").getString("title"))
            }
        }
    }

    @Test
    fun pushMessageShowsANotificationThatOpensHome() {
        // The body's leading and trailing whitespace is expected to be trimmed from the
        // notification text checked below.
        messagingService().onMessageReceived(pushMessage("  Your map is ready \n"))
        // single() also fails if the push posted more than one notification.
        val notification = notifications.allNotifications.single()
        assertEquals("Live Map Wallpaper", notification.extras.getString(NotificationCompat.EXTRA_TITLE))
        assertEquals("Your map is ready", notification.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString())
        assertEquals(HomeActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun pushMessageIsSuppressedOnceAdsAreRemovedAndNewTokensAreSaved() {
        FastSave.getInstance().saveBoolean(HeavenlyHelper.REMOVE_ADS_KEY, true)
        val service = messagingService()
        service.onMessageReceived(pushMessage("Hidden"))
        assertTrue(notifications.allNotifications.isEmpty())
        // The token must be stored under FIRE_BASE_TOKEN, the key the alarm test seeds as the push
        // target.
        service.onNewToken("refreshed-token")
        assertEquals("refreshed-token", FastSave.getInstance().getString(MyFireBaseMessagingService.FIRE_BASE_TOKEN, ""))
    }
}
