/*
 * Holds app-wide identifiers, URLs, preference key names and display strings in one singleton
 * object. Fields marked lateinit stay unset until FireBaseInitializeApp.onCreate assigns them from
 * native strings, and reading one earlier throws UninitializedPropertyAccessException. The other
 * values are set in init, and the properties with private setters can only change inside this
 * object.
 */
package com.solsavo.pack.livemapwallpaper

object HeavenlyHelper {
    lateinit var ad_mob_pub_id :String
    lateinit var ad_mob_app_id :String
    lateinit var ad_mob_banner_id :String
    lateinit var ad_mob_interstitial_id :String
    lateinit var ad_mob_native_ad_id :String



    var rate_url = "https://play.google.com/store/apps/details?id="
    var more_url = "https://play.google.com/store/apps/developer?id=Example+Developer"

    var is_ad_closed = false
    /**
     * Both are overwritten in FireBaseInitializeApp.onCreate with the parts returned by
     * StringFBCode.
     */
    var fb_native_banner_id :String
    var fb_native_id :String

    lateinit var fire_base_key :String
    var fire_base_morning_message :String
    var fire_base_evening_message :String


    var privacy_policy_url : String
        private set
    var  REMOVE_ADS_PRODUCT_ID : String
    var remove_ads_sku : String
    var REMOVE_ADS_KEY : String
        private set
    var SHOW_NON_PERSONALIZE_ADS_KEY : String
        private set
    var  ADS_CONSENT_SET_KEY : String
        private set


    /**
     * Used as the FastSave key under which the installer check result is stored as a boolean.
     */
    var GOOGLE_PLAY_STORE_USER_KEY : String
        private set
    var EEA_USER_KEY : String
        private set

    lateinit var  MERCHANT_ID : String
    lateinit var  In_App_Public_Key : String


    var roboto_font_path :String

    /**
     * Runs once when the object is first accessed, so every non-lateinit property has its value
     * before any reader sees it.
     */
    init {

        roboto_font_path = "Roboto-Regular.ttf"

        GOOGLE_PLAY_STORE_USER_KEY = "GOOGLE_PLAY_STORE_USER_ONLY";

        fb_native_banner_id ="YOUR_PLACEMENT_ID"
        fb_native_id = "YOUR_PLACEMENT_ID"

        REMOVE_ADS_PRODUCT_ID = "ad.free_remove.ads"
        remove_ads_sku = "ad.free_remove.ads"

        // url for privacy policy
        privacy_policy_url = "http://policy-host.example/app/privacy_policy.html"

        REMOVE_ADS_KEY = "REMOVE_ADS"
        SHOW_NON_PERSONALIZE_ADS_KEY = "SHOW_NON_PERSONALIZE_ADS"

        ADS_CONSENT_SET_KEY = "ADS_CONSENT_SET"
        EEA_USER_KEY = "EEA_USER"

        fire_base_morning_message = "Click here to set your current location as Live Wallpaper.It also updated as location change."
        fire_base_evening_message = "Click here to change Live Map Wallpaper Style,Zoom Level,Marker Type."
    }



}
