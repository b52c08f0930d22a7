/*
 * Sets up process-wide state when the app starts. The native library is loaded when the instance
 * is built, and multidex is installed in attachBaseContext. onCreate then starts the ads SDK and
 * FastSave, fills HeavenlyHelper's ad and billing identifiers from two "::"-separated strings
 * returned by native code, and saves the installer check result through the FastSave instance set
 * up just before.
 */
package com.solsavo.pack.livemapwallpaper

import android.app.Application
import android.content.Context

import androidx.multidex.MultiDex

import com.appizona.yehiahd.fastsave.FastSave
import com.google.android.gms.ads.MobileAds

import java.util.Arrays

class FireBaseInitializeApp : Application() {
    lateinit var fire_base_app: FireBaseInitializeApp



    /**
     * Runs at construction, before onCreate, so the external functions below can resolve; without
     * it their calls throw UnsatisfiedLinkError.
     */
    init {
        System.loadLibrary("native-lib")
    }
    external fun StringFBCode(): String
    external fun StringADMobCode(): String


    override fun onCreate() {
        super.onCreate()
        fire_base_app = this

        MobileAds.initialize(applicationContext, applicationContext.getResources().getString(R.string.ad_mob_app_id))
        FastSave.init(applicationContext);

        var nativeKeys = StringADMobCode()
        // Trailing empty pieces are dropped, so the string must still yield at least eight parts
        // or the indexing below throws ArrayIndexOutOfBoundsException during startup.
        var keyParts = nativeKeys.split("::".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        HeavenlyHelper.ad_mob_pub_id = keyParts[0]
        HeavenlyHelper.ad_mob_app_id = keyParts[1]
        HeavenlyHelper.ad_mob_banner_id = keyParts[2]
        HeavenlyHelper.ad_mob_interstitial_id = keyParts[3]
        HeavenlyHelper.ad_mob_native_ad_id = keyParts[4]
        HeavenlyHelper.MERCHANT_ID = keyParts[5]
        HeavenlyHelper.In_App_Public_Key = keyParts[6]

        HeavenlyHelper.fire_base_key = keyParts[7]

        nativeKeys = StringFBCode()
        // Same split; this string must yield at least two parts.
        keyParts = nativeKeys.split("::".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        HeavenlyHelper.fb_native_banner_id = keyParts[0]
        HeavenlyHelper.fb_native_id = keyParts[1]

        var isVerifiedUser = verifyInstallerId(applicationContext)
        FastSave.getInstance().saveBoolean(HeavenlyHelper.GOOGLE_PLAY_STORE_USER_KEY,isVerifiedUser)


    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    @Synchronized
    fun getInstance(): FireBaseInitializeApp {
        return fire_base_app
    }

    /**
     * Returns false when no installer is recorded (getInstallerPackageName gives null) or when it
     * is neither of the two listed packages.
     */
    fun verifyInstallerId(context: Context): Boolean {
        // A list with valid installers package name
        val validInstallers = ArrayList<String>(Arrays.asList("com.android.vending", "com.google.android.feedback"))

        // The package name of the app that has installed your app
        val installer = context.packageManager.getInstallerPackageName(context.packageName)

        // true if your app has been downloaded from Play Store
        return installer != null && validInstallers.contains(installer)
    }
}
