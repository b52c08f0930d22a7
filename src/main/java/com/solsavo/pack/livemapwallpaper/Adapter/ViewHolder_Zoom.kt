/*
 * Caches one zoom row's checkable label so rows can be reused.
 */
package com.solsavo.pack.livemapwallpaper.Adapter

import android.widget.CheckedTextView

class ViewHolder_Zoom {
    lateinit var ic_radio_button: CheckedTextView

}
