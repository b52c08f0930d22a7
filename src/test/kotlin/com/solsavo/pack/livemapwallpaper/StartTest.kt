/*
 * Checks the application object at start: the three key values HeavenlyHelper exposes, the Play
 * Store flag that starts unset, the launcher activity, and that only a Play Store installer is
 * accepted.
 */
package com.solsavo.pack.livemapwallpaper

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun applicationReadsKeysFromNativeLibAndSplashIsTheLauncher() {
        assertEquals("placeholder-in-app-public-key", HeavenlyHelper.In_App_Public_Key)
        assertEquals("placeholder-push-server-key", HeavenlyHelper.fire_base_key)
        assertEquals("placeholder-native-id", HeavenlyHelper.fb_native_id)
        assertFalse(saved(HeavenlyHelper.GOOGLE_PLAY_STORE_USER_KEY))
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launcher.component!!.className)
    }

    @Test
    fun onlyPlayStoreInstallsCountAsVerified() {
        val application = app as FireBaseInitializeApp
        // An installer other than the Play Store fails verifyInstallerId. installFromPlayStore
        // reruns onCreate, which saves the flag.
        app.packageManager.setInstallerPackageName(app.packageName, "com.example.otherstore")
        assertFalse(application.verifyInstallerId(app))
        installFromPlayStore()
        assertTrue(saved(HeavenlyHelper.GOOGLE_PLAY_STORE_USER_KEY))
    }
}
