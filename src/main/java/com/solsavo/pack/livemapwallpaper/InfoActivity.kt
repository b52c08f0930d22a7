/*
 * Runs the app's info screen, with rows for the version name, consent, rating, privacy policy,
 * licenses and a remove-ads purchase, and controls whether ads show on it. onCreate binds the
 * billing manager, finds and styles the views, and wires each row to a dialog or screen. Every
 * onResume calls Admobconsent, which reads FastSave flags and either loads a native and an
 * interstitial ad or hides the ad-related rows. A purchase goes from the Buy button through
 * kin_app_manager.purchase and onActivityResult to onPurchaseFinished, which stores REMOVE_ADS_KEY
 * so later resumes hide the ads. Back presses go through ShowInterstitialAd, and the activity
 * finishes either at once or when the shown interstitial closes.
 */
package com.solsavo.pack.livemapwallpaper

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.appizona.yehiahd.fastsave.FastSave
import com.github.stephenvinouze.core.managers.KinAppManager
import com.github.stephenvinouze.core.models.KinAppProductType
import com.github.stephenvinouze.core.models.KinAppPurchase
import com.github.stephenvinouze.core.models.KinAppPurchaseResult
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView

import de.psdev.licensesdialog.LicensesDialog

class InfoActivity : AppCompatActivity(), KinAppManager.KinAppListener {
    /**
     * Built with this activity at field initialisation; bind in onCreate and unbind in onDestroy
     * bracket its use, and onActivityResult has to pass results to it for purchases to complete.
     */
    private val kin_app_manager = KinAppManager(
        this, HeavenlyHelper.In_App_Public_Key
    )

    /**
     * Loaded once in onCreate from the asset path in HeavenlyHelper; the two dialogs load their
     * own local copies instead of reusing this one.
     */
    lateinit var font_type: Typeface
    var info_activity: Activity? = null
    /**
     * Read only once, in onCreate, to show or hide the consent row; Admobconsent reads the same
     * stored flag again on every resume.
     */
    var is_eea_user: Boolean = false
    /**
     * Stays null until loadAd runs and is replaced by a new instance on each call, so
     * ShowInterstitialAd must check it for null and for isLoaded.
     */
    var ad_mob_interstitial: InterstitialAd? = null
    /**
     * Assigned in loadAd just before use, with or without the non-personalized extras depending on
     * the stored flag.
     */
    lateinit var interstitial_adRequest: AdRequest

    //Ad Layout
    lateinit var rel_native_ad: RelativeLayout

    //Native Ad
    var unified_native_ad: UnifiedNativeAd? = null
    /**
     * Assigned in loadUnifiedNativeAd just before adLoader.loadAd, built the same way as the
     * interstitial request.
     */
    lateinit var native_ad_request: AdRequest

    //Textview
    lateinit var lbl_header: TextView
    lateinit var lbl_version_name: TextView
    lateinit var lbl_ad_free: TextView
    lateinit var lbl_user_consent: TextView
    lateinit var lbl_share_app: TextView
    lateinit var lbl_rate_us: TextView
    lateinit var lbl_privacy: TextView
    lateinit var lbl_license: TextView
    lateinit var txt_version_name: TextView

    //View
    lateinit var view_below_user_consent: View
    /**
     * Divider under the ad-free row; each branch that hides ads hides it together with that row.
     */
    lateinit var view_below_ad_free: View

    //Relativelayout
    lateinit var rel_ad_free: RelativeLayout
    lateinit var rel_user_consent: RelativeLayout
    lateinit var rel_rate_us: RelativeLayout
    lateinit var rel_privacy: RelativeLayout
    lateinit var rel_license: RelativeLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info)
        // Registers this activity as the KinAppListener, so onBillingReady and onPurchaseFinished
        // are called on it.
        kin_app_manager.bind(this)
        info_activity = this

        font_type = Typeface.createFromAsset(assets, HeavenlyHelper.roboto_font_path)

        lbl_header = findViewById(R.id.info_lbl_header)
        lbl_header.typeface = font_type

        lbl_version_name = findViewById(R.id.setting_lbl_version)
        lbl_ad_free = findViewById(R.id.setting_lbl_ad_free)
        lbl_user_consent = findViewById(R.id.setting_lbl_user_consent)
        lbl_share_app = findViewById(R.id.setting_lbl_share_app)
        lbl_rate_us = findViewById(R.id.setting_lbl_rate_us)
        lbl_privacy = findViewById(R.id.setting_lbl_privacy)
        lbl_license = findViewById(R.id.setting_lbl_license)
        txt_version_name = findViewById(R.id.setting_txt_version)

        view_below_ad_free = findViewById(R.id.setting_view_1)
        view_below_user_consent = findViewById(R.id.setting_view_3)

        rel_ad_free = findViewById(R.id.setting_rel_ad_free)
        rel_user_consent = findViewById(R.id.setting_rel_user_consent)
        rel_rate_us = findViewById(R.id.setting_rel_rate_us)
        rel_privacy = findViewById(R.id.setting_rel_privacy)
        rel_license = findViewById(R.id.setting_rel_license)

        lbl_version_name.typeface = font_type
        lbl_ad_free.typeface = font_type
        lbl_user_consent.typeface = font_type
        lbl_share_app.typeface = font_type
        lbl_rate_us.typeface = font_type
        lbl_privacy.typeface = font_type
        lbl_license.typeface = font_type
        txt_version_name.typeface = font_type

        // Reads versionName from this app's own package info and shows it as text.
        txt_version_name.text = packageManager.getPackageInfo(packageName, 0).versionName

        // The default is false, so with no stored value the consent row and its divider are
        // hidden.
        is_eea_user = FastSave.getInstance().getBoolean(HeavenlyHelper.EEA_USER_KEY, false)
        if (!is_eea_user) {
            rel_user_consent.visibility = View.GONE
            view_below_user_consent.visibility = View.GONE
        } else {
            rel_user_consent.visibility = View.VISIBLE
            view_below_user_consent.visibility = View.VISIBLE
        }

        rel_license.setOnClickListener {
            LicenseAgreement()
        }

        rel_user_consent.setOnClickListener {
            // This row can only be clicked when the EEA flag was true at onCreate, because
            // otherwise it is GONE.
            HeavenlyClass.doConsentProcessSetting(this, this)
        }

        rel_rate_us.setOnClickListener {
            try {
                // The store URL is rate_url with the package name appended; the try covers
                // building and showing the dialog, while the link is opened later, in the dialog's
                // Yes handler.
                val uri = HeavenlyHelper.rate_url + packageName
                ConformRateDialog(this, uri,
                    "Rate App",
                    "Are you sure you want to rate my app?\nThanks for your support!")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        rel_ad_free.setOnClickListener {
            // Only shows the confirmation; the purchase starts from that dialog's Buy button.
            ConformPurchaseDialog()
        }

        rel_privacy.setOnClickListener {
            PrivacyPolicyScreen()
        }
    }

    private fun PrivacyPolicyScreen() {
        val i = Intent(this, PrivacyPolicyActivity::class.java)
        startActivity(i)
    }

    /**
     * Builds the notice list from the raw resource R.raw.notices and shows it as a dialog.
     */
    private fun LicenseAgreement() {
        val licensesDialog = LicensesDialog.Builder(this)
            .setNotices(R.raw.notices)
            .build()
        licensesDialog.show()
    }

    /**
     * Reuses the dialog_rate layout and overwrites its header, message and button texts for the
     * purchase prompt.
     */
    private fun ConformPurchaseDialog() {
        val dialog = Dialog(this, R.style.TransparentBackground)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_rate)

        val dialog_conform_btn_yes: Button = dialog.findViewById(R.id.dialog_conform_btn_yes)
        val dialog_conform_btn_no: Button = dialog.findViewById(R.id.dialog_conform_btn_no)
        val dialog_conform_txt_header: TextView = dialog.findViewById(R.id.dialog_conform_txt_header)
        val dialog_conform_txt_message: TextView = dialog.findViewById(R.id.dialog_conform_txt_message)

        // Local typeface that shadows the field of the same name; it is created again every time
        // the dialog opens.
        val font_type = Typeface.createFromAsset(assets, HeavenlyHelper.roboto_font_path)

        dialog_conform_btn_yes.typeface = font_type
        dialog_conform_btn_no.typeface = font_type
        dialog_conform_txt_header.typeface = font_type
        dialog_conform_txt_message.typeface = font_type

        dialog_conform_txt_header.text = "Conform Your In-App Purchase"
        dialog_conform_txt_message.text = "With purchasing this item all ads from application will be removed."

        dialog_conform_btn_yes.text = "Buy"
        dialog_conform_btn_no.text = "Cancel"

        dialog_conform_btn_yes.setOnClickListener {
            try {
                // Starts the one-time INAPP purchase of remove_ads_sku; the outcome arrives
                // through onActivityResult, verifyPurchase and then onPurchaseFinished. The dialog
                // is dismissed whether or not this call throws.
                kin_app_manager.purchase(this, HeavenlyHelper.remove_ads_sku, KinAppProductType.INAPP)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            dialog.dismiss()
        }

        dialog_conform_btn_no.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Generic confirm dialog: the caller gives the context, the URL to open and the texts, and
     * only the button labels are fixed here.
     */
    fun ConformRateDialog(mContext: Context, appUrl: String, header: String, message: String) {
        val dialog = Dialog(mContext, R.style.TransparentBackground)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_rate)

        val dialog_conform_btn_yes: Button = dialog.findViewById(R.id.dialog_conform_btn_yes)
        val dialog_conform_btn_no: Button = dialog.findViewById(R.id.dialog_conform_btn_no)
        val dialog_conform_txt_header: TextView = dialog.findViewById(R.id.dialog_conform_txt_header)
        val dialog_conform_txt_message: TextView = dialog.findViewById(R.id.dialog_conform_txt_message)

        val font_type = Typeface.createFromAsset(mContext.assets, HeavenlyHelper.roboto_font_path)

        dialog_conform_btn_yes.typeface = font_type
        dialog_conform_btn_no.typeface = font_type
        dialog_conform_txt_header.typeface = font_type
        dialog_conform_txt_message.typeface = font_type

        dialog_conform_txt_header.text = header
        dialog_conform_txt_message.text = message

        dialog_conform_btn_yes.text = "Rate now"
        dialog_conform_btn_no.text = "Cancel"

        // Opens the store page of the app
        dialog_conform_btn_yes.setOnClickListener {
            // Parses appUrl into a Uri and asks the system for an activity that handles
            // ACTION_VIEW for it, then closes the dialog.
            mContext.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(appUrl)))
            dialog.dismiss()
        }
        dialog_conform_btn_no.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // verifyPurchase returns true when the result belonged to the billing flow; only other
        // results reach the superclass.
        val isBillingRequest = kin_app_manager.verifyPurchase(requestCode, resultCode, data)
        if (!isBillingRequest) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Does nothing; purchases are started only by the Buy button, not when billing becomes ready.
     */
    override fun onBillingReady() {

    }

    /**
     * SUCCESS and ALREADY_OWNED both store REMOVE_ADS_KEY as true and hide the ad container, the
     * consent row, the ad-free row and their dividers; since Admobconsent checks that key first,
     * every later resume takes the hide branch.
     */
    override fun onPurchaseFinished(purchaseResult: KinAppPurchaseResult, purchase: KinAppPurchase?) {
        when (purchaseResult) {
            KinAppPurchaseResult.SUCCESS -> {
                Log.e("purchase", "success")
                HeavenlyClass.showSuccessToast(this, "Ads removed successfully!")
                FastSave.getInstance().saveBoolean(HeavenlyHelper.REMOVE_ADS_KEY, true)

                // The lateinit container is assigned only in these hide branches, so it is looked
                // up here before it is used.
                rel_native_ad = findViewById<RelativeLayout>(R.id.ad_layout)
                rel_native_ad.visibility = View.GONE
                rel_user_consent.visibility = View.GONE
                view_below_user_consent.visibility = View.GONE
                rel_ad_free.visibility = View.GONE
                view_below_ad_free.visibility = View.GONE
            }
            KinAppPurchaseResult.ALREADY_OWNED -> {
                Log.e("purchase", "owned")
                HeavenlyClass.showInfoToast(this, "Item already purchased!")
                FastSave.getInstance().saveBoolean(HeavenlyHelper.REMOVE_ADS_KEY, true)

                rel_native_ad = findViewById<RelativeLayout>(R.id.ad_layout)
                rel_native_ad.visibility = View.GONE
                rel_user_consent.visibility = View.GONE
                view_below_user_consent.visibility = View.GONE
                rel_ad_free.visibility = View.GONE
                view_below_ad_free.visibility = View.GONE
            }
            // Any other result is only logged, REMOVE_ADS_KEY stays as it was, and ads keep
            // loading on resume.
            KinAppPurchaseResult.INVALID_PURCHASE -> Log.e("purchase", "invalid")
            KinAppPurchaseResult.INVALID_SIGNATURE -> Log.e("purchase", "signature")
            KinAppPurchaseResult.CANCEL -> Log.e("purchase", "Cancel")
            else -> {
            }
        }
    }

    /**
     * Runs on every resume, including after the purchase screen returns and after onPause
     * destroyed the native ad, so ads are requested again each time.
     */
    override fun onResume() {
        super.onResume()
        Admobconsent()
    }

    /**
     * Decision tree: if ads were removed or the device is offline, hide; an EEA user whose consent
     * is already set, or any non-EEA user, goes to AdsProcess; an EEA user without stored consent
     * goes to the consent helper. For example, not removed, online, EEA true and consent unset
     * gives doConsentProcess and loads no ad in this pass.
     */
    fun Admobconsent() {
        if (!FastSave.getInstance().getBoolean(HeavenlyHelper.REMOVE_ADS_KEY, false)) {
            if (HeavenlyClass.isOnline(this)) {
                if (FastSave.getInstance().getBoolean(HeavenlyHelper.EEA_USER_KEY, false)) {
                    if (FastSave.getInstance().getBoolean(HeavenlyHelper.ADS_CONSENT_SET_KEY, false)) {
                        AdsProcess()
                    } else {
                        // AdsProcess is not called on this branch, so this resume loads no ads.
                        HeavenlyClass.doConsentProcess(this, this)
                    }
                } else {
                    AdsProcess()
                }
            } else {
                // Offline, the ad-free and consent rows are hidden too, so the purchase cannot be
                // started without a connection.
                rel_native_ad = findViewById<RelativeLayout>(R.id.ad_layout)
                rel_native_ad.visibility = View.GONE
                rel_user_consent.visibility = View.GONE
                view_below_user_consent.visibility = View.GONE
                rel_ad_free.visibility = View.GONE
                view_below_ad_free.visibility = View.GONE
            }
        } else {
            rel_native_ad = findViewById<RelativeLayout>(R.id.ad_layout)
            rel_native_ad.visibility = View.GONE
            rel_user_consent.visibility = View.GONE
            view_below_user_consent.visibility = View.GONE
            rel_ad_free.visibility = View.GONE
            view_below_ad_free.visibility = View.GONE
        }
    }

    /**
     * GOOGLE_PLAY_STORE_USER_KEY defaults to false, so with no stored value the ad rows are hidden
     * and no ad is requested.
     */
    private fun AdsProcess() {
        val google_play_store_user = FastSave.getInstance().getBoolean(HeavenlyHelper.GOOGLE_PLAY_STORE_USER_KEY, false)
        if (google_play_store_user) {
            // Native ad first, then the interstitial; the two requests do not depend on each
            // other.
            loadUnifiedNativeAd()
            loadAd()
        } else {
            rel_native_ad = findViewById<RelativeLayout>(R.id.ad_layout)
            rel_native_ad.visibility = View.GONE
            rel_user_consent.visibility = View.GONE
            view_below_user_consent.visibility = View.GONE
            rel_ad_free.visibility = View.GONE
            view_below_ad_free.visibility = View.GONE
        }
    }

    fun loadAd() {
        try {
            val extras = Bundle()
            // The bundle is always built but is attached only when SHOW_NON_PERSONALIZE_ADS_KEY is
            // true; otherwise a plain request is sent.
            extras.putString("npa", "1")

            if (FastSave.getInstance().getBoolean(HeavenlyHelper.SHOW_NON_PERSONALIZE_ADS_KEY, false)) {
                interstitial_adRequest = AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                    .build()
            } else {
                interstitial_adRequest = AdRequest.Builder()
                    .build()
            }

            // A new interstitial replaces any previous reference on each call, so only the latest
            // load is checked in ShowInterstitialAd.
            ad_mob_interstitial = InterstitialAd(this)
            ad_mob_interstitial?.adUnitId = HeavenlyHelper.ad_mob_interstitial_id
            ad_mob_interstitial?.loadAd(interstitial_adRequest)
            // Closing the interstitial calls BackScreen, which completes the back navigation that
            // ShowInterstitialAd held off.
            ad_mob_interstitial?.adListener = object : AdListener() {
                override fun onAdClosed() {
                    super.onAdClosed()
                    BackScreen()
                }

                override fun onAdOpened() {
                    super.onAdOpened()
                }

                // Nothing happens on failure; isLoaded stays false, so a back press falls back to
                // BackScreen directly.
                override fun onAdFailedToLoad(i: Int) {
                }

                override fun onAdLoaded() {
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun loadUnifiedNativeAd() {
        val builder = AdLoader.Builder(this, HeavenlyHelper.ad_mob_native_ad_id)
        // Runs when a native ad arrives: inflates a fresh UnifiedNativeAdView, fills it and puts
        // it into native_ad_layout.
        builder.forUnifiedNativeAd { unifiedNativeAd ->
            val frameLayout = findViewById<FrameLayout>(R.id.native_ad_layout)
            // Inflate a layout and add it to the parent ViewGroup.
            val adView = layoutInflater
                .inflate(R.layout.native_ad_unified, null) as UnifiedNativeAdView

            // Render and populate the ad view.
            PopulateUnifiedNativeAdView(unifiedNativeAd, adView)
            // Clearing first keeps a single ad view in the frame when loads repeat across resumes.
            frameLayout.removeAllViews()
            frameLayout.addView(adView)
        }
        val videoOptions = VideoOptions.Builder()
            .setStartMuted(true)
            .build()
        val adOptions = NativeAdOptions.Builder()
            .setVideoOptions(videoOptions)
            .build()
        builder.withNativeAdOptions(adOptions)
        // An empty listener, so load failures for the native ad leave the frame as it was.
        val adLoader = builder.withAdListener(object : AdListener() {}).build()

        // Extras that request non-personalized ads
        val extras = Bundle()
        extras.putString("npa", "1")
        if (FastSave.getInstance().getBoolean(HeavenlyHelper.SHOW_NON_PERSONALIZE_ADS_KEY, false)) {
            native_ad_request = AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                .build()
        } else {
            native_ad_request = AdRequest.Builder()
                .build()
        }
        // Sends the native request; the forUnifiedNativeAd callback above handles the result.
        adLoader.loadAd(native_ad_request)
    }

    /**
     * Keeps the ad in unified_native_ad for onPause and onDestroy to destroy, and registers each
     * asset view with adView so the SDK knows which view shows which asset.
     */
    private fun PopulateUnifiedNativeAdView(nativeAd: UnifiedNativeAd, adView: UnifiedNativeAdView) {
        unified_native_ad = nativeAd

        val videoController = nativeAd.videoController

        // Empty callbacks: video events on the ad's controller are not handled.
        videoController.setVideoLifecycleCallbacks(object : VideoController.VideoLifecycleCallbacks() {})

        val iconView = adView.findViewById<ImageView>(R.id.ad_app_icon)
        val headlineView = adView.findViewById<TextView>(R.id.ad_headline)
        val bodyView = adView.findViewById<TextView>(R.id.ad_body)
        val starRatingView = adView.findViewById<RatingBar>(R.id.ad_stars)
        val priceView = adView.findViewById<TextView>(R.id.ad_price)
        val storeView = adView.findViewById<TextView>(R.id.ad_store)
        val advertiserView = adView.findViewById<TextView>(R.id.ad_advertiser)
        val callToActionView = adView.findViewById<Button>(R.id.ad_call_to_action)

        adView.iconView = iconView
        adView.headlineView = headlineView
        adView.bodyView = bodyView
        adView.starRatingView = starRatingView
        adView.priceView = priceView
        adView.storeView = storeView
        adView.advertiserView = advertiserView
        adView.callToActionView = callToActionView

        // The MediaView will display a still image asset or video asset if one is in the ad, and will
        // display a placeholder image if video playback is not allowed.
        val mediaView = adView.findViewById<MediaView>(R.id.ad_media)
        adView.mediaView = mediaView

        headlineView.text = nativeAd.headline
        bodyView.text = nativeAd.body
        callToActionView.text = nativeAd.callToAction

        // Some aren't guaranteed, however, and should be checked.
        val icon = nativeAd.icon

        // Optional assets: a missing icon becomes GONE and gives up its space, while the other
        // missing assets below become INVISIBLE and keep it.
        if (icon == null) {
            iconView.visibility = View.GONE
        } else {
            iconView.setImageDrawable(icon.drawable)
            iconView.visibility = View.VISIBLE
        }

        if (nativeAd.price == null) {
            priceView.visibility = View.INVISIBLE
        } else {
            priceView.visibility = View.VISIBLE
            priceView.text = nativeAd.price
        }

        if (nativeAd.store == null) {
            storeView.visibility = View.INVISIBLE
        } else {
            storeView.visibility = View.VISIBLE
            storeView.text = nativeAd.store
        }

        if (nativeAd.starRating == null) {
            starRatingView.visibility = View.INVISIBLE
        } else {
            starRatingView.rating = nativeAd.starRating!!.toFloat()
            starRatingView.visibility = View.VISIBLE
        }

        if (nativeAd.advertiser == null) {
            advertiserView.visibility = View.INVISIBLE
        } else {
            advertiserView.text = nativeAd.advertiser
            advertiserView.visibility = View.VISIBLE
        }

        // These lines set the final visibility whatever the checks above chose: body, store and
        // price are always GONE, and rating and advertiser always VISIBLE. For example, a null
        // starRating is first set INVISIBLE, then shown with the bar's default rating.
        bodyView.visibility = View.GONE
        starRatingView.visibility = View.VISIBLE
        advertiserView.visibility = View.VISIBLE
        storeView.visibility = View.GONE
        priceView.visibility = View.GONE


        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd)
    }

    /**
     * Destroys the native ad, clears the field and empties the container on every pause; onResume
     * then requests a new one.
     */
    override fun onPause() {
        super.onPause()
        if (unified_native_ad != null) {
            Log.e("Pause :", "Native Ad paused...")
            unified_native_ad!!.destroy()
            // The destroyed ad's view goes with it; onResume loads a fresh one.
            unified_native_ad = null
            findViewById<FrameLayout>(R.id.native_ad_layout).removeAllViews()
        }
    }

    /**
     * Unbinds billing before the superclass call; unified_native_ad is non-null here only if an ad
     * loaded after the last onPause.
     */
    override fun onDestroy() {
        kin_app_manager.unbind()
        super.onDestroy()
        if (unified_native_ad != null) {
            Log.e("Destroy :", "Native Ad destroyed...")
            unified_native_ad!!.destroy()
        }
    }

    /**
     * While ads are not removed, a back press may first show the interstitial; with REMOVE_ADS_KEY
     * true it finishes at once.
     */
    override fun onBackPressed() {
        if (!FastSave.getInstance().getBoolean(HeavenlyHelper.REMOVE_ADS_KEY, false)){
            ShowInterstitialAd()
        }else{
            BackScreen()
        }
    }

    /**
     * The fallback covers a null interstitial, for example when AdsProcess hid ads and never
     * called loadAd, and one that has not finished loading or failed to load.
     */
    private fun ShowInterstitialAd() {
        if (ad_mob_interstitial != null && ad_mob_interstitial!!.isLoaded) {
            ad_mob_interstitial!!.show()
        } else {
            BackScreen()
        }
    }

    /**
     * Finishes the activity directly instead of calling super.onBackPressed.
     */
    private fun BackScreen(){
        finish()
    }
}
