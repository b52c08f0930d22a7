/*
 * A settings screen that shows a SettingsFragment in full screen and, each time it resumes,
 * decides from FastSave flags whether to show an adaptive banner and preload an interstitial. On
 * resume the path is Admobconsent, then AdsProcess, then loadAd. Any branch that skips ads hides
 * the ad_layout container instead. loadAd stores the interstitial in ad_mob_interstitial, which
 * the back-press path reads later. On back press a loaded interstitial is shown, and closing it
 * finishes the activity; otherwise the activity finishes at once.
 */
package com.solsavo.pack.livemapwallpaper

import android.app.Activity
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity

import com.appizona.yehiahd.fastsave.FastSave
import com.facebook.ads.AdView
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.InterstitialAd

class SettingActivity : AppCompatActivity() {
    /**
     * Stays null until loadAd runs, so on paths that skip ads showInterstitialAd finds nothing and
     * just finishes.
     */
    var ad_mob_interstitial: InterstitialAd? = null

    lateinit var fb_inflater: LayoutInflater

    lateinit var rel_ad_layout: RelativeLayout
    lateinit var fb_ad_layout: RelativeLayout

    lateinit var mAdChoicesContainer: RelativeLayout
    lateinit var admob_banner_view: AdView

    lateinit var banner_adRequest: AdRequest
    lateinit var interstitial_adRequest: AdRequest

    companion object {
        /**
         * Set to the current instance in onCreate; being lateinit, reading it before any onCreate
         * has run throws.
         */
        lateinit var settingsActivity: Activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // Any failure while setting up the layout or fragment is only printed, and the activity
        // stays open.
        try {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )

            setContentView(R.layout.activity_setting)
            settingsActivity = this

            supportFragmentManager.beginTransaction()
                .replace(R.id.settings, SettingsFragment())
                .commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so flags changed while the activity was paused take effect without
        // a restart.
        Admobconsent()
    }

    /**
     * If remove-ads is set or the device is offline, the ad area is hidden. An EEA user without
     * stored consent goes to HeavenlyClass.doConsentProcess, and no ad loads on this pass.
     * Everyone else goes to AdsProcess; for example, an online, non-EEA user.
     */
    fun Admobconsent() {
        if (!FastSave.getInstance().getBoolean(HeavenlyHelper.REMOVE_ADS_KEY, false)) {
            if (HeavenlyClass.isOnline(this)) {
                if (FastSave.getInstance().getBoolean(HeavenlyHelper.EEA_USER_KEY, false)) {
                    if (FastSave.getInstance().getBoolean(HeavenlyHelper.ADS_CONSENT_SET_KEY, false)) {
                        AdsProcess()
                    } else {
                        HeavenlyClass.doConsentProcess(this, this)
                    }
                } else {
                    AdsProcess()
                }

            } else {
                fb_ad_layout = findViewById(R.id.ad_layout)
                fb_ad_layout.visibility = View.INVISIBLE
            }
        } else {
            fb_ad_layout = findViewById(R.id.ad_layout)
            fb_ad_layout.visibility = View.INVISIBLE
        }
    }

    private fun AdsProcess() {
        // The flag defaults to false, so when no value is stored the ad area stays hidden.
        if (FastSave.getInstance().getBoolean(HeavenlyHelper.GOOGLE_PLAY_STORE_USER_KEY, false)) {
            loadAd()
        } else {
            fb_ad_layout = findViewById(R.id.ad_layout)
            fb_ad_layout.visibility = View.INVISIBLE
        }
    }

    fun loadAd() {
        try {

            val extras = Bundle()
            extras.putString("npa", "1")
            // Both requests get the extras bundle only when the non-personalized flag is set;
            // otherwise they are plain requests.
            if (FastSave.getInstance().getBoolean(HeavenlyHelper.SHOW_NON_PERSONALIZE_ADS_KEY, false)) {
                banner_adRequest =
                    AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                        .build()
                interstitial_adRequest =
                    AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                        .build()
            } else {
                banner_adRequest = AdRequest.Builder().build()
                interstitial_adRequest = AdRequest.Builder().build()
            }

            // A new banner view is built on each call and sized by adSize to the current screen
            // width.
            val mAdView = com.google.android.gms.ads.AdView(this)
            mAdView.adSize = adSize
            mAdView.adUnitId = HeavenlyHelper.ad_mob_banner_id
            mAdView.loadAd(banner_adRequest)
            val advlayoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            rel_ad_layout = findViewById(R.id.ad_layout)
            // Each resume loads a fresh banner; the earlier one is removed so banners never stack.
            rel_ad_layout.removeAllViews()
            rel_ad_layout.addView(mAdView, advlayoutParams)

            //interstitial
            ad_mob_interstitial = InterstitialAd(this)
            // A new interstitial replaces any earlier one on every resume, so the last one created
            // is the one back press uses.
            ad_mob_interstitial?.adUnitId = HeavenlyHelper.ad_mob_interstitial_id

            ad_mob_interstitial?.loadAd(interstitial_adRequest)

            ad_mob_interstitial?.adListener = object : AdListener() {

                override fun onAdLoaded() {}

                override fun onAdFailedToLoad(errorCode: Int) {}

                // Closing the ad finishes the screen, so the back press completes only after the
                // ad is dismissed.
                override fun onAdClosed() {
                    super.onAdClosed()
                    backScreen()
                }

                override fun onAdOpened() {
                    super.onAdOpened()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    /**
     * Converts the screen width from pixels to dp for the adaptive banner. For example, 1080 px at
     * density 2.75 gives 392.7, truncated to 392 dp.
     */
    private val adSize: AdSize
        private get() {
            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            val density = outMetrics.density
            val adWidthPixels = outMetrics.widthPixels.toFloat()
            val adWidth = (adWidthPixels / density).toInt()
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
        }


    /**
     * With ads removed the screen closes directly; otherwise the close goes through the
     * interstitial path.
     */
    override fun onBackPressed() {
        // enable interstitial ad
        if (!FastSave.getInstance().getBoolean(HeavenlyHelper.REMOVE_ADS_KEY, false)) {
            showInterstitialAd()
        } else {
            backScreen()
        }

    }


    /**
     * Finishes at once when no interstitial was created or it has not loaded yet, so back press is
     * never blocked waiting for an ad.
     */
    private fun showInterstitialAd() {
        if (ad_mob_interstitial != null) {
            if (ad_mob_interstitial?.isLoaded!!) {
                ad_mob_interstitial?.show()
            } else {
                backScreen()
            }
        } else {
            backScreen()
        }
    }


    private fun backScreen() {
        finish()
    }


}
