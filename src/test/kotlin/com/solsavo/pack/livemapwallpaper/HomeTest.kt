/*
 * Drives HomeActivity under Robolectric and checks where its buttons, start-up work and back key
 * lead for the phone state each test sets up first. Permissions, GPS, network, install source,
 * region and FastSave flags are set before startHome, because the activity reads them while it
 * starts. Results are read from the shadow's queue of started intents, the latest dialog or toast,
 * FastSave and the shadow AlarmManager.
 */
package com.solsavo.pack.livemapwallpaper

import android.Manifest
import android.app.AlarmManager
import android.app.AlertDialog
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.SystemClock
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.appizona.yehiahd.fastsave.FastSave
import com.google.ads.mediation.admob.AdMobAdapter
import com.solsavo.pack.livemapwallpaper.firebase.FireBaseBootReceiver
import com.solsavo.pack.livemapwallpaper.firebase.MyFireBaseMessagingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.SimpleTimeZone
import java.util.TimeZone
import kotlin.math.ceil

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    /**
     * setup() takes the activity through create, start and resume. The idle() that follows drains
     * the main looper so that work posted during start-up has run.
     */
    private fun startHome(): HomeActivity =
        Robolectric.buildActivity(HomeActivity::class.java).setup().get().also { idle() }

    private val locationManager get() = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    private fun grantLocation() =
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    @Test
    fun startWithGpsOnlineOpensTheLiveWallpaperPreview() {
        grantLocation()
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val home = startHome()
        home.findViewById<View>(R.id.btn_start).performClick()
        val preview = shadowOf(home).nextStartedActivity
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, preview.action)
        val service = preview.getParcelableExtra<ComponentName>(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT)!!
        assertEquals(MyWallpaperService::class.java.name, service.className)
        // getServiceInfo throws NameNotFoundException for a service the manifest does not declare,
        // so this also proves the preview targets a registered service.
        assertEquals(MyWallpaperService::class.java.name, app.packageManager.getServiceInfo(service, 0).name)
    }

    @Test
    fun startStopsAtDeniedPermissionGpsOffAndOffline() {
        // The three gates are met in order: no permission gives neither an intent nor an alert,
        // permission with GPS off gives the alert, and GPS on but offline gives a toast.
        val home = startHome()
        val start = home.findViewById<View>(R.id.btn_start)
        start.performClick()
        assertNull(shadowOf(home).nextStartedActivity)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        grantLocation()
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        start.performClick()
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("GPS is disabled in your device. Would you like to enable it?", shadowOf(alert).message.toString())
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).nextStartedActivity.action)

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        goOffline()
        start.performClick()
        assertEquals("Switch on your internet connection for map Loading", ShadowToast.getTextOfLatestToast())
        // nextStartedActivity takes each intent off the queue, so the settings intent was already
        // consumed above and null means nothing new started.
        assertNull(shadowOf(home).nextStartedActivity)
    }

    @Test
    fun settingsAndInfoButtonsOpenTheirScreens() {
        val home = startHome()
        home.findViewById<View>(R.id.btn_setting).performClick()
        assertEquals(SettingActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        home.findViewById<View>(R.id.btn_info).performClick()
        assertEquals(InfoActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun dailyNoticesAreSetUpWhileAdsAreOn() {
        startHome()
        assertTrue(FastSave.getInstance().getString(MyFireBaseMessagingService.FIRE_BASE_TOKEN, "").isNotEmpty())
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms
        assertEquals(2, alarms.size)
        assertTrue(alarms.all { it.interval == AlarmManager.INTERVAL_DAY })
        val boot = ComponentName(app, FireBaseBootReceiver::class.java)
        // getComponentEnabledSetting reports ENABLED only after the state was set at runtime, not
        // for a manifest default.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.packageManager.getComponentEnabledSetting(boot))
    }

    @Test
    fun noDailyNoticesOnceAdsAreRemovedOrWhenTheTokenCannotBeFetched() {
        FastSave.getInstance().saveBoolean(HeavenlyHelper.REMOVE_ADS_KEY, true)
        val home = startHome()
        assertEquals("", FastSave.getInstance().getString(MyFireBaseMessagingService.FIRE_BASE_TOKEN, ""))
        assertTrue(shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms.isEmpty())
        FastSave.getInstance().saveBoolean(HeavenlyHelper.REMOVE_ADS_KEY, false)
        goOffline()
        startHome()
        assertEquals("", FastSave.getInstance().getString(MyFireBaseMessagingService.FIRE_BASE_TOKEN, ""))
        assertTrue(shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms.isEmpty())
        // These two checks read the first activity, the one started with ads removed, not the
        // offline one.
        assertEquals(View.GONE, home.findViewById<View>(R.id.static_layout).visibility)
        assertEquals(View.GONE, home.findViewById<View>(R.id.ad_layout).visibility)
    }

    @Test
    fun nativeAdIsRequestedForPlayStoreInstallsAfterEeaConsent() {
        assertEquals(View.GONE, startHome().findViewById<View>(R.id.static_layout).visibility)

        installFromPlayStore()
        moveToEea()
        FastSave.getInstance().saveBoolean(HeavenlyHelper.EEA_USER_KEY, true)
        val asked = startHome()
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable)
        // In the EEA without a stored consent, a non-cancelable dialog shows and the lateinit
        // native_ad_request is never assigned, so reading it throws.
        assertThrows(UninitializedPropertyAccessException::class.java) { asked.native_ad_request }

        FastSave.getInstance().saveBoolean(HeavenlyHelper.ADS_CONSENT_SET_KEY, true)
        FastSave.getInstance().saveBoolean(HeavenlyHelper.SHOW_NON_PERSONALIZE_ADS_KEY, true)
        val home = startHome()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.static_layout).visibility)
        // The non-personalised choice puts the AdMob npa extra "1" on the request.
        assertEquals("1", home.native_ad_request.getNetworkExtrasBundle(AdMobAdapter::class.java)!!.getString("npa"))
    }

    @Test
    fun alarmsFireAtTheirTimesRolledToTheNextDayOncePassed() {
        // TimeZone.setDefault is JVM-wide, so the zone is restored in finally for the tests that
        // run later.
        val zone = TimeZone.getDefault()
        try {
            setLocalTime(10, 0)
            startHome()
            // From 10:00, 90 and 508 minutes are 11:30 and 18:28 on the same day.
            assertEquals(mapOf("MorningReceiver" to 90L, "EveningReceiver" to 508L), minutesToAlarms())
            app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
            idle()
            // After the boot broadcast is handled the alarms read 1410 and 630 minutes. That is
            // 09:30 the next day, since 09:30 has passed, and 20:30 today.
            assertEquals(mapOf("MorningReceiver" to 23 * 60L + 30, "EveningReceiver" to 630L), minutesToAlarms())

            setLocalTime(19, 0)
            startHome()
            // At 19:00 both of the activity's times have passed and roll a day on: 11:30 is 990
            // minutes away and 18:28 is 1408.
            assertEquals(mapOf("MorningReceiver" to 16 * 60L + 30, "EveningReceiver" to 23 * 60L + 28), minutesToAlarms())
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun backShowsTheExitScreenOnlineAndTheExitDialogOffline() {
        startHome().onBackPressed()
        assertTrue(ShadowDialog.getLatestDialog() is AlertDialog)

        goOffline()
        val home = startHome()
        home.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Exit", dialog.findViewById<TextView>(R.id.dialog_conform_txt_header).text.toString())
        // The activity keeps running until yes is tapped.
        assertFalse(home.isFinishing)
        dialog.findViewById<View>(R.id.dialog_conform_btn_yes).performClick()
        assertFalse(dialog.isShowing)
        assertTrue(home.isFinishing)
    }

    /** The phone travels to the time zone where the wall clock now reads hour:minute. */
    private fun setLocalTime(hour: Int, minute: Int) {
        val day = 24 * 3600_000L
        // This is the offset that makes local time read exactly hour:minute now, in [0, day),
        // because now % day is the UTC time of day. For example, at 15:00:30 UTC with a target of
        // 10:00 it is 10 h - 15 h 0.5 min + 24 h = 18 h 59.5 min.
        var offset = ((hour * 60 + minute) * 60_000L - System.currentTimeMillis() % day + day) % day
        // Large offsets become negative, which gives a range of -10 h to +14 h; the example
        // becomes -5 h 0.5 min.
        if (offset >= 14 * 3600_000L) offset -= day
        TimeZone.setDefault(SimpleTimeZone(offset.toInt(), "Test"))
    }

    /**
     * Keys each alarm by its target receiver's simple class name and rounds its elapsed-realtime
     * distance up to whole minutes. Rounding up matters because a few milliseconds pass after
     * setLocalTime, so 11:30 from 10:00 is just under 90 minutes. associate keeps the last alarm
     * for each receiver.
     */
    private fun minutesToAlarms(): Map<String, Long> =
        shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms.associate {
            shadowOf(it.operation).savedIntent.component!!.shortClassName.substringAfterLast('.') to
                ceil((it.triggerAtTime - SystemClock.elapsedRealtime()) / 60000.0).toLong()
        }
}
