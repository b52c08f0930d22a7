/*
 * Exercises SettingsFragment inside SettingActivity: the marker switch, the marker-type and zoom
 * list dialogs, the map-type checkboxes and the banner ad. Preferences are looked up by key
 * through the fragment in the R.id.settings container. List dialogs are driven by tapRow, and list
 * choices are read back from the "MyPref" shared preferences and the preference summaries.
 */
package com.solsavo.pack.livemapwallpaper

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.ListView
import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat
import com.appizona.yehiahd.fastsave.FastSave
import com.google.ads.mediation.admob.AdMobAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    private fun startSettings(): SettingActivity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()

    private fun SettingActivity.fragment() = supportFragmentManager.findFragmentById(R.id.settings) as SettingsFragment

    /**
     * The !! makes a missing key fail the test at once.
     */
    private fun <T : Preference> SettingActivity.pref(key: String): T = fragment().findPreference<T>(key)!!

    private val myPref get() = app.getSharedPreferences("MyPref", Context.MODE_PRIVATE)

    /** Opens a list dialog from its preference and taps the given row. */
    private fun SettingActivity.tapRow(key: String, row: Int, checkId: Int): View {
        pref<Preference>(key).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val list = dialog.findViewById<ListView>(R.id.lv)
        // The row comes straight from the adapter with no recycled view, not from the on-screen
        // list. It is returned so callers can check its text and icon.
        val view = list.adapter.getView(row, null, list as ViewGroup)
        view.findViewById<CheckedTextView>(checkId).performClick()
        // Every tap has to close the dialog.
        assertFalse(dialog.isShowing)
        return view
    }

    @Test
    fun markerSwitchTurnsTheMarkerAndItsTypeRowOnAndOff() {
        val settings = startSettings()
        val switch = settings.pref<SwitchPreferenceCompat>(Utils.KEY_MARKER)
        val type = settings.pref<Preference>(Utils.KEY_MARKER_LIST)
        assertTrue(switch.isChecked)
        // Turning the switch off also disables the marker-type row.
        switch.performClick()
        assertFalse(switch.isChecked)
        assertFalse(type.isEnabled)
        // Read with true as the default, false proves the switch wrote its value.
        assertFalse(switch.sharedPreferences.getBoolean(Utils.KEY_MARKER, true))
        switch.performClick()
        assertTrue(switch.isChecked)
        assertTrue(type.isEnabled)
    }

    @Test
    fun markerTypeDialogListsNamesWithIconsAndSavesTheTappedRow() {
        val settings = startSettings()
        val names = app.resources.getStringArray(R.array.marker_type)
        val row = settings.tapRow(Utils.KEY_MARKER_LIST, 2, R.id.check)
        assertEquals(names[2], row.findViewById<CheckedTextView>(R.id.check).text.toString())
        val icon = (row.findViewById<ImageView>(R.id.image).drawable as BitmapDrawable).bitmap
        val green = (app.getDrawable(R.drawable.marker_green) as BitmapDrawable).bitmap
        // sameAs compares pixels, so this shows that row 2 has the green marker.
        assertTrue(icon.sameAs(green))
        // Read with 0 as the default, 2 proves the tapped index was written.
        assertEquals(2, myPref.getInt("Marker_type", 0))
        assertEquals(names[2], settings.pref<Preference>(Utils.KEY_MARKER_LIST).summary)
    }

    @Test
    fun zoomDialogSavesTheRowIndexAndShowsItsLevel() {
        val settings = startSettings()
        val zoom = settings.pref<Preference>(Utils.KEY_ZOOM_LEVEL)
        assertEquals("zoom level 15", zoom.summary)
        val row = settings.tapRow(Utils.KEY_ZOOM_LEVEL, 1, R.id.check_zoom)
        assertEquals("Zoom 13", row.findViewById<CheckedTextView>(R.id.check_zoom).text.toString())
        // The row index 1 is stored, not the level 13, and the summary shows the level that index
        // stands for. The default of 3 proves a write happened.
        assertEquals(1, myPref.getInt("Zoom_level", 3))
        assertEquals("zoom level 13", zoom.summary)
    }

    @Test
    fun exactlyOneMapTypeStaysChecked() {
        val settings = startSettings()
        val keys = listOf(Utils.KEY_SATELLITE, Utils.KEY_HYBRID, Utils.KEY_NORMAL, Utils.KEY_TERRAIN, Utils.KEY_GRAYSCALE,
            Utils.KEY_NIGHT, Utils.KEY_RETRO, Utils.KEY_DARK, Utils.KEY_AUBURGINE)
        // Of the nine, only Normal is on at first. Checking another unchecks the rest, and
        // clicking the checked one again leaves it on, so the choice never empties here.
        fun checked() = keys.filter { settings.pref<CheckBoxPreference>(it).isChecked }
        assertEquals(listOf(Utils.KEY_NORMAL), checked())
        settings.pref<CheckBoxPreference>(Utils.KEY_NIGHT).performClick()
        assertEquals(listOf(Utils.KEY_NIGHT), checked())
        settings.pref<CheckBoxPreference>(Utils.KEY_NIGHT).performClick()
        assertEquals(listOf(Utils.KEY_NIGHT), checked())
    }

    @Test
    fun bannerIsRequestedForPlayStoreInstallsWithNpaOnlyWhenNonPersonalised() {
        installFromPlayStore()
        // pause().resume() runs onResume again. The ad area still holds one child, so a resume
        // must not add a second banner.
        val personalised = Robolectric.buildActivity(SettingActivity::class.java).setup().pause().resume().get()
        assertEquals(1, personalised.findViewById<ViewGroup>(R.id.ad_layout).childCount)
        // Personalised requests carry no AdMob extras bundle.
        assertNull(personalised.banner_adRequest.getNetworkExtrasBundle(AdMobAdapter::class.java))

        FastSave.getInstance().saveBoolean(HeavenlyHelper.SHOW_NON_PERSONALIZE_ADS_KEY, true)
        val nonPersonalised = startSettings()
        // Non-personalised, the banner request gets npa "1".
        assertEquals("1", nonPersonalised.banner_adRequest.getNetworkExtrasBundle(AdMobAdapter::class.java)!!.getString("npa"))
        nonPersonalised.onBackPressed()
        assertTrue(nonPersonalised.isFinishing)
    }

    @Test
    fun adsAreHiddenForSideloadedRemovedOrOffline() {
        // All three starts leave the ad area INVISIBLE, not GONE as on the home and info screens.
        assertEquals(View.INVISIBLE, startSettings().findViewById<View>(R.id.ad_layout).visibility)
        installFromPlayStore()
        goOffline()
        assertEquals(View.INVISIBLE, startSettings().findViewById<View>(R.id.ad_layout).visibility)
        FastSave.getInstance().saveBoolean(HeavenlyHelper.REMOVE_ADS_KEY, true)
        assertEquals(View.INVISIBLE, startSettings().findViewById<View>(R.id.ad_layout).visibility)
    }
}
