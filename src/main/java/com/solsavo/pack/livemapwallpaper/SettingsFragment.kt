/*
 * Builds the wallpaper settings screen from the preferences XML and wires its entries to this
 * fragment as listener. initview looks up the marker switch, the marker-type and zoom entries, and
 * nine map-type checkboxes, and sets the two entries' summaries from indices stored in "MyPref".
 * initobject then attaches listeners, so it must run after initview. Clicks keep a single map type
 * checked or open a list dialog. Toggling the marker switch enables or disables the marker-type
 * entry.
 */
package com.solsavo.pack.livemapwallpaper

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.content.res.TypedArray
import android.os.Bundle
import android.util.Log
import android.widget.ListView
import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import com.solsavo.pack.livemapwallpaper.Adapter.ListCustomAdapter
import com.solsavo.pack.livemapwallpaper.Adapter.ZoomCustomAdapter

class SettingsFragment() : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener,
    Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * Filled by initview; its order follows the lookups there, not the order in the preferences
     * XML.
     */
    internal lateinit var marker_switch: SwitchPreferenceCompat
    internal lateinit var maptype_list: ArrayList<CheckBoxPreference>

    /**
     * Resource arrays loaded in initview; the stored marker and zoom indices select entries from
     * them.
     */
    var marker_type_name: Array<String>? = null
    var marker_type_logo: TypedArray? = null
    var zoom_level_array: IntArray? = null


    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences, rootKey)
         // initobject reads the lateinit fields that initview assigns, so this order is required.
         initview()
        initobject()
    }

    private fun initview() {


        // Any exception is swallowed, so a failed lookup leaves the fields assigned after it
        // unset.
        try {
            marker_switch = getPreferenceManager().findPreference<SwitchPreferenceCompat>(Utils.KEY_MARKER)!!
            marker_Type = getPreferenceManager().findPreference<Preference>(Utils.KEY_MARKER_LIST)!!
            Zoom_level = getPreferenceManager().findPreference<Preference>(Utils.KEY_ZOOM_LEVEL)!!


            maptype_list = ArrayList()
            maptype_list.add(getPreferenceManager().findPreference<CheckBoxPreference>(Utils.KEY_SATELLITE)!!)
            maptype_list.add(getPreferenceManager().findPreference<CheckBoxPreference>(Utils.KEY_HYBRID)!!)
            maptype_list.add(getPreferenceManager().findPreference<CheckBoxPreference>(Utils.KEY_NORMAL)!!)
            maptype_list.add(getPreferenceManager().findPreference<CheckBoxPreference>(Utils.KEY_TERRAIN)!!)
            maptype_list.add(getPreferenceManager().findPreference<CheckBoxPreference>(Utils.KEY_GRAYSCALE)!!)
            maptype_list.add(getPreferenceManager().findPreference<CheckBoxPreference>(Utils.KEY_NIGHT)!!)
            maptype_list.add(getPreferenceManager().findPreference<CheckBoxPreference>(Utils.KEY_RETRO)!!)
            maptype_list.add(getPreferenceManager().findPreference<CheckBoxPreference>(Utils.KEY_DARK)!!)
            maptype_list.add(getPreferenceManager().findPreference<CheckBoxPreference>(Utils.KEY_AUBURGINE)!!)


            zoom_level_array = resources.getIntArray(R.array.Zoom_level)
            marker_type_name = resources.getStringArray(R.array.marker_type)
            marker_type_logo = resources.obtainTypedArray(R.array.marker_type_icon)


            // The stored value is an index into marker_type_name and defaults to 0; a stored 2
            // shows the third name.
            val markerTypeIndex = activity!!.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getInt("Marker_type", 0)
            if (marker_Type != null) marker_Type.summary = marker_type_name!![markerTypeIndex]

            // The default index 3 selects the fourth value of the Zoom_level array, so "zoom level
            // " plus that value becomes the summary.
            val zoomLevelIndex = activity!!.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getInt("Zoom_level", 3)
            if (Zoom_level != null) {
                Zoom_level.summary = "zoom level " + zoom_level_array!![zoomLevelIndex]
            }


        } catch (e: Exception) {
        }

    }

    private fun initobject() {
        for (preference in maptype_list) {
            try {
                // Each checkbox reports clicks to onPreferenceClick, which enforces the single map
                // type selection.
                preference.onPreferenceClickListener = this
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }


        marker_Type.onPreferenceClickListener = this
        Zoom_level.onPreferenceClickListener = this
        marker_switch.onPreferenceChangeListener = this


    }

    override fun onPreferenceClick(pref: Preference?): Boolean {


        // Keep exactly one map type checked
        if (pref is CheckBoxPreference) {
            // The checkbox has already toggled before this listener runs. Clicking Night unchecks
            // every other type, and if Night was just toggled off it is set back on, so clicking
            // the checked type keeps it checked.
            for (preference in maptype_list) {
                if (preference.key != pref.getKey()) {
                    if (preference.isChecked()) {
                        preference.isChecked = false
                    }
                }
                if (preference.key == pref.getKey()) {
                    if (!preference.isChecked) {
                        preference.isChecked = true
                    }

                }
            }
        }



        if (pref!!.key.equals(Utils.KEY_MARKER_LIST)) {
            val dialog = Dialog(activity!!)
            dialog.setContentView(R.layout.custom_listdialog)

            val li = dialog.findViewById<ListView>(R.id.lv)

            // The dialog is passed to the adapter along with the names and icons.
            li.adapter = ListCustomAdapter(activity!!, marker_type_name!!, marker_type_logo!!, dialog)

            dialog.setCancelable(true)
            dialog.setTitle("ListView")

            dialog.show()
        }

        if (pref.key.equals(Utils.KEY_ZOOM_LEVEL)) {
            val dialog = Dialog(activity!!)
            dialog.setContentView(R.layout.custom_listdialog)

            val li = dialog.findViewById<ListView>(R.id.lv)

            li.adapter = ZoomCustomAdapter(activity!!, zoom_level_array!!, dialog)

            dialog.setCancelable(true)
            dialog.setTitle("ListView")

            dialog.show()
        }

        // Returning false lets the preference manager's own click handling continue after this
        // listener.
        return false

    }

    /**
     * Returning false stops the framework from storing newValue. The switch is set by hand
     * instead, and the marker-type entry is enabled only while markers are shown.
     */
    override fun onPreferenceChange(pref: Preference?, newValue: Any?): Boolean {

        if (pref!!.key.equals(Utils.KEY_MARKER)) {

            if (newValue as Boolean) {
                Log.e("Marker Shown:", "Yes")
                marker_switch.setChecked(true)
                marker_Type.setEnabled(true)

            } else {
                Log.e("Marker Shown:", "No")
                marker_switch.setChecked(false)
                marker_Type.setEnabled(false)



            }

        }


        return false
    }

    /**
     * Only logs the call; it changes no preference or view.
     */
    override fun onSharedPreferenceChanged(preference: SharedPreferences?, key: String?) {

        Log.e("Prefrence called","FragmentCalled")
    }

    /**
     * Shared by every instance of this fragment and reassigned each time initview runs.
     */
    companion object {
        internal lateinit var marker_Type: Preference
        internal lateinit var Zoom_level: Preference
    }

}
