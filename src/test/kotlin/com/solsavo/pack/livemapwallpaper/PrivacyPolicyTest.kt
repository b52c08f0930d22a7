/*
 * Checks that PrivacyPolicyActivity loads the policy address into its WebView, covers loading with
 * a dialog and leaves on back. The WebView client's callbacks are called by hand, so page starts
 * and finishes happen exactly when the test says.
 */
package com.solsavo.pack.livemapwallpaper

import android.webkit.WebView
import android.widget.TextView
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
class PrivacyPolicyTest {
    @Test
    fun loadsThePolicyWithALoadingDialogAndBackCloses() {
        val policy = Robolectric.buildActivity(PrivacyPolicyActivity::class.java).setup().get()
        val webView = policy.findViewById<WebView>(R.id.webView)
        val url = HeavenlyHelper.privacy_policy_url
        assertEquals(url, shadowOf(webView).lastLoadedUrl)

        val client = shadowOf(webView).webViewClient
        // Two page starts in a row, as for a redirect, each bring up a dialog. After the finish,
        // neither the first dialog nor the second may still be showing.
        client.onPageStarted(webView, url, null)
        val redirected = ShadowDialog.getLatestDialog()
        client.onPageStarted(webView, url, null)
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading.isShowing)
        assertEquals("Fetching Privacy & Policy",
            loading.findViewById<TextView>(R.id.dialog_loading_txt_message).text.toString())
        client.onPageFinished(webView, url)
        assertFalse(loading.isShowing)
        assertFalse(redirected.isShowing)

        policy.onBackPressed()
        assertTrue(policy.isFinishing)
    }
}
