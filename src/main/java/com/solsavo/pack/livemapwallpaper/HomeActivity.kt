/*
 * Runs the app's home screen. The start button asks for location permission, checks that GPS is
 * on, and then opens the live wallpaper preview when there is an internet connection. onCreate
 * wires the three buttons. When ads have not been removed, it also fetches the Firebase instance
 * token, saves it, schedules a morning and an evening daily alarm, and enables the boot receiver.
 * Every onResume decides from stored FastSave flags whether to load a native AdMob ad into the
 * layout. onPause and onDestroy destroy that ad, and the back button picks between an exit screen
 * and an exit dialog.
 */
package com.solsavo.pack.livemapwallpaper

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.AlertDialog
import android.app.PendingIntent
import android.app.WallpaperManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Bundle
import android.os.StrictMode
import android.os.SystemClock
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.appizona.yehiahd.fastsave.FastSave
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission
import com.solsavo.pack.livemapwallpaper.firebase.EveningReceiver
import com.solsavo.pack.livemapwallpaper.firebase.FireBaseBootReceiver
import com.solsavo.pack.livemapwallpaper.firebase.MorningReceiver
import com.solsavo.pack.livemapwallpaper.firebase.MyFireBaseMessagingService

import java.util.Calendar

import rb.exit.nativelibrary.MyExitView

class HomeActivity : AppCompatActivity() {

    lateinit var btn_start: RelativeLayout
    lateinit var btn_setting: RelativeLayout
    lateinit var btn_info: ImageView
    /**
     * Both ad containers are found only inside the Admobconsent and FBAdsProcess branches that
     * hide them, not in initViews, so any other code must look them up before reading them.
     */
    lateinit var rel_native_ad: RelativeLayout
    lateinit var rel_static_ads: RelativeLayout
    /**
     * Holds the ad now shown, set in PopulateUnifiedNativeAdView. It is null before any load and
     * after onPause destroys it, and that null is what onPause and onDestroy test.
     */
    var unified_native_ad: UnifiedNativeAd? = null
    /**
     * Built fresh on each loadUnifiedNativeAd call, either with or without the non-personalized
     * extra.
     */
    lateinit var native_ad_request: AdRequest


    // region LifeCycle functions

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        // Set before initListeners and before onResume, because Admobconsent and onBackPressed
        // hand this static reference to HeavenlyClass. Each new instance overwrites it.
        homeActivity = this

        // Runs in onCreate, so it comes before any back press that reaches
        // MyExitView.OpenExitScreen.
        MyExitView.init(this)

        // A VmPolicy built with no detections replaces the process-wide policy, so no VM checks,
        // file URI exposure among them, report anything for this process.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
        initViews()
        initListeners()
    }

    private fun initViews() {
        btn_start = findViewById(R.id.btn_start)
        btn_setting = findViewById(R.id.btn_setting)
        btn_info = findViewById(R.id.btn_info)
    }


    // endregion

    // region button listeners

    private fun initListeners() {

        btn_start.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Fine and coarse location are requested together. onPermissionGranted runs only
                // once both are granted, and it goes on to the GPS check.
                TedPermission.with(this@HomeActivity)
                    .setPermissions(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    )
                    .setPermissionListener(object : PermissionListener {
                        override fun onPermissionGranted() {
                            val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
                            // Only the GPS provider counts. With GPS off, the user gets the
                            // settings dialog even if network location is on, and the wallpaper
                            // picker is not opened.
                            if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                Toast.makeText(this@HomeActivity, "GPS is Enabled in your devide", Toast.LENGTH_SHORT).show()
                                WallPaperScreen()
                            } else {
                                showGPSDisabledAlertToUser()
                            }
                        }

                        // A denial ends the flow with no message.
                        override fun onPermissionDenied(deniedPermissions: ArrayList<String>) {}
                    }).check()
            }
        })


        btn_setting.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                SettingScreen()
            }
        })


        btn_info.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(this@HomeActivity, InfoActivity::class.java)
                startActivity(intent)
            }
        })


        // The token fetch, both daily alarms and the boot receiver are set up only while ads have
        // not been removed, and only after the token task succeeds.
        if (!FastSave.getInstance().getBoolean(HeavenlyHelper.REMOVE_ADS_KEY, false)) {
            val instanceId = FirebaseInstanceId.getInstance()
            instanceId.instanceId
                .addOnCompleteListener(object : OnCompleteListener<InstanceIdResult> {
                    override fun onComplete(task: Task<InstanceIdResult>) {
                        // A failed fetch (no network, service unavailable) sets up nothing.
                        if (!task.isSuccessful) return
                        // The success check above is what lets result be unwrapped here.
                        val token = task.result!!.token
                        Log.e("Home FCM Token: ", token)
                        // Stored under the messaging service's key, so code that reads
                        // FIRE_BASE_TOKEN sees this token.
                        FastSave.getInstance().saveString(MyFireBaseMessagingService.FIRE_BASE_TOKEN, token)
                        // Each launch with a successful fetch schedules both alarms again. Because
                        // the PendingIntents match the earlier ones, AlarmManager replaces the old
                        // alarms instead of adding copies.
                        MorningTask()
                        EveningTask()
                        // A component's enabled state persists across restarts, so the boot
                        // receiver stays on even if a later launch skips this block.
                        setBootReceiverEnabled(PackageManager.COMPONENT_ENABLED_STATE_ENABLED)
                    }
                })

        }
    }

    // endregion

    // region navigate screen functions

    private fun SettingScreen() {
        try {
            val intent_setting = Intent(this, SettingActivity::class.java)
            startActivity(intent_setting)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * The builder is not cancelable, so back or an outside touch does not dismiss the dialog; only
     * its two buttons close it.
     */
    private fun showGPSDisabledAlertToUser() {
        val alertDialogBuilder = AlertDialog.Builder(this, R.style.AppDialogTheme)
        alertDialogBuilder.setMessage("GPS is disabled in your device. Would you like to enable it?")
            .setCancelable(false)
            .setPositiveButton("Goto Settings Page To Enable GPS",
                object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, id: Int) {
                        val callGPSSettingIntent =
                            Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                        // Nothing re-checks GPS on return, so the user must press start again
                        // after enabling it.
                        startActivity(callGPSSettingIntent)
                    }
                })
        alertDialogBuilder.setNegativeButton("Cancel",
            DialogInterface.OnClickListener { dialog, _ -> dialog.cancel() }
        )
        val alert = alertDialogBuilder.create()
        alert.show()
    }

    private fun WallPaperScreen() {
        try {
            // Offline, only a toast is shown and no picker opens.
            if (Utils.isInternetConnected(this)) {
                // The service must exist as MyWallpaperService directly under the application's
                // package name, since the component name is built from packageName.
                val pkg = ComponentName(packageName, packageName + ".MyWallpaperService")
                val cmd = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
                cmd.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, pkg)
                startActivityForResult(cmd, 0)
            } else {
                Toast.makeText(this, "Switch on your internet connection for map Loading", Toast.LENGTH_SHORT).show()
            }


        } catch (e1: ActivityNotFoundException) {
            try {
                startActivityForResult(Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER), 0)
            } catch (e2: ActivityNotFoundException) {
                try {
                    val intent = Intent()
                    intent.action = WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER
                    startActivity(intent)
                } catch (e3: ActivityNotFoundException) {
                    Log.e("everything failed", "everything failed")
                }
            }
        }
    }
// endregion

    // region Alarm

    fun MorningTask() {
        // Builds today's 11:30:00.000 in local time, moves it to tomorrow if that moment has
        // passed, then turns the wait into an elapsed-realtime trigger.
        val firingCal = Calendar.getInstance()
        firingCal.set(Calendar.HOUR_OF_DAY, 11) // At the hour you wanna fire
        firingCal.set(Calendar.MINUTE, 30) // Particular minute
        firingCal.set(Calendar.SECOND, 0) // particular second
        firingCal.set(Calendar.MILLISECOND, 0)

        val intendedTime = firingCal.timeInMillis
        val currentTime = Calendar.getInstance().timeInMillis
        // An exact match stays on today and gives a zero delay.
        if (currentTime > intendedTime) {
            // time already passed today, start from tomorrow
            firingCal.add(Calendar.DATE, 1)
        }

        val intent = Intent(this, MorningReceiver::class.java)
        val pendingIntent =
            PendingIntent.getBroadcast(this, 1234, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        val mgr = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // ELAPSED_REALTIME does not wake the device. A due alarm is delivered once the device is
        // next awake, and it then repeats every INTERVAL_DAY of elapsed time.
        mgr.setRepeating(
            AlarmManager.ELAPSED_REALTIME,
            SystemClock.elapsedRealtime() + (firingCal.timeInMillis - Calendar.getInstance().timeInMillis),
            AlarmManager.INTERVAL_DAY,
            pendingIntent
        )
        Log.e("Morning Alarm:", "Morning alarm start...")
    }

    @SuppressLint("NewApi")
    fun EveningTask() {
        // Same steps as MorningTask, with a target of 18:28 and request code 5678.
        val firingCal = Calendar.getInstance()
        firingCal.set(Calendar.HOUR_OF_DAY, 18)  // At the hour you wanna fire
        firingCal.set(Calendar.MINUTE, 28) // Particular minute
        firingCal.set(Calendar.SECOND, 0) // particular second
        firingCal.set(Calendar.MILLISECOND, 0)

        val intendedTime = firingCal.timeInMillis
        val currentTime = Calendar.getInstance().timeInMillis
        if (currentTime > intendedTime) {
            // time already passed today, start from tomorrow
            firingCal.add(Calendar.DATE, 1)
        }

        val intent = Intent(this, EveningReceiver::class.java)
        val pendingIntent =
            PendingIntent.getBroadcast(this, 5678, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        val mgr = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        mgr.setRepeating(
            AlarmManager.ELAPSED_REALTIME,
            SystemClock.elapsedRealtime() + (firingCal.timeInMillis - Calendar.getInstance().timeInMillis),
            AlarmManager.INTERVAL_DAY,
            pendingIntent
        )
        Log.e("Evening Alarm:", "Evening alarm start...")
    }

    //endregion

    //region FireBase BootReceiver

    private fun setBootReceiverEnabled(componentEnableState: Int) {
        val receiver = ComponentName(this, FireBaseBootReceiver::class.java)
        val pm = getPackageManager()
        // The only caller here passes ENABLED. DONT_KILL_APP keeps the app process running while
        // the component state changes.
        pm.setComponentEnabledSetting(receiver, componentEnableState, PackageManager.DONT_KILL_APP)
    }
    //endregion

    //region NativeAd
    override fun onResume() {
        super.onResume()
        // Runs on every resume, so an ad destroyed in onPause is replaced by a new load when the
        // screen returns.
        Admobconsent()
    }

    fun Admobconsent() {
        // Decision order is as follows. Removed ads hide both containers, and being offline hides
        // only the static one. An EEA user with no stored consent goes to
        // HeavenlyClass.doConsentProcess instead of a load, and every other case goes to
        // FBAdsProcess.
        if (FastSave.getInstance().getBoolean(HeavenlyHelper.REMOVE_ADS_KEY, false)) {
            rel_native_ad = findViewById(R.id.ad_layout)
            rel_native_ad.visibility = View.GONE
            rel_static_ads = findViewById(R.id.static_layout)
            rel_static_ads.visibility = View.GONE

        } else {
            if (HeavenlyClass.isOnline(this)) {

                if (FastSave.getInstance().getBoolean(HeavenlyHelper.EEA_USER_KEY, false)) {
                    if (FastSave.getInstance().getBoolean(HeavenlyHelper.ADS_CONSENT_SET_KEY, false)) {
                        FBAdsProcess()
                    } else {
                        HeavenlyClass.doConsentProcess(this, homeActivity)
                    }

                } else {
                    FBAdsProcess()
                }

            } else {
                // The native container is left as it is; after an onPause it is already empty.
                rel_static_ads = findViewById(R.id.static_layout)
                rel_static_ads.visibility = View.GONE
            }
        }
    }

    private fun FBAdsProcess() {
        // Ads load only for users flagged as Play Store users. Anyone else has both containers
        // hidden, as when ads are removed.
        if (FastSave.getInstance().getBoolean(HeavenlyHelper.GOOGLE_PLAY_STORE_USER_KEY, false)) {
            loadUnifiedNativeAd()
        } else {
            rel_native_ad = findViewById(R.id.ad_layout)
            rel_native_ad.visibility = View.GONE
            rel_static_ads = findViewById(R.id.static_layout)
            rel_static_ads.visibility = View.GONE
        }
    }

    fun loadUnifiedNativeAd() {
        val builder = AdLoader.Builder(this, HeavenlyHelper.ad_mob_native_ad_id)
        // Runs when an ad arrives: a new ad view is inflated, filled and swapped in as the frame's
        // only child.
        builder.forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener { unifiedNativeAd ->
            val frameLayout = findViewById<FrameLayout>(R.id.native_ad_layout)
            val adView = layoutInflater
                .inflate(R.layout.native_ad_unified, null) as UnifiedNativeAdView
            PopulateUnifiedNativeAdView(unifiedNativeAd, adView)
            frameLayout.removeAllViews()
            frameLayout.addView(adView)
        })

        val videoOptions = VideoOptions.Builder()
            .setStartMuted(true)
            .build()

        builder.withNativeAdOptions(
            NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build()
        )

        // The listener overrides nothing, so a failed load leaves the frame as it was.
        val adLoader = builder.withAdListener(object : AdListener() {}).build()
        val extras = Bundle()
        // npa set to 1 is the AdMob extra for non-personalized ads. The bundle is attached only
        // when the stored flag asks for it.
        extras.putString("npa", "1")

        if (FastSave.getInstance().getBoolean(HeavenlyHelper.SHOW_NON_PERSONALIZE_ADS_KEY, false)) {
            native_ad_request = AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras).build()
        } else {
            native_ad_request = AdRequest.Builder().build()
        }
        adLoader.loadAd(native_ad_request)
    }

    private fun PopulateUnifiedNativeAdView(nativeAd: UnifiedNativeAd, adView: UnifiedNativeAdView) {
        unified_native_ad = nativeAd

        val vc: VideoController = nativeAd.videoController
        // The callbacks override nothing, so video events are ignored.
        vc.setVideoLifecycleCallbacks(object : VideoController.VideoLifecycleCallbacks() {})

        val uniAppIconView = adView.findViewById<ImageView>(R.id.ad_app_icon)
        val uniHeadlineView = adView
            .findViewById<TextView>(R.id.ad_headline)
        val uniBodyView = adView.findViewById<TextView>(R.id.ad_body)
        val uniAdRatingBar = adView.findViewById<RatingBar>(R.id.ad_stars)
        val uniAdPriceView = adView.findViewById<TextView>(R.id.ad_price)
        val uniAdStoreView = adView.findViewById<TextView>(R.id.ad_store)
        val uniAdAdvertiserView = adView.findViewById<TextView>(R.id.ad_advertiser)
        val uniAdCallToActionButton = adView.findViewById<Button>(R.id.ad_call_to_action)

        // Asset views are registered on the ad view before setNativeAd so that the SDK ties clicks
        // to them.
        adView.iconView = uniAppIconView
        adView.headlineView = uniHeadlineView
        adView.bodyView = uniBodyView
        adView.starRatingView = uniAdRatingBar
        adView.priceView = uniAdPriceView
        adView.storeView = uniAdStoreView
        adView.advertiserView = uniAdAdvertiserView
        adView.callToActionView = uniAdCallToActionButton

        adView.mediaView = adView.findViewById<MediaView>(R.id.ad_media)

        uniHeadlineView.text = nativeAd.headline
        uniBodyView.text = nativeAd.body
        uniAdCallToActionButton.text = nativeAd.callToAction

        if (nativeAd.icon == null) {
            uniAppIconView.visibility = View.GONE
        } else {
            uniAppIconView.setImageDrawable(nativeAd.icon.drawable)
            uniAppIconView.visibility = View.VISIBLE
        }

        if (nativeAd.price == null) {
            uniAdPriceView.visibility = View.INVISIBLE
        } else {
            uniAdPriceView.visibility = View.VISIBLE
            uniAdPriceView.text = nativeAd.price
        }

        if (nativeAd.store == null) {
            uniAdStoreView.visibility = View.INVISIBLE
        } else {
            uniAdStoreView.visibility = View.VISIBLE
            uniAdStoreView.text = nativeAd.store
        }

        if (nativeAd.starRating == null) {
            uniAdRatingBar.visibility = View.INVISIBLE
        } else {
            uniAdRatingBar.rating = nativeAd.starRating!!.toFloat()
            uniAdRatingBar.visibility = View.VISIBLE
        }

        if (nativeAd.advertiser == null) {
            uniAdAdvertiserView.visibility = View.INVISIBLE
        } else {
            uniAdAdvertiserView.text = nativeAd.advertiser
            uniAdAdvertiserView.visibility = View.VISIBLE
        }

        // These lines run after the null checks and win over them. Body, store and price always
        // end up GONE, and the rating bar and advertiser always end up VISIBLE, even when the ad
        // has no rating or advertiser.
        uniBodyView.visibility = View.GONE
        uniAdRatingBar.visibility = View.VISIBLE
        uniAdAdvertiserView.visibility = View.VISIBLE
        uniAdStoreView.visibility = View.GONE
        uniAdPriceView.visibility = View.GONE

        // Called last, once every asset view is registered and filled.
        adView.setNativeAd(nativeAd)
    }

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

    override fun onDestroy() {
        super.onDestroy()
        // This is normally null here because onPause cleared it. It is non-null only when an ad
        // load finished after the last onPause.
        if (unified_native_ad != null) {
            Log.e("Destroy :", "Native Ad destroyed...")
            unified_native_ad!!.destroy()
        }
    }
    //endregion

    override fun onBackPressed() {
        // The screen stays until the exit screen or dialog's Exit finishes it.
        val REMOVE_ADS = FastSave.getInstance().getBoolean(HeavenlyHelper.REMOVE_ADS_KEY, false)

        // Online users whose ads are not removed get MyExitView's exit screen; everyone else gets
        // HeavenlyClass.ExitDialog.
        if (!REMOVE_ADS) {
            if (HeavenlyClass.isOnline(this)) {
                // REMOVE_ADS is always false in this branch, so the first argument passes false.
                MyExitView.OpenExitScreen(
                    REMOVE_ADS,
                    FastSave.getInstance().getBoolean(HeavenlyHelper.EEA_USER_KEY, false),
                    FastSave.getInstance().getBoolean(HeavenlyHelper.ADS_CONSENT_SET_KEY, false),
                    FastSave.getInstance().getBoolean(HeavenlyHelper.SHOW_NON_PERSONALIZE_ADS_KEY, false),
                    HeavenlyHelper.ad_mob_native_ad_id
                )
            } else {
                HeavenlyClass.ExitDialog(this, homeActivity)
            }
        } else {
            HeavenlyClass.ExitDialog(this, homeActivity)
        }
    }

    companion object {
        /**
         * Static reference to the most recently created HomeActivity, typed as AppCompatActivity.
         * It is read only after onCreate has set it.
         */
        lateinit var homeActivity: AppCompatActivity
    }
}
