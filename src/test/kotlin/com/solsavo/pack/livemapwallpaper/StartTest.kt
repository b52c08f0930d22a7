package com.solsavo.pack.livemapwallpaper

import org.robolectric.RuntimeEnvironment
import com.appizona.yehiahd.fastsave.FastSave
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun applicationReadsKeysFromNativeLibAndStoresInstallerCheck() {
        RuntimeEnvironment.getApplication()
        assertEquals("placeholder-in-app-public-key", HeavenlyHelper.In_App_Public_Key)
        assertEquals("placeholder-native-id", HeavenlyHelper.fb_native_id)
        assertFalse(FastSave.getInstance().getBoolean(HeavenlyHelper.GOOGLE_PLAY_STORE_USER_KEY, true))
        Robolectric.buildActivity(SplashActivity::class.java).setup()
    }
}
