/*
 * Shows the launch screen, decides whether, and in what form, to show ads, and then opens
 * HomeActivity. onCreate hides both layouts and starts a consent lookup. EEA or unknown locations
 * go through setView, which may show the consent dialog and then an interstitial that appears on
 * its own. Other locations, and failed lookups, get a countdown screen with a native ad and a
 * Continue button. The Ad_Show flag and the delayed Handler posts decide which of the competing
 * paths starts HomeActivity, and FastSave booleans keep consent and purchase choices across
 * launches.
 */
package com.solsavo.pack.livemapwallpaper

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.airbnb.lottie.LottieAnimationView
import com.appizona.yehiahd.fastsave.FastSave
import com.github.stephenvinouze.core.managers.KinAppManager
import com.github.stephenvinouze.core.models.KinAppProductType
import com.github.stephenvinouze.core.models.KinAppPurchase
import com.github.stephenvinouze.core.models.KinAppPurchaseResult
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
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

class SplashActivity : AppCompatActivity(), KinAppManager.KinAppListener {

    /**
     * Holds the latest result of isOnline; it is written on every call and is not read anywhere
     * else in this class.
     */
    internal var is_online = false
    lateinit var interstitial_adRequest: AdRequest

    /**
     * True from the moment LoadAd requests an interstitial until a path starts HomeActivity. Each
     * delayed fallback checks it, so only the first path to run opens the home screen.
     */
    internal var Ad_Show = false
    var interstitialAd: InterstitialAd? = null

    internal var rel_with_native_ad: RelativeLayout? = null
    internal var rel_without_native_ad: RelativeLayout? = null
    internal var next_btn: RelativeLayout? = null
    lateinit var roboto_font_type: Typeface
    internal var txt_msg: TextView? = null
    internal var progress_lottie: LottieAnimationView? = null
    /**
     * Set only on the countdown path; on the EEA path it stays null, so onDestroy cancels it with
     * a safe call.
     */
    internal var CDT: CountDownTimer? = null
    internal var tick_count = 0
    var activity: Activity? = null

    internal var rel_native_ad: RelativeLayout? = null
    internal var native_ad_request: AdRequest? = null
    internal var unified_native_ad: UnifiedNativeAd? = null
    internal var TAG = "SplashActivity :"

    /**
     * Created when the field is initialised, but bound only in setView. onActivityResult and
     * onPurchaseFinished depend on that binding for the remove-ads purchase.
     */
    private val kinAppManager = KinAppManager(this, HeavenlyHelper.In_App_Public_Key)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set before setContentView so the splash layout is drawn full screen from its first
        // frame.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_splash)

        rel_with_native_ad = findViewById(R.id.rel_with_native_ad)
        rel_without_native_ad = findViewById(R.id.rel_without_native_ad)

        // Both layouts stay hidden until the consent lookup picks one, so neither flashes on
        // screen before the choice is made.
        rel_with_native_ad!!.visibility = View.GONE
        rel_without_native_ad!!.visibility = View.GONE

        // The empty string argument is ignored. doInBackground only starts the request, and the
        // result comes back through the listener in Check_DoConsent.
        Check_DoConsent_Operation().execute("")
    }

    /**
     * Only doInBackground does any work; the other three overrides are empty.
     */
    private inner class Check_DoConsent_Operation : AsyncTask<String, Void, String>() {

        override fun onPreExecute() {

        }

        override fun doInBackground(vararg params: String): String? {
            Check_DoConsent()
            return null
        }

        override fun onPostExecute(s: String?) {

        }

        override fun onProgressUpdate(vararg values: Void) {

        }
    }

    /**
     * Picks the screen variant from the location check alone. The consent status passed to the
     * callback is not used here. DoConsentProcess repeats the lookup later when it needs that
     * status.
     */
    private fun Check_DoConsent() {
        val consentInformation = ConsentInformation.getInstance(this)
        val publisherIds = arrayOf(HeavenlyHelper.ad_mob_pub_id)

        consentInformation.requestConsentInfoUpdate(publisherIds, object : ConsentInfoUpdateListener {
            override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {

                val consentInformation = ConsentInformation.getInstance(this@SplashActivity)
                // True for EEA or unknown locations. Those users get the plain layout and the
                // consent-aware path; everyone else goes to the countdown screen with a native ad.
                if (consentInformation.isRequestLocationInEeaOrUnknown) {

                    rel_with_native_ad!!.visibility = View.GONE
                    rel_without_native_ad!!.visibility = View.VISIBLE

                    setView()

                } else {
                    rel_with_native_ad!!.visibility = View.VISIBLE
                    rel_without_native_ad!!.visibility = View.GONE

                    SplashScreen_With_AD_Finish()
                }

            }

            // A failed lookup is handled like a non-EEA result, so the splash still goes ahead
            // with the native-ad countdown.
            override fun onFailedToUpdateConsentInfo(errorDescription: String) {

                rel_with_native_ad!!.visibility = View.VISIBLE
                rel_without_native_ad!!.visibility = View.GONE

                SplashScreen_With_AD_Finish()
            }
        })
    }

    /**
     * Order of checks: a stored ad-removal purchase wins first. Next, an online device that has
     * not recorded consent gets DoConsentProcess. An online device with stored consent goes
     * straight to ads. An offline device also calls ContinueAdsProcess, and there the ad request
     * ends through its failure callback or the 15-second fallback.
     */
    private fun setView() {

        // Binding happens only on this path. It has to come before the consent dialog, whose
        // remove-ads row starts a purchase.
        kinAppManager.bind(this)

        roboto_font_type = Typeface.createFromAsset(assets, HeavenlyHelper.roboto_font_path)

        if (!FastSave.getInstance().getBoolean(HeavenlyHelper.REMOVE_ADS_KEY, false)) {

            if (isOnline(this@SplashActivity)) {

                // ADS_CONSENT_SET_KEY is written only after the user's choice has been stored, so
                // later launches skip the second lookup.
                if (FastSave.getInstance().getBoolean(HeavenlyHelper.ADS_CONSENT_SET_KEY, false)) {

                    ContinueAdsProcess()

                } else {

                    DoConsentProcess()
                }
            } else {

                ContinueAdsProcess()
            }
        } else {

            ContinueWithoutAdsProcess()
        }
    }

    /**
     * Reads the stored consent status and mirrors it into FastSave. PERSONALIZED sets
     * SHOW_NON_PERSONALIZE_ADS_KEY false, and NON_PERSONALIZED sets it true. Both also set
     * REMOVE_ADS_KEY false and ADS_CONSENT_SET_KEY true. LoadAd and LoadUnifiedNativeAd read that
     * same key to decide whether to add the non-personalized extras.
     */
    private fun DoConsentProcess() {
        val consentInformation = ConsentInformation.getInstance(this)
        val publisherIds = arrayOf(HeavenlyHelper.ad_mob_pub_id)

        consentInformation.requestConsentInfoUpdate(publisherIds,
                object : ConsentInfoUpdateListener {
                    override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {

                        val consentInformation = ConsentInformation.getInstance(this@SplashActivity)
                        if (consentInformation.isRequestLocationInEeaOrUnknown) {

                            Log.e(TAG, "User is from EEA!")
                            FastSave.getInstance().saveBoolean(HeavenlyHelper.EEA_USER_KEY, true)

                            // The status is written back to ConsentInformation as well as to
                            // FastSave, so the SDK and the local flags agree.
                            if (consentStatus == ConsentStatus.PERSONALIZED) {

                                Log.e("Consent Status :",
                                        "User approve PERSONALIZED Ads!")
                                val consentInformation = ConsentInformation.getInstance(this@SplashActivity)
                                consentInformation.setConsentStatus(ConsentStatus.PERSONALIZED)

                                FastSave.getInstance().saveBoolean(HeavenlyHelper.REMOVE_ADS_KEY, false)
                                FastSave.getInstance().saveBoolean(HeavenlyHelper.SHOW_NON_PERSONALIZE_ADS_KEY, false)
                                FastSave.getInstance().saveBoolean(HeavenlyHelper.ADS_CONSENT_SET_KEY, true)

                                ContinueAdsProcess()

                            } else if (consentStatus == ConsentStatus.NON_PERSONALIZED) {

                                Log.e(TAG,
                                        "User approve NON_PERSONALIZED Ads!")
                                val consentInformation = ConsentInformation.getInstance(this@SplashActivity)
                                consentInformation.setConsentStatus(ConsentStatus.NON_PERSONALIZED)

                                FastSave.getInstance().saveBoolean(HeavenlyHelper.REMOVE_ADS_KEY, false)
                                FastSave.getInstance().saveBoolean(HeavenlyHelper.SHOW_NON_PERSONALIZE_ADS_KEY, true)
                                FastSave.getInstance().saveBoolean(HeavenlyHelper.ADS_CONSENT_SET_KEY, true)

                                ContinueAdsProcess()

                            } else if (consentStatus == ConsentStatus.UNKNOWN) {

                                Log.e(TAG,
                                        "User has neither granted nor declined consent!")
                                ShowAdMobConsentDialog(false)
                            }
                        } else {

                            Log.e(TAG, "User is not from EEA!")
                            FastSave.getInstance().saveBoolean(HeavenlyHelper.EEA_USER_KEY, false)

                            ContinueAdsProcess()
                        }

                    }

                    // Ads still load on failure unless a purchase is stored; no consent flags are
                    // written, so the next launch asks again.
                    override fun onFailedToUpdateConsentInfo(errorDescription: String) {
                        Log.e("Consent Status :",
                                "Status Failed :$errorDescription")

                        if (!FastSave.getInstance().getBoolean(HeavenlyHelper.REMOVE_ADS_KEY, false)) {

                            ContinueAdsProcess()

                        } else {
                            ContinueWithoutAdsProcess()
                        }
                    }
                })
    }

    /**
     * Only the Continue and Exit rows are visible, because the irrelevant and remove-ads rows are
     * set to GONE below. Their listeners can only fire if those visibilities change. Each row
     * cancels the dialog before it acts, so it cannot run twice.
     */
    fun ShowAdMobConsentDialog(showCancel: Boolean) {
        val dialog = Dialog(this, R.style.TransparentBackground)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.eu_consent_custom)
        dialog.setCancelable(showCancel)

        val txtAppName = dialog
                .findViewById<TextView>(R.id.eudialog_txt_appname)
        val txtCare = dialog.findViewById<TextView>(R.id.eudialog_txt_care)
        val txtAgree = dialog
                .findViewById<TextView>(R.id.eudialog_txt_agree)
        val txtDesc = dialog.findViewById<TextView>(R.id.eudialog_txt_desc)
        val lblLearnMore = dialog
                .findViewById<TextView>(R.id.eudialog_lbl_learnmore)
        val lblContinue = dialog
                .findViewById<TextView>(R.id.eudialog_lbl_continue)
        val lblIrrelevant = dialog
                .findViewById<TextView>(R.id.eudialog_lbl_irrelevant)
        val lblRemoveAds = dialog
                .findViewById<TextView>(R.id.eudialog_lbl_removeads)
        val lblExit = dialog.findViewById<TextView>(R.id.eudialog_lbl_exit)

        // A local Typeface is used because this dialog can be opened without setView having set
        // the roboto_font_type field.
        val roboto_font_type = Typeface.createFromAsset(this.assets, HeavenlyHelper.roboto_font_path)
        txtAppName.typeface = roboto_font_type
        txtCare.typeface = roboto_font_type
        txtAgree.typeface = roboto_font_type
        txtDesc.typeface = roboto_font_type
        lblLearnMore.typeface = roboto_font_type
        lblContinue.typeface = roboto_font_type
        lblIrrelevant.typeface = roboto_font_type
        lblRemoveAds.typeface = roboto_font_type
        lblExit.typeface = roboto_font_type

        val relContinue = dialog
                .findViewById<RelativeLayout>(R.id.eudialog_rel_continue)
        val relIrrelevant = dialog
                .findViewById<RelativeLayout>(R.id.eudialog_rel_irrelevant)
        val relRemoveAds = dialog
                .findViewById<RelativeLayout>(R.id.eudialog_rel_removeads)
        val relExit = dialog
                .findViewById<RelativeLayout>(R.id.eudialog_rel_exit)

        relIrrelevant.visibility = View.GONE
        relRemoveAds.visibility = View.GONE
        relExit.visibility = View.VISIBLE

        val desc = ("1. Our partners collect data "
                + "and use a unique identifier on your device to show you ads."
                + "\n\n" + "2. We use your Google Map data "
                + "like current location to serve best map facility.")
        txtAppName.text = "GPS Camera"
        txtCare.text = ("We care about your privacy " + "& data security."
                + "\nWe keep this app free by showing ads "
                + "& by serving map functionality.")
        txtAgree.text = "By clicking Continue you agree our Privacy & Data Policy."
        txtDesc.text = desc
        lblLearnMore.text = "Privacy & Policy\nHow App & our partners uses your data!"

        // Continue records personalized consent in the SDK and sets the three flags, exactly as
        // the PERSONALIZED branch of DoConsentProcess does. With ADS_CONSENT_SET_KEY set, setView
        // skips this dialog on later launches.
        relContinue.setOnClickListener {
            dialog.cancel()

            Toast.makeText(this@SplashActivity, "Thank you for continue to see personalize ads!",
                    Toast.LENGTH_LONG).show()

            val consentInformation = ConsentInformation.getInstance(this@SplashActivity)
            consentInformation.setConsentStatus(ConsentStatus.PERSONALIZED)

            FastSave.getInstance().saveBoolean(HeavenlyHelper.REMOVE_ADS_KEY, false)
            FastSave.getInstance().saveBoolean(HeavenlyHelper.SHOW_NON_PERSONALIZE_ADS_KEY, false)
            FastSave.getInstance().saveBoolean(HeavenlyHelper.ADS_CONSENT_SET_KEY, true)

            ContinueAdsProcess()
        }

        relIrrelevant.setOnClickListener {

            dialog.cancel()

            Toast.makeText(this@SplashActivity, "Thank you for continue to see non-personalize ads!",
                    Toast.LENGTH_LONG).show()

            val consentInformation = ConsentInformation.getInstance(this@SplashActivity)
            consentInformation.setConsentStatus(ConsentStatus.NON_PERSONALIZED)

            FastSave.getInstance().saveBoolean(HeavenlyHelper.REMOVE_ADS_KEY, false)
            FastSave.getInstance().saveBoolean(HeavenlyHelper.SHOW_NON_PERSONALIZE_ADS_KEY, true)
            FastSave.getInstance().saveBoolean(HeavenlyHelper.ADS_CONSENT_SET_KEY, true)

            ContinueAdsProcess()
        }

        relRemoveAds.setOnClickListener {

            dialog.cancel()

            // The result comes back through onActivityResult and then onPurchaseFinished; no
            // navigation happens here.
            this.kinAppManager.purchase(this@SplashActivity, HeavenlyHelper.remove_ads_sku, KinAppProductType.INAPP)
        }

        relExit.setOnClickListener {

            dialog.cancel()

            ExitApp()
        }

        // Opens the policy URL in whatever app handles ACTION_VIEW and leaves the dialog open.
        lblLearnMore.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(HeavenlyHelper.privacy_policy_url))
            startActivity(intent)
        }

        dialog.show()
    }

    /**
     * Sends the task to the background and finishes the activity, then ends the process with
     * killProcess and System.exit.
     */
    private fun ExitApp() {

        moveTaskToBack(true)
        finish()
        android.os.Process.killProcess(android.os.Process.myPid())
        System.exit(0)
    }

    /**
     * Sets is_ad_closed true without any ad having been shown, then opens home after a fixed 3000
     * ms splash.
     */
    private fun ContinueWithoutAdsProcess() {

        HeavenlyHelper.is_ad_closed = true

        Handler().postDelayed(object : Runnable {
            override fun run() {

                HomeScreen()
            }
        }, 3000)
    }

    /**
     * Clearing Ad_Show makes any pending delayed check skip a second HomeActivity start. A splash
     * the user already left opens nothing.
     */
    private fun HomeScreen() {
        if (isFinishing) return

        Ad_Show = false

        val intent = Intent(this@SplashActivity, HomeActivity::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * Returns true only when there is an active network that is connected-or-connecting, available
     * and connected. A null activeNetworkInfo gives false.
     */
    fun isOnline(context: Context): Boolean {
        val cm = context
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (cm.activeNetworkInfo != null && cm.activeNetworkInfo.isConnectedOrConnecting) {
            if (cm.activeNetworkInfo.isAvailable) {
                if (cm.activeNetworkInfo.isConnected) {
                    is_online = true
                    return is_online
                }
            }
        }
        is_online = false
        return is_online
    }

    /**
     * Only users flagged by GOOGLE_PLAY_STORE_USER_KEY get an interstitial; all others take the
     * no-ads path.
     */
    private fun ContinueAdsProcess() {

        if (FastSave.getInstance().getBoolean(HeavenlyHelper.GOOGLE_PLAY_STORE_USER_KEY, false)) {

            // Posted before LoadAd sets Ad_Show to true, and it runs after that. At 15000 ms it
            // opens home only if no load or failure path has cleared the flag by then.
            Handler().postDelayed(object : Runnable {
                override fun run() {

                    if (Ad_Show) {

                        HomeScreen()
                    }
                }
            }, 15000)

            LoadAd()

        } else {

            ContinueWithoutAdsProcess()
        }
    }

    /**
     * Cleanup runs after super. The unbind pairs with the bind in setView. CDT exists only on the
     * countdown path. unified_native_ad is set only once a native ad has been shown.
     */
    override fun onDestroy() {
        super.onDestroy()

        kinAppManager.unbind()
        CDT?.cancel()

        if (unified_native_ad != null) {
            Log.e("Destroy :", "Native Ad destroyed...")

            unified_native_ad!!.destroy()
        }
    }

    /**
     * Required by KinAppListener; the purchase is started from the dialog, not from this callback.
     */
    override fun onBillingReady() {

    }

    /**
     * Example: if the user picked non-personalized ads, SHOW_NON_PERSONALIZE_ADS_KEY is true and
     * the request carries the AdMob extras bundle with npa set to "1". Otherwise a plain request
     * is built.
     */
    private fun LoadAd() {
        val extras = Bundle()
        extras.putString("npa", "1")

        if (FastSave.getInstance().getBoolean(HeavenlyHelper.SHOW_NON_PERSONALIZE_ADS_KEY, false)) {

            interstitial_adRequest = AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                    .build()
        } else {

            interstitial_adRequest = AdRequest.Builder().build()
        }

        interstitialAd = InterstitialAd(this)
        interstitialAd!!.adUnitId = HeavenlyHelper.ad_mob_interstitial_id
        interstitialAd!!.loadAd(interstitial_adRequest)

        // Set after loadAd is called, so the listener and the 15-second fallback both see true
        // until one of them acts.
        Ad_Show = true

        interstitialAd!!.adListener = object : AdListener() {

            override fun onAdLoaded() {

                if (interstitialAd!!.isLoaded) {

                    // HomeActivity is started before show(), so it sits under the interstitial.
                    // Ad_Show is then cleared, which stops the 15-second fallback from starting
                    // home a second time.
                    if (Ad_Show) {

                        HomeScreenWithoutFinish()

                        Ad_Show = false
                        interstitialAd!!.show()
                        this@SplashActivity.overridePendingTransition(0, 0)
                    }
                }
            }

            // On failure, home opens 3 seconds later. HomeScreen clears Ad_Show, so the 15-second
            // fallback then does nothing.
            override fun onAdFailedToLoad(i: Int) {

                HeavenlyHelper.is_ad_closed = true

                Handler().postDelayed(object : Runnable {
                    override fun run() {

                        if (Ad_Show) {

                            HomeScreen()
                        }
                    }
                }, 3000)
            }

            // HomeActivity was already started under the ad, so finishing the splash reveals it.
            override fun onAdClosed() {

                HeavenlyHelper.is_ad_closed = true

                this@SplashActivity.finish()
            }

            override fun onAdOpened() {
                super.onAdOpened()
            }

            override fun onAdLeftApplication() {
                super.onAdLeftApplication()
            }
        }
    }

    /**
     * Unlike HomeScreen, it leaves the splash running, so the ad's onAdClosed can finish it once
     * the interstitial has been shown.
     */
    private fun HomeScreenWithoutFinish() {

        Ad_Show = false

        val intent = Intent(this@SplashActivity, HomeActivity::class.java)
        startActivity(intent)
    }

    override fun onActivityResult(requestCode: Int,
                                  resultCode: Int,
                                  data: Intent?) {

        // KinAppManager gets the result first; only results it does not verify reach the default
        // handling.
        if (!kinAppManager.verifyPurchase(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * SUCCESS and ALREADY_OWNED both store REMOVE_ADS_KEY true and open home after the 3-second
     * delay. Later launches then take the no-ads branch in setView. The invalid, signature and
     * cancel results only log.
     */
    override fun onPurchaseFinished(purchaseResult: KinAppPurchaseResult,
                                    purchase: KinAppPurchase?
    ) {
        when (purchaseResult) {
            KinAppPurchaseResult.SUCCESS -> {

                Log.e("purchase", "success")

                Toast.makeText(this,
                        "Ads removed successfully.",
                        Toast.LENGTH_LONG).show()

                FastSave.getInstance().saveBoolean(HeavenlyHelper.REMOVE_ADS_KEY, true)

                ContinueWithoutAdsProcess()
            }
            KinAppPurchaseResult.ALREADY_OWNED -> {

                Log.e("purchase", "owned")

                Toast.makeText(this,
                        "Item already purchased.",
                        Toast.LENGTH_LONG).show()

                FastSave.getInstance().saveBoolean(HeavenlyHelper.REMOVE_ADS_KEY, true)

                ContinueWithoutAdsProcess()
            }
            KinAppPurchaseResult.INVALID_PURCHASE -> {

                Log.e("purchase", "invalid")
            }
            KinAppPurchaseResult.INVALID_SIGNATURE -> {

                Log.e("purchase", "signature")
            }
            KinAppPurchaseResult.CANCEL -> {

                Log.e("purchase", "Cancel")
            }
            else -> {
            }
        }
    }

    /**
     * Countdown screen for the non-EEA and failed-lookup paths. The timer runs 7000 ms in 1000 ms
     * ticks, and tick_count counts the ticks.
     */
    private fun SplashScreen_With_AD_Finish() {

        // Kept in the activity field; nothing else in this class reads it.
        activity = this

        // Starts the native ad and the interstitial preload before the countdown is built, so they
        // can load while the timer runs.
        AdMobConsent()

        progress_lottie = findViewById(R.id.progress_lottie)
        txt_msg = findViewById(R.id.txt_msg)
        next_btn = findViewById(R.id.rel_action)

        // The continue button stays disabled until the countdown ends
        CDT = object : CountDownTimer(7000, 1000) {

            // Re-applies the disabled state and the loading text on every tick, so the button
            // cannot become usable before onFinish.
            override fun onTick(millisUntilFinished: Long) {

                txt_msg!!.text = "Loading..."
                next_btn!!.isEnabled = false
                tick_count++
            }

            // Hides the progress animation and pauses it, so it stops running while out of view.
            override fun onFinish() {

                txt_msg!!.text = "Continue"
                progress_lottie!!.visibility = View.GONE
                progress_lottie!!.pauseAnimation()
                next_btn!!.isEnabled = true
            }
        }.start()

        //===============On Click
        next_btn!!.setOnClickListener {
            // Even after the countdown, a stored ad removal skips the interstitial and goes
            // straight to NextScreen.
            if (!FastSave.getInstance().getBoolean(HeavenlyHelper.REMOVE_ADS_KEY, false)) {

                ShowInterstitialAd()

            } else {
                NextScreen()
            }
        }
    }

    /**
     * Loads ads only when no removal is stored and HeavenlyClass reports the device online; in
     * every other case the ad area is hidden.
     */
    private fun AdMobConsent() {

        if (!FastSave.getInstance().getBoolean(HeavenlyHelper.REMOVE_ADS_KEY, false)) {

            if (HeavenlyClass.isOnline(this@SplashActivity)) {

                AdsProcess()

            } else {

                HideViews()
            }

        } else {

            HideViews()
        }
    }

    /**
     * Store-user gating works as in ContinueAdsProcess: flagged users get ads, everyone else has
     * the ad area hidden.
     */
    private fun AdsProcess() {

        if (FastSave.getInstance().getBoolean(HeavenlyHelper.GOOGLE_PLAY_STORE_USER_KEY, false)) {

            LoadAd_With_Native()

        } else {

            HideViews()
        }
    }

    /**
     * Hides the whole ad_layout container, so no empty native-ad slot stays on the countdown
     * screen.
     */
    private fun HideViews() {

        rel_native_ad = findViewById(R.id.ad_layout)
        rel_native_ad!!.visibility = View.GONE
    }

    /**
     * Preloads the interstitial that the Continue button shows later. This request is always built
     * plain, unlike LoadAd, which can add the non-personalized extras.
     */
    private fun LoadAd_With_Native() {

        interstitial_adRequest = AdRequest.Builder().build()

        interstitialAd = InterstitialAd(this)
        interstitialAd!!.adUnitId = HeavenlyHelper.ad_mob_interstitial_id
        interstitialAd!!.loadAd(interstitial_adRequest)

        // Load and failure callbacks are empty. ShowInterstitialAd checks isLoaded itself, and a
        // failed load just makes the button go to NextScreen.
        interstitialAd!!.adListener = object : AdListener() {

            override fun onAdLoaded() {
            }

            override fun onAdFailedToLoad(i: Int) {
            }

            // The button has already started HomeActivity under the ad, so finishing here leaves
            // the user on the home screen.
            override fun onAdClosed() {

                this@SplashActivity.finish()
            }

            override fun onAdOpened() {
                super.onAdOpened()
            }

            override fun onAdLeftApplication() {
                super.onAdLeftApplication()
            }
        }

        //===============Load NativeAd
        LoadUnifiedNativeAd()
    }

    /**
     * When a native ad arrives, a fresh UnifiedNativeAdView is inflated, filled in, and swapped
     * into native_ad_layout. removeAllViews ensures each new ad replaces the previous one instead
     * of stacking on it.
     */
    private fun LoadUnifiedNativeAd() {

        val builder = AdLoader.Builder(this,
                HeavenlyHelper.ad_mob_native_ad_id)
                .forUnifiedNativeAd { unifiedNativeAd ->
                    //===============Make Native Ad Visible
                    val nativeAdLayout = findViewById<FrameLayout>(R.id.native_ad_layout)
                    val adView = layoutInflater.inflate(R.layout.native_ad_unified, null) as UnifiedNativeAdView
                    populateUnifiedNativeAdView(unifiedNativeAd, adView)
                    nativeAdLayout.removeAllViews()
                    nativeAdLayout.addView(adView)
                }

        // Video assets start muted.
        val videoOptions = VideoOptions.Builder()
                .setStartMuted(true)
                .build()

        val adOptions = NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build()

        builder.withNativeAdOptions(adOptions)

        // Failures are ignored, so native_ad_layout simply keeps whatever its layout contains.
        val adLoader = builder.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
            }
        }).build()

        val extras = Bundle()
        extras.putString("npa", "1")

        // Uses the same non-personalized rule as LoadAd, so the native ad follows the user's
        // stored choice.
        if (FastSave.getInstance().getBoolean(HeavenlyHelper.SHOW_NON_PERSONALIZE_ADS_KEY, false)) {

            native_ad_request = AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                    .build()
        } else {

            native_ad_request = AdRequest.Builder().build()
        }

        adLoader.loadAd(native_ad_request)
    }

    private fun populateUnifiedNativeAdView(nativeAd: UnifiedNativeAd,
                                            adView: UnifiedNativeAdView) {

        // Kept so onDestroy can destroy the ad.
        unified_native_ad = nativeAd

        val mediaContent = nativeAd.videoController
        // The callback only forwards onVideoEnd to super and adds no behaviour.
        mediaContent.setVideoLifecycleCallbacks(object : VideoController.VideoLifecycleCallbacks() {
            override fun onVideoEnd() {
                super.onVideoEnd()
            }
        })

        val iconView = adView.findViewById<ImageView>(R.id.ad_app_icon)
        val headlineView = adView.findViewById<TextView>(R.id.ad_headline)
        val bodyView = adView.findViewById<TextView>(R.id.ad_body)
        val starRatingView = adView.findViewById<RatingBar>(R.id.ad_stars)
        val priceView = adView.findViewById<TextView>(R.id.ad_price)
        val storeView = adView.findViewById<TextView>(R.id.ad_store)
        val advertiserView = adView.findViewById<TextView>(R.id.ad_advertiser)
        val callToActionView = adView.findViewById<Button>(R.id.ad_call_to_action)

        // Each asset view is registered with the ad view before setNativeAd at the end, which is
        // needed for the SDK to attach the ad's clicks and impressions to these views.
        adView.iconView = iconView
        adView.headlineView = headlineView
        adView.bodyView = bodyView
        adView.starRatingView = starRatingView
        adView.priceView = priceView
        adView.storeView = storeView
        adView.advertiserView = advertiserView
        adView.callToActionView = callToActionView

        val mediaView = adView.findViewById<MediaView>(R.id.ad_media)
        adView.mediaView = mediaView

        //===============Set Asset Data
        headlineView.text = nativeAd.headline
        bodyView.text = nativeAd.body
        callToActionView.text = nativeAd.callToAction

        // Each optional asset is hidden when it is null. The block that follows overrides some of
        // these results.
        if (nativeAd.icon == null) {
            iconView.visibility = View.GONE
        } else {
            iconView.setImageDrawable(nativeAd.icon.drawable)
            adView.iconView.visibility = View.VISIBLE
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
            // starRating is a Double and the RatingBar takes a Float, hence the conversion.
            starRatingView.rating = nativeAd.starRating!!.toFloat()
            adView.starRatingView.visibility = View.VISIBLE
        }

        if (nativeAd.advertiser == null) {
            advertiserView.visibility = View.INVISIBLE
        } else {
            advertiserView.text = nativeAd.advertiser
            advertiserView.visibility = View.VISIBLE
        }

        // These final assignments win over the null checks above. Body, stars and advertiser
        // always end up visible, and store and price are always GONE. For example, an ad with a
        // price is first made VISIBLE and then hidden here.
        bodyView.visibility = View.VISIBLE
        starRatingView.visibility = View.VISIBLE
        advertiserView.visibility = View.VISIBLE
        storeView.visibility = View.GONE
        priceView.visibility = View.GONE

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd)
    }

    /**
     * A missing or unloaded interstitial falls back to NextScreen. A loaded one first starts
     * HomeActivity under it and then shows it, and the listener from LoadAd_With_Native finishes
     * the splash on close.
     */
    private fun ShowInterstitialAd() {

        if (interstitialAd != null) {

            if (interstitialAd!!.isLoaded) {

                HomeScreenWithoutFinish()

                interstitialAd!!.show()

            } else {

                NextScreen()
            }

        } else {

            NextScreen()
        }
    }

    /**
     * Starts home, finishes the splash, and turns off the transition animation with zero enter and
     * exit resources.
     */
    private fun NextScreen() {

        run {

            val intent = Intent(this@SplashActivity, HomeActivity::class.java)
            startActivity(intent)
            this@SplashActivity.finish()
            this@SplashActivity.overridePendingTransition(0, 0)
        }
    }
}
