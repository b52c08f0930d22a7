/*
 * Backs a single-choice dialog list of zoom levels. Each row is a checkable label that reads
 * "Zoom" followed by that row's value from the given IntArray. getView compares the row position
 * with the index saved under "Zoom_level" in "MyPref" to pick the checked or unchecked mark.
 * Tapping a row saves its position, dismisses the dialog, puts "zoom level" and the row's value
 * into SettingsFragment.Zoom_level's summary, and redraws all rows.
 */
package com.solsavo.pack.livemapwallpaper.Adapter

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.solsavo.pack.livemapwallpaper.R
import com.solsavo.pack.livemapwallpaper.SettingsFragment

class ZoomCustomAdapter(
    context: FragmentActivity?,
    Zoomarray: IntArray,
    d: Dialog
) : BaseAdapter() {

    protected var mcontext: Context?
    protected var zoom_level_array: IntArray?
    var inflater: LayoutInflater?
    var pref: SharedPreferences
    var editor: SharedPreferences.Editor
    var dialog: Dialog

    init {
        mcontext = context!!
        zoom_level_array = Zoomarray
        dialog = d
        // Reads and writes the same "MyPref" file as ListCustomAdapter, under a different key.
        pref = mcontext!!.getSharedPreferences("MyPref", Context.MODE_PRIVATE)
        editor = pref.edit()
        inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    override fun getCount(): Int {
        return zoom_level_array!!.size
    }

    override fun getItem(position: Int): Any {
        return zoom_level_array!![position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        val v: View
        val itemHolder: ViewHolder_Zoom
        // A recycled row already holds its ViewHolder_Zoom as its tag, so the lookup happens only
        // when a row is first inflated.
        if (convertView == null) {
            v = inflater!!.inflate(R.layout.listitem_zoom_level, parent, false)
            itemHolder = ViewHolder_Zoom()
            itemHolder.ic_radio_button = v.findViewById(R.id.check_zoom)
            v.setTag(itemHolder)
        } else {
            v = convertView
            itemHolder = v.getTag() as ViewHolder_Zoom
        }

        // The saved value is a row index, not a zoom value. With nothing saved, index 3 is
        // checked: for Zoomarray {5,10,15,20} the row "Zoom 20" shows checked, and if the array
        // has fewer than four entries no row is checked.
        val zoom_level: Int = pref.getInt("Zoom_level", 3)
        itemHolder.ic_radio_button.setText("Zoom " + zoom_level_array!![position].toString())

        if (zoom_level == position) {
            itemHolder.ic_radio_button.setCheckMarkDrawable(
                ContextCompat.getDrawable(
                    mcontext!!, R.drawable.ic_radio_button_checked
                )
            )
        } else {
            itemHolder.ic_radio_button.setCheckMarkDrawable(
                ContextCompat.getDrawable(
                    mcontext!!, R.drawable.ic_radio_button_unchecked
                )
            )
        }

        // The listener is rebound on each bind, so it captures the position this view currently
        // shows.
        itemHolder.ic_radio_button.setOnClickListener {

            itemHolder.ic_radio_button.setCheckMarkDrawable(
                ContextCompat.getDrawable(
                    mcontext!!, R.drawable.ic_radio_button_checked
                )
            )

            // Only the position is stored, so a later bind over the same array checks this row
            // again.
            editor.putInt("Zoom_level", position)
            editor.commit() // commit changes
            dialog.dismiss()

            // The summary shows the level's value, not the index: a value of 15 gives "zoom level
            // 15".
            SettingsFragment.Zoom_level.setSummary("zoom level " + zoom_level_array!![position].toString())
            // Redrawing clears the check mark left on the previously selected row.
            notifyDataSetChanged()
        }

        return v
    }


}
