/*
 * Backs a single-choice list shown inside a dialog, where each row shows a marker image, a name
 * and a radio-style check mark. getView reads the index saved under "Marker_type" in the "MyPref"
 * preferences and uses it to choose which row is checked. Tapping a row stores that row's index,
 * closes the dialog, writes the marker's name into SettingsFragment.marker_Type's summary and
 * redraws the list.
 */
package com.solsavo.pack.livemapwallpaper.Adapter

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.content.res.TypedArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.solsavo.pack.livemapwallpaper.R
import com.solsavo.pack.livemapwallpaper.SettingsFragment

/**
 * Rows pair marker_name[i] with marker_logo[i], so the TypedArray must hold at least as many
 * entries as the name array.
 */
class ListCustomAdapter(

    context: FragmentActivity?,
    marker_name: Array<String>,
    marker_logo: TypedArray,
    d: Dialog
) : BaseAdapter() {

    protected var mcontext: Context?
    protected var marker_name_array: Array<String>?
    var inflater: LayoutInflater?

    protected var marker_logoarray: TypedArray?
    var pref: SharedPreferences
    var editor: SharedPreferences.Editor
    var dialog: Dialog

    init {
        mcontext = context!!
        marker_name_array = marker_name
        marker_logoarray = marker_logo
        dialog = d

        // The editor is created once here, and every row's click listener reuses it.
        pref = mcontext!!.getSharedPreferences("MyPref", Context.MODE_PRIVATE)
        editor = pref.edit()

        inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    override fun getCount(): Int {
        return marker_name_array!!.size
    }

    override fun getItem(position: Int): Any {
        return marker_name_array!![position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        val v: View
        val itemHolder: ViewHolder

        // A recycled row already carries its ViewHolder as its tag, so findViewById runs only when
        // a row is freshly inflated.
        if (convertView == null) {
            v = inflater!!.inflate(R.layout.listitem, parent, false)
            itemHolder = ViewHolder()
            itemHolder.img_marker = v.findViewById(R.id.image)
            itemHolder.ic_radio_button = v.findViewById(R.id.check)
            v.setTag(itemHolder)
        } else {
            v = convertView
            itemHolder = v.getTag() as ViewHolder
        }

        // This value is read on every bind, so each row reflects the latest tap. With nothing
        // saved yet, row 0 is checked.
        val marker_selection: Int = pref.getInt("Marker_type", 0)

        // getResourceId returns -1 when the entry at this position has no resource id.
        itemHolder.img_marker.setImageResource(marker_logoarray!!.getResourceId(position, -1))
        itemHolder.ic_radio_button.setText(marker_name_array!![position])
        if (marker_selection == position) {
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

        // A new listener replaces the old one on each bind, so a recycled view always captures its
        // current position.
        itemHolder.ic_radio_button.setOnClickListener {
            itemHolder.ic_radio_button.setCheckMarkDrawable(
                ContextCompat.getDrawable(
                    mcontext!!, R.drawable.ic_radio_button_checked
                )
            )

            editor.putInt("Marker_type", position)
            // commit writes synchronously, so the choice is saved before the dialog closes.
            editor.commit() // commit changes
            dialog.dismiss()
            SettingsFragment.marker_Type.setSummary(marker_name_array!![position])
            // The listener only sets the tapped row's mark, so rebinding every visible row is what
            // clears the mark on the previously chosen row.
            notifyDataSetChanged()
        }
        return v
    }


}
