/*
 * Follows SplashActivity to HomeActivity on two paths. Outside the EEA, or when the lookup fails
 * offline, a countdown enables a continue button; in the EEA, a consent dialog or a consent
 * already stored leads on. Work that a background thread posts is awaited with idleUntil, and
 * timed steps run by moving the main looper's clock with idleFor. Results come from views,
 * FastSave flags, the consent library's stored status and the shadow's intent queue.
 */
package com.solsavo.pack.livemapwallpaper

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.security.Permission

@RunWith(RobolectricTestRunner::class)
class SplashTest {

    private fun startSplash(): SplashActivity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    private fun awaitConsentDialog(): Dialog {
        // Waits, for up to about 500 rounds of 10 ms, until some dialog has been shown.
        idleUntil { ShadowDialog.getLatestDialog() != null }
        return ShadowDialog.getLatestDialog()
    }

    /**
     * Takes the next started intent off the queue, or gives null when nothing was started.
     */
    private fun SplashActivity.started(): String? = shadowOf(this).nextStartedActivity?.component?.className

    @Test
    fun outsideEeaCountsDownThenContinueOpensHome() {
        val splash = startSplash()
        idleUntil { splash.findViewById<View>(R.id.rel_with_native_ad).visibility == View.VISIBLE }
        val message = splash.findViewById<TextView>(R.id.txt_msg)
        val next = splash.findViewById<View>(R.id.rel_action)
        // Once the countdown layout shows, the button is still off after one second and on after
        // eight.
        idleFor(1)
        assertEquals("Loading...", message.text.toString())
        assertFalse(next.isEnabled)
        idleFor(7)
        assertEquals("Continue", message.text.toString())
        assertTrue(next.isEnabled)
        next.performClick()
        assertEquals(HomeActivity::class.java.name, splash.started())
        assertTrue(splash.isFinishing)
    }

    @Test
    fun failedLookupTakesTheCountdownPathWithoutAds() {
        moveToEea()
        goOffline()
        val splash = startSplash()
        idleUntil { splash.findViewById<View>(R.id.rel_with_native_ad).visibility == View.VISIBLE }
        // An EEA locale without a network still takes the countdown path, with no ads.
        assertEquals(View.GONE, splash.findViewById<View>(R.id.rel_without_native_ad).visibility)
        assertEquals(View.GONE, splash.findViewById<View>(R.id.ad_layout).visibility)
    }

    @Test
    fun splashRequestsAdsOnlyForPlayStoreInstalls() {
        val sideloaded = startSplash()
        idleUntil { sideloaded.findViewById<View>(R.id.rel_with_native_ad).visibility == View.VISIBLE }
        assertEquals(View.GONE, sideloaded.findViewById<View>(R.id.ad_layout).visibility)
        // When sideloaded, no interstitial is created; from the Play Store, one is.
        assertNull(sideloaded.interstitialAd)

        installFromPlayStore()
        val fromStore = startSplash()
        idleUntil { fromStore.findViewById<View>(R.id.rel_with_native_ad).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, fromStore.findViewById<View>(R.id.ad_layout).visibility)
        assertNotNull(fromStore.interstitialAd)
    }

    @Test
    fun inEeaUnknownConsentAsksThenContinueSavesPersonalizedAndOpensHome() {
        moveToEea()
        val splash = startSplash()
        val dialog = awaitConsentDialog()
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.rel_without_native_ad).visibility)
        // The prompt cannot be cancelled, and the EEA flag is already saved while it shows.
        assertFalse(shadowOf(dialog).isCancelable)
        assertTrue(saved(HeavenlyHelper.EEA_USER_KEY))

        dialog.findViewById<View>(R.id.eudialog_lbl_learnmore).performClick()
        val policy = shadowOf(splash).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, policy.action)
        assertEquals(Uri.parse(HeavenlyHelper.privacy_policy_url), policy.data)

        dialog.findViewById<View>(R.id.eudialog_rel_continue).performClick()
        // Continue stores PERSONALIZED with the consent library and sets matching FastSave flags.
        // Home then starts within three seconds.
        assertEquals(ConsentStatus.PERSONALIZED, ConsentInformation.getInstance(app).consentStatus)
        assertTrue(saved(HeavenlyHelper.ADS_CONSENT_SET_KEY))
        assertFalse(saved(HeavenlyHelper.SHOW_NON_PERSONALIZE_ADS_KEY))
        idleFor(3)
        assertEquals(HomeActivity::class.java.name, splash.started())
    }

    @Test
    fun inEeaKnownConsentIsSavedWithoutDialog() {
        moveToEea()
        // A stored NON_PERSONALIZED status skips the dialog and is copied into the FastSave flags.
        ConsentInformation.getInstance(app).setConsentStatus(ConsentStatus.NON_PERSONALIZED)
        val splash = startSplash()
        // idleUntil waits for the background result to reach FastSave.
        idleUntil { saved(HeavenlyHelper.ADS_CONSENT_SET_KEY) }
        assertTrue(saved(HeavenlyHelper.SHOW_NON_PERSONALIZE_ADS_KEY))
        assertFalse(saved(HeavenlyHelper.REMOVE_ADS_KEY))
        idleFor(3)
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(HomeActivity::class.java.name, splash.started())
    }

    @Test
    fun consentExitEndsTheApp() {
        moveToEea()
        val splash = startSplash()
        val exit = awaitConsentDialog().findViewById<View>(R.id.eudialog_rel_exit)
        // System.exit would end the test JVM, so checkExit throws instead. checkPermission allows
        // everything else, including restoring the manager in finally.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        try {
            assertThrows(SecurityException::class.java) { exit.performClick() }
        } finally {
            System.setSecurityManager(null)
        }
        // The activity is finishing even though the exit call threw, and no consent was stored.
        assertTrue(splash.isFinishing)
        assertFalse(saved(HeavenlyHelper.ADS_CONSENT_SET_KEY))
    }
}
