/*
 * Runs the launch path end to end and writes screenshots. The splash is built from the package's
 * launch intent and waited on until its continue button is enabled. It is then tapped, and
 * HomeActivity is built from the intent the splash started. Both screens are drawn into PNG files
 * under target.
 */
package com.solsavo.pack.livemapwallpaper

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The start: `mvn -B -ntp test -Dtest=StartApp` opens the app as the phone's launcher would. */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    private fun save(activity: Activity, name: String) {
        val root = activity.window.decorView
        // Bitmap.createBitmap throws for a zero width or height, so the window must be laid out
        // first.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved target/$name.png")
    }

    @Test
    fun start() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        val next = splash.findViewById<View>(R.id.rel_action)
        idleUntil { splash.findViewById<View>(R.id.rel_with_native_ad).visibility == View.VISIBLE }
        // Each try moves the clock on by one second, so the countdown runs out within idleUntil's
        // 500 tries.
        idleUntil { idleFor(1); next.isEnabled }
        save(splash, "splash")
        next.performClick()
        val intent = shadowOf(splash).nextStartedActivity
        val home = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        idle()
        save(home, "home")
        println("In front: " + home.javaClass.simpleName + " (started by the splash: " + intent.component!!.shortClassName + ")")
    }
}
