/*
 * Checks InfoActivity's rows, ads, dialogs and purchase handling for the install source, EEA and
 * consent flags and network state set before each start. startInfo does not drain the main looper,
 * so a test that needs posted work calls idle() itself. Outcomes come from view visibility, the
 * latest dialog, the shadow's queue of started intents and the remove-ads flag read with saved.
 */
package com.solsavo.pack.livemapwallpaper

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.appizona.yehiahd.fastsave.FastSave
import com.github.stephenvinouze.core.models.KinAppPurchaseResult
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.ads.mediation.admob.AdMobAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class InfoTest {

    private fun startInfo(): InfoActivity = Robolectric.buildActivity(InfoActivity::class.java).setup().get()

    private fun InfoActivity.visibility(id: Int) = findViewById<View>(id).visibility

    /**
     * Sets both flags of an EEA user who has answered the consent prompt.
     */
    private fun consentedEeaUser() {
        FastSave.getInstance().saveBoolean(HeavenlyHelper.EEA_USER_KEY, true)
        FastSave.getInstance().saveBoolean(HeavenlyHelper.ADS_CONSENT_SET_KEY, true)
    }

    /**
     * Searches depth-first and returns the first WebView in the tree under view, or null when
     * there is none.
     */
    private fun findWebView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun showsVersionAndRowsByEeaAdsAndNetwork() {
        installFromPlayStore()
        consentedEeaUser()
        val info = startInfo()
        assertEquals("1.0", info.findViewById<TextView>(R.id.setting_txt_version).text.toString())
        assertEquals(View.VISIBLE, info.visibility(R.id.setting_rel_user_consent))
        assertEquals(View.VISIBLE, info.visibility(R.id.setting_rel_ad_free))

        // Clearing only the EEA flag hides the consent row, while the ad-free row stays.
        FastSave.getInstance().saveBoolean(HeavenlyHelper.EEA_USER_KEY, false)
        val outsideEea = startInfo()
        assertEquals(View.GONE, outsideEea.visibility(R.id.setting_rel_user_consent))
        assertEquals(View.VISIBLE, outsideEea.visibility(R.id.setting_rel_ad_free))

        // Offline, the ad-free row and the ad area are hidden even for a Play Store install.
        goOffline()
        val offline = startInfo()
        assertEquals(View.GONE, offline.visibility(R.id.setting_rel_ad_free))
        assertEquals(View.GONE, offline.visibility(R.id.ad_layout))
    }

    @Test
    fun sideloadedInstallsGetNoAdsNorAdFreeRow() {
        // Without installFromPlayStore the installer is unset, so neither the ad-free row nor the
        // ad area shows.
        val info = startInfo()
        assertEquals(View.GONE, info.visibility(R.id.setting_rel_ad_free))
        assertEquals(View.GONE, info.visibility(R.id.ad_layout))
        info.onBackPressed()
        assertTrue(info.isFinishing)
    }

    @Test
    fun adsAreRequestedWithNpaOnlyWhenNonPersonalised() {
        installFromPlayStore()
        // Personalised requests get no AdMob extras bundle at all, so the bundle itself is null.
        assertEquals(null, startInfo().interstitial_adRequest.getNetworkExtrasBundle(AdMobAdapter::class.java))
        FastSave.getInstance().saveBoolean(HeavenlyHelper.SHOW_NON_PERSONALIZE_ADS_KEY, true)
        val info = startInfo()
        // Non-personalised, both the interstitial and the native request carry npa "1".
        assertEquals("1", info.interstitial_adRequest.getNetworkExtrasBundle(AdMobAdapter::class.java)!!.getString("npa"))
        assertEquals("1", info.native_ad_request.getNetworkExtrasBundle(AdMobAdapter::class.java)!!.getString("npa"))
    }

    @Test
    fun rateNowOpensTheStorePageOfThisPackage() {
        val info = startInfo()
        info.findViewById<View>(R.id.setting_rel_rate_us).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Rate now", dialog.findViewById<TextView>(R.id.dialog_conform_btn_yes).text.toString())
        // The yes button of the shared confirm dialog is relabelled for each action; here it opens
        // a VIEW intent to the store's details page for this package id.
        dialog.findViewById<View>(R.id.dialog_conform_btn_yes).performClick()
        val store = shadowOf(info).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.solsavo.pack.livemapwallpaper"), store.data)
    }

    @Test
    fun buyLeavesAdsOnUntilThePurchaseSucceeds() {
        installFromPlayStore()
        val info = startInfo()
        info.findViewById<View>(R.id.setting_rel_ad_free).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Buy", dialog.findViewById<TextView>(R.id.dialog_conform_btn_yes).text.toString())
        // Buy only closes the dialog. The flag and rows change only when onPurchaseFinished
        // reports a result.
        dialog.findViewById<View>(R.id.dialog_conform_btn_yes).performClick()
        assertFalse(dialog.isShowing)
        assertFalse(saved(HeavenlyHelper.REMOVE_ADS_KEY))
        assertEquals(View.VISIBLE, info.visibility(R.id.setting_rel_ad_free))

        // The billing callback is called directly, and a failed result such as INVALID_PURCHASE
        // changes nothing.
        info.onPurchaseFinished(KinAppPurchaseResult.INVALID_PURCHASE, null)
        assertFalse(saved(HeavenlyHelper.REMOVE_ADS_KEY))
        assertEquals(View.VISIBLE, info.visibility(R.id.setting_rel_ad_free))

        // SUCCESS saves the flag and hides the ad-free row and the ad area in the running
        // activity, without a restart.
        info.onPurchaseFinished(KinAppPurchaseResult.SUCCESS, null)
        assertTrue(saved(HeavenlyHelper.REMOVE_ADS_KEY))
        assertEquals(View.GONE, info.visibility(R.id.setting_rel_ad_free))
        assertEquals(View.GONE, info.visibility(R.id.ad_layout))
    }

    @Test
    fun alreadyOwnedAlsoRemovesAds() {
        installFromPlayStore()
        val info = startInfo()
        // ALREADY_OWNED has the same effect as SUCCESS.
        info.onPurchaseFinished(KinAppPurchaseResult.ALREADY_OWNED, null)
        assertTrue(saved(HeavenlyHelper.REMOVE_ADS_KEY))
        assertEquals(View.GONE, info.visibility(R.id.setting_rel_ad_free))
        info.onBackPressed()
        assertTrue(info.isFinishing)
    }

    @Test
    fun licensesShowTheNoticesOfTheLibraries() {
        val info = startInfo()
        info.findViewById<View>(R.id.setting_rel_license).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The licence WebView sits somewhere in the dialog's window, so it is searched for; its
        // text was given through loadDataWithBaseURL.
        val notices = shadowOf(findWebView(dialog.window!!.decorView)!!).lastLoadDataWithBaseURL.data
        assertTrue(notices.contains("Lottie"))
        assertTrue(notices.contains("OkHttp"))
    }

    @Test
    fun userConsentInEeaReopensACancelableConsentDialog() {
        moveToEea()
        consentedEeaUser()
        ConsentInformation.getInstance(app).setConsentStatus(ConsentStatus.PERSONALIZED)
        val info = startInfo()
        // With consent already stored, this row reopens the consent dialog, which unlike the
        // start-up one can be cancelled. The idle() lets the posted work show it.
        info.findViewById<View>(R.id.setting_rel_user_consent).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertTrue(shadowOf(dialog).isCancelable)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.eudialog_rel_continue).visibility)
    }
}
