/*
 * Shows the page at HeavenlyHelper.privacy_policy_url in a WebView under a window with no title
 * bar. An inner WebViewClient keeps link navigation inside that view and wraps each page load in a
 * loading dialog: onPageStarted builds and shows it, and onPageFinished dismisses it. Pressing
 * back just finishes the activity.
 */
package com.solsavo.pack.livemapwallpaper

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Typeface
import android.os.Bundle
import android.view.Window
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

class PrivacyPolicyActivity : Activity() {
    lateinit var webView: WebView

    // for loading
    internal var dialog_message = "Fetching Privacy & Policy"
    private var loadingDialog: Dialog? = null
    private var messageView: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestWindowFeature(Window.FEATURE_NO_TITLE)

        setContentView(R.layout.activity_privacy_policy)

        webView = findViewById<WebView>(R.id.webView)
        webView.setWebViewClient(MyWebViewClient())
        // Wide viewport together with overview mode below lays the page out at its own width and
        // starts it zoomed out to fit the screen.
        webView.getSettings().setUseWideViewPort(true)



        webView.getSettings().setLoadWithOverviewMode(true)
        webView.getSettings().setSupportZoom(true)
        webView.getSettings().setBuiltInZoomControls(true)

        webView.loadUrl(HeavenlyHelper.privacy_policy_url)

    }

    private fun ShowLoadingDialog(message: String) {
        LoadingDialog(message)
    }

    fun LoadingDialog(message: String) {
        // Each call builds a new dialog; one still open from an earlier page start (a redirect) is
        // dismissed first.
        loadingDialog?.dismiss()
        loadingDialog = Dialog(this, R.style.TransparentBackground)
        loadingDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        loadingDialog!!.setContentView(R.layout.dialog_loading)

        messageView = loadingDialog!!.findViewById<TextView>(R.id.dialog_loading_txt_message)

        // The font file named in HeavenlyHelper must exist in assets; otherwise createFromAsset
        // throws and the dialog is never shown.
        messageView!!.typeface = Typeface.createFromAsset(assets, HeavenlyHelper.roboto_font_path)

        messageView!!.setText(message)
        loadingDialog!!.show()
    }

    private fun DismissLoadingDialog() {
        // Dismissing keeps the reference, so a later LoadingDialog call dismisses the same dialog
        // again before replacing it.
        if (loadingDialog != null)
            loadingDialog!!.dismiss()
    }

    private inner class MyWebViewClient : WebViewClient() {

        /**
         * Returning true after loading the URL here keeps link taps in this WebView instead of
         * handing them to another app; each such load fires onPageStarted again.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }


        public override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)

            ShowLoadingDialog(dialog_message)
        }

        public override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)

            DismissLoadingDialog()
        }
    }

    public override fun onBackPressed() {
        BackScreen()
    }

    internal fun BackScreen() {
        finish()
    }
}
