/*
 * Drives MyWallpaperService's engine under Robolectric as the system would and checks what it
 * draws into a bitmap-backed surface holder. startEngine grants location, then creates and sizes
 * the engine. deliverFix pushes a fix through the shadow LocationManager, which the fused location
 * client in stubs listens to, so the fix reaches the engine's marker and camera. The stubs'
 * MapView paints one background colour and centres each marker icon, so the holder's centre pixel
 * tells which style or icon was drawn.
 */
package com.solsavo.pack.livemapwallpaper

import android.Manifest
import android.content.Context
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.drawable.BitmapDrawable
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.service.wallpaper.WallpaperService
import androidx.preference.PreferenceManager
import com.google.android.gms.location.LocationResult
import com.google.android.gms.maps.GoogleMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WallpaperTest {
    private val width = 400
    private val height = 800
    private val holder = BitmapSurfaceHolder(width, height)
    private val locationManager get() = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val settings get() = PreferenceManager.getDefaultSharedPreferences(app)
    private val centre get() = holder.bitmap.getPixel(width / 2, height / 2)

    /** As the system does: binds the service, attaches the engine with the desired size, creates it. */
    private fun startEngine(beforeTheMap: (MyWallpaperService.WallPaperENGINE) -> Unit = {}): MyWallpaperService.WallPaperENGINE {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val service = Robolectric.buildService(MyWallpaperService::class.java).create().get()
        val engine = service.onCreateEngine() as MyWallpaperService.WallPaperENGINE
        // Unsafe.allocateInstance builds the wrapper without running a constructor, so only the
        // two size fields are set. Pointing mIWallpaperEngine at it gives the engine its desired
        // size of 400 by 800, which the test checks through the map view's width.
        val wrapperClass = Class.forName("android.service.wallpaper.WallpaperService\$IWallpaperEngineWrapper")
        val unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe").apply { isAccessible = true }
        val unsafe = unsafeField.get(null)
        val wrapper = unsafe.javaClass.getMethod("allocateInstance", Class::class.java).invoke(unsafe, wrapperClass)
        wrapperClass.getDeclaredField("mReqWidth").apply { isAccessible = true }.setInt(wrapper, width)
        wrapperClass.getDeclaredField("mReqHeight").apply { isAccessible = true }.setInt(wrapper, height)
        WallpaperService.Engine::class.java.getDeclaredField("mIWallpaperEngine").apply { isAccessible = true }.set(engine, wrapper)
        engine.onCreate(holder)
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, width, height)
        // This runs before idle(), while the map that the stubs' MapView hands over through a
        // main-looper post is still pending, so the engine has no map yet.
        beforeTheMap(engine)
        idle()
        return engine
    }

    private fun fix(latitude: Double, longitude: Double) = Location(LocationManager.GPS_PROVIDER).also {
        it.latitude = latitude
        it.longitude = longitude
        it.time = System.currentTimeMillis()
    }

    private fun deliverFix(latitude: Double, longitude: Double) {
        shadowOf(locationManager).simulateLocation(fix(latitude, longitude))
        idle()
    }

    private fun iconColour(resource: Int): Int {
        val icon = (app.getDrawable(resource) as BitmapDrawable).bitmap
        return icon.getPixel(icon.width / 2, icon.height / 2)
    }

    @Test
    fun markerAndCameraFollowEachFixAndFramesRunWhileVisible() {
        val engine = startEngine()
        deliverFix(48.85, 2.35)
        assertEquals(48.85, engine.marker!!.position.latitude, 1e-9)
        val camera = engine.map!!.cameraPosition
        assertEquals(2.35, camera.target.longitude, 1e-9)
        // The stubs' GoogleMap reports a maximum zoom of 21, so the expected zoom is 21 - 7 = 14.
        assertEquals(21f - (6 + 1), camera.zoom)
        assertEquals(width, engine.mapView!!.width)

        engine.onVisibilityChanged(true)
        idle()
        assertEquals(iconColour(R.drawable.marker_red), centre)
        val shown = holder.frames
        idleFor(1)
        // At least 9 new frames must appear in one second of looper time while visible; a 100 ms
        // period, for example, gives 10 with one to spare.
        assertTrue(holder.frames - shown >= 9)

        engine.onVisibilityChanged(false)
        val hidden = holder.frames
        idleFor(1)
        assertEquals(hidden, holder.frames)
        engine.onVisibilityChanged(true)
        // The engine is made visible again and destroyed with no idle between, so a frame
        // scheduled by becoming visible must not be drawn after onDestroy.
        engine.onDestroy()
        val destroyed = holder.frames
        idleFor(1)
        assertEquals(destroyed, holder.frames)
    }

    @Test
    fun aFixBeforeTheMapIsReadyPlacesTheMarkerOnceItIs() {
        val engine = startEngine { it.mLocationCallback.onLocationResult(LocationResult.create(listOf(fix(40.4, -3.7)))) }
        assertEquals(40.4, engine.marker!!.position.latitude, 1e-9)
    }

    @Test
    fun mapTypeStyleAndMarkerFollowTheSettings() {
        settings.edit().putBoolean(Utils.KEY_NORMAL, false).putBoolean(Utils.KEY_NIGHT, true)
            .putBoolean(Utils.KEY_MARKER, false).commit()
        val engine = startEngine()
        deliverFix(51.5, -0.12)
        assertNull(engine.marker)
        engine.onVisibilityChanged(true)
        idle()
        // The stubs' GoogleMap paints the colour of the style's first rule, so this is the colour
        // the night style's first rule must give.
        assertEquals(Color.parseColor("#242f3e"), centre)

        settings.edit().putBoolean(Utils.KEY_NIGHT, false).putBoolean(Utils.KEY_SATELLITE, true)
            .putBoolean(Utils.KEY_MARKER, true).commit()
        // The engine is not restarted: the change applies after idling. The marker comes back at
        // the last fix, 51.5, so the engine keeps that fix while the marker is off.
        idle()
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, engine.map!!.mapType)
        assertEquals(51.5, engine.marker!!.position.latitude, 1e-9)

        // Marker_type 1, in the separate MyPref file, selects the blue icon, which must be drawn
        // within 200 ms of main-looper time.
        app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putInt("Marker_type", 1).commit()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(iconColour(R.drawable.marker_blue), centre)
    }
}
