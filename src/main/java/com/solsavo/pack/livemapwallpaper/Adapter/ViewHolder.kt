/*
 * Caches one marker row's image and checkable label for reuse.
 */
package com.solsavo.pack.livemapwallpaper.Adapter

import android.widget.CheckedTextView
import android.widget.ImageView

class ViewHolder {
    lateinit var ic_radio_button: CheckedTextView
    lateinit var img_marker: ImageView
}
