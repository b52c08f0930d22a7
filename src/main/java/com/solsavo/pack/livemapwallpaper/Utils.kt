/*
 * Holds the preference keys that the settings screen uses to find its entries, and offers a
 * connectivity check based on the active network's type.
 */
package com.solsavo.pack.livemapwallpaper

import android.content.Context
import android.net.ConnectivityManager

object Utils {

    public val KEY_SATELLITE: String = "Satellite"
    public val KEY_HYBRID: String = "Hybrid"
    public val KEY_NORMAL: String = "Normal"
    public val KEY_TERRAIN: String = "Terrain"
    public val KEY_GRAYSCALE: String = "GrayScale"
    public val KEY_NIGHT: String = "Night"
    public val KEY_RETRO: String = "Retro"
    public val KEY_DARK: String = "Dark"
    public val KEY_AUBURGINE: String = "Auburgine"
    public val KEY_STANDARD: String = "Standard"

    /**
     * These keys must match those in the preferences XML, because a failed lookup in
     * SettingsFragment leaves fields unset.
     */
    public val KEY_MARKER: String = "key_marker_display"
    public val KEY_MARKER_LIST: String = "key_marker_list"
    public val KEY_ZOOM_LEVEL: String = "key_map_zoom"


   /**
    * Returns true only when an active network exists and its type is mobile or Wi-Fi. A missing
    * network, any other type, or any exception gives false.
    */
   public  fun isInternetConnected(mContext: Context): Boolean {
        val types = intArrayOf(ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI)
        try {
            val cm = mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            for (type in types) {
                val ni = cm.getActiveNetworkInfo()
                if (ni != null) {
                    if (ni.getType() == type) return true
                }
            }
            return false
        } catch (e: Exception) {
            return false
        }
    }

}
