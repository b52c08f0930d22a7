/*
 * Draws a Google map centred on the device's location as a live wallpaper. Each engine builds a
 * lite-mode MapView that is never attached to a window, sizes it to the wallpaper surface, and
 * paints it onto the locked canvas every 100 ms while visible. Once the GoogleApiClient connects,
 * fused location updates store the fix in latLong, move and zoom the camera, and place or move one
 * marker. Changes to the default preferences re-run getMapAsync, so onMapReady reapplies map type,
 * style and marker; the marker icon and zoom index are read again from "MyPref" on every frame.
 */
package com.solsavo.pack.livemapwallpaper

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.TypedArray
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.service.wallpaper.WallpaperService
import android.util.Log
import android.view.SurfaceHolder
import android.view.View

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

class MyWallpaperService : WallpaperService() {

    /**
     * Each call builds a new engine, which owns its own MapView, handler, preference listener and
     * location client.
     */
    override fun onCreateEngine(): Engine {
        return WallPaperENGINE()
    }

    /**
     * Acts as the wallpaper engine, the preference listener and the map-ready callback, so these
     * three paths share the fields below and run through this one object.
     */
    inner class WallPaperENGINE : Engine(), SharedPreferences.OnSharedPreferenceChangeListener,
        OnMapReadyCallback {

        private val logTag = "WallPaperENGINE"
        /**
         * Set from the engine's desired minimum size in onCreate and used only for the first
         * layout; onSurfaceChanged lays the view out again with the real surface size.
         */
        private var desiredWidth: Int = 0
        private var desiredHeight: Int = 0

        private var surfaceHolder: SurfaceHolder? = null
        private var visible: Boolean = false
        /**
         * The no-argument Handler binds to the looper of the thread that builds the engine, so
         * drawRunnable runs on that thread.
         */
        private val handler: Handler = Handler()
        /**
         * With a 100 ms delay between frames, the map is repainted at most about ten times a
         * second, less whatever time draw itself takes.
         */
        private val frameDelayMs: Int = 100
        /**
         * Null until onMapReady runs; the location callback skips its camera work while it is
         * still null.
         */
        internal var map: GoogleMap? = null
        internal var mapView: MapView? = null
        /**
         * The only marker this engine tracks; mapClear and onSurfaceDestroyed set it to null so
         * the next Marker_pos adds a new one instead of moving the old one.
         */
        var marker: Marker? = null

        private var preferences: SharedPreferences? = null
        /**
         * Last location fix; null until the first result arrives, and until then Marker_pos adds
         * no marker.
         */
        var latLong:LatLng?=null
        /**
         * Updates are asked for every 10000 ms, and the fastest interval works out to 10000 / 2 =
         * 5000 ms.
         */
        val UPDATE_INTERVAL_IN_MILLISECONDS: Long = 10000
        val FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2

        internal lateinit var mFusedLocationClient: FusedLocationProviderClient
        internal lateinit var mGoogleApiClient: GoogleApiClient
        internal lateinit var mLocationRequest: LocationRequest
        /**
         * Index into marker_logo_array, checked on every frame against "Marker_type" in "MyPref".
         */
        var selected_marker = 0
        lateinit var marker_logo_array: TypedArray
        /**
         * Only the size of zoomArray is used, in the zoom formula of the location callback;
         * selected_zoomlevel comes from "Zoom_level" in "MyPref" and defaults to 3.
         */
        lateinit var zoomArray: IntArray
        var selected_zoomlevel = 11f
        /**
         * Set by CheckMapType from KEY_MARKER; while false, Marker_pos does nothing.
         */
        var ismarker = true

        init {

            Log.d(logTag, "onStart fired ..............")
        }
        /**
         * Must run before startLocationUpdates, because mLocationRequest is lateinit;
         * buildGoogleApiClient calls it right after building the client.
         */
        protected fun createLocationRequest() {
            Log.i(logTag, "createLocationRequest()")

            mLocationRequest = LocationRequest()
            mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS)
            mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS)
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        }


        /**
         * Returns without a request when neither fine nor coarse location is granted. Results are
         * delivered on the looper of the calling thread, which here is the thread that runs
         * onConnected.
         */
        protected fun startLocationUpdates() {
            Log.i(logTag, "Started Location Updates")
            if (ActivityCompat.checkSelfPermission(this@MyWallpaperService.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this@MyWallpaperService.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED) {
                return;
            }
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback,
                Looper.myLooper());
        }

        /**
         * Unregisters the same callback object that startLocationUpdates registered, so no more
         * fixes reach it.
         */
        protected fun stopLocationUpdates() {
            Log.i(logTag, "Stopped Location Updates")
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        }

        /**
         * Each fix in a batch is handled in turn, so after a batch the camera and marker show the
         * last location in it.
         */
        internal var mLocationCallback: LocationCallback = object : LocationCallback() {


            override fun onLocationResult(locationResult: LocationResult) {
                for (location in locationResult.locations) {
                    // Update UI with location data
                    Log.i("MapsActivity", "Location: " + location.latitude + " " + location.longitude);

                    //Place current location marker
                    latLong = LatLng(location.latitude,
                        location.longitude)
                    // Before onMapReady there is no map to move; CheckMapType then places the
                    // marker at latLong.
                    if (map == null) continue

                    // Adds the marker at the new fix if there is none yet, or moves the existing
                    // one there.
                    Marker_pos()

                    //move map camera
                    map!!.moveCamera(CameraUpdateFactory.newLatLng(latLong))
                    // A higher selected level gives a closer zoom. With 5 zoom entries and
                    // selected_zoomlevel 3, delta is 5-1-3 = 1; for a map whose maximum zoom is
                    // 21, the camera animates to 21 - (6 + 1) = 14.
                    val delta = zoomArray.size-1-selected_zoomlevel
                    map!!.animateCamera(CameraUpdateFactory.zoomTo(map!!.maxZoomLevel - (6 + delta)))
                    Log.e("OnLocationChange:", "Called  " + (6 + delta))
                }
            }
        }

        /**
         * Sets up preferences, the off-screen MapView and the location client, in that order. Any
         * exception in this block is caught without a log, and the steps after it are skipped.
         */
        override fun onCreate(surfaceHolder: SurfaceHolder) {
            super.onCreate(surfaceHolder)

            try {
                this.surfaceHolder = surfaceHolder;

                // Changes to these default preferences reach onSharedPreferenceChanged. The
                // separate "MyPref" store is not watched; draw picks up its changes instead.
                preferences = PreferenceManager
                    .getDefaultSharedPreferences(this@MyWallpaperService.applicationContext)
                preferences!!.registerOnSharedPreferenceChangeListener(this)

                desiredWidth = this.desiredMinimumWidth
                desiredHeight = this.desiredMinimumHeight

                // The first layout uses the desired minimum size, because no surface size has been
                // reported yet.
                val measuredBounds = Rect()
                measuredBounds.set(0, 0, desiredWidth, desiredHeight);

                marker_logo_array =
                    this@MyWallpaperService.resources.obtainTypedArray(R.array.marker_type_icon)

                // Marker_type defaults to index 0 when it has never been saved.
                selected_marker = this@MyWallpaperService.getSharedPreferences("MyPref", Context.MODE_PRIVATE)
                    .getInt("Marker_type", 0)
                zoomArray = this@MyWallpaperService.resources.getIntArray(R.array.Zoom_level)
                selected_zoomlevel = this@MyWallpaperService.getSharedPreferences("MyPref", Context.MODE_PRIVATE)
                    .getInt("Zoom_level",3).toFloat()
                // Lite mode produces a static map image, which MapView.draw can paint onto the
                // wallpaper canvas.
                mapView = MapView(
                    this@MyWallpaperService.applicationContext,
                    GoogleMapOptions().liteMode(true)
                )



                // An empty Bundle means the map starts with no saved state.
                mapView!!.onCreate(Bundle())
                val measuredWidth: Int =
                    View.MeasureSpec.makeMeasureSpec(measuredBounds.width(), View.MeasureSpec.EXACTLY)
                val measuredHeight: Int =
                    View.MeasureSpec.makeMeasureSpec(
                        measuredBounds.height(),
                        View.MeasureSpec.EXACTLY
                    )
                //Before rendering this mapView on a canvas, we need to measure the exact width (measuredWidth) and
                // height (measuredHeight) that this mapView should use.
                //For this we use a simple custom measuredBounds object which contains the width and height
                // of the canvas upon which this map is rendered.
                mapView!!.measure(measuredWidth, measuredHeight)
                //Moreover, we need to tell this mapView the needed dimensions.
                // This is done by simply calling layout(...) on it.
                mapView!!.layout(0, 0, measuredBounds.width(), measuredBounds.height())
                Log.d(logTag, "Width: ${mapView!!.measuredWidth}")
                Log.d(logTag, "Height: ${mapView!!.measuredHeight}")
                //After this steps, our mapView should be ready for rendering.
                mapView!!.onResume()

                // If the Maps initializer throws, the error is only printed and setup goes on.
                try {
                    MapsInitializer.initialize(this@MyWallpaperService.applicationContext)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }

                // The map arrives later through onMapReady, which stores it and applies the type,
                // style and marker.
                mapView!!.getMapAsync(this)

                // This sets mFusedLocationClient, mGoogleApiClient and mLocationRequest, which the
                // connection checks below and the later calls need.
                buildGoogleApiClient();


                if (mGoogleApiClient.isConnected()) { // we check once the Google client is ready for on-off the location updates
                    Log.i("onStartCommand", "GoogleApiClient Connected");
                }

                // connect() is called unless the client reports both connected and connecting;
                // onConnected then starts the location updates.
                if (!mGoogleApiClient.isConnected() || !mGoogleApiClient.isConnecting()) {
                    Log.i(" onStartCommand", "GoogleApiClient not Connected");
                    mGoogleApiClient.connect();
                }

            } catch (e: Exception) {
            }

        }

        /**
         * Measures and lays out the MapView again at the surface's real width and height, so the
         * next frame fills the whole surface.
         */
        override fun onSurfaceChanged(
            holder: SurfaceHolder,
            format: Int,
            width: Int,
            height: Int
        ) {
            val measuredBounds = Rect()
            measuredBounds.set(0, 0, width, height);
            val measuredWidth: Int =
                View.MeasureSpec.makeMeasureSpec(measuredBounds.width(), View.MeasureSpec.EXACTLY)
            val measuredHeight: Int =
                View.MeasureSpec.makeMeasureSpec(measuredBounds.height(), View.MeasureSpec.EXACTLY)

            //Before rendering this mapView on a canvas, we need to measure the exact width (measuredWidth) and
            // height (measuredHeight) that this mapView should use.
            //For this we use a simple custom measuredBounds object which contains the width and height
            // of the canvas upon which this map is rendered.
            mapView!!.measure(measuredWidth, measuredHeight)

            //Moreover, we need to tell this mapView the needed dimensions.
            // This is done by simply calling layout(...) on it.
            mapView!!.layout(0, 0, measuredBounds.width(), measuredBounds.height())
        }

        /**
         * Stops the frame loop and location updates and pauses the map. The marker reference is
         * dropped so that a new one is added later.
         */
        override fun onSurfaceDestroyed(holder: SurfaceHolder) {


            super.onSurfaceDestroyed(holder);

            this.visible = false
            handler.removeCallbacks(drawRunnable)
            stopLocationUpdates(); // we stop the location update when the wallpaper surface is no more visible
            mapView!!.onPause()
            marker = null
        }

        /**
         * Posting drawRunnable starts the loop; draw then schedules itself again only while
         * visible is true.
         */
        override fun onVisibilityChanged(visible: Boolean) {
            this.visible = visible
            if (visible) {
                handler.post(drawRunnable)
                mapView!!.onResume()

            } else {
                handler.removeCallbacks(drawRunnable)
                mapView!!.onPause()
            }
        }

        /**
         * Releases what onCreate set up: the preference listener, the MapView, pending frames, the
         * API client and the typed array.
         */
        override fun onDestroy() {
            super.onDestroy()

            preferences!!.unregisterOnSharedPreferenceChangeListener(this)
            mapView!!.onDestroy()
            handler.removeCallbacks(drawRunnable)
            mGoogleApiClient.disconnect()
            // After recycle the typed array must not be read, so Marker_pos cannot build an icon
            // once this has run.
            marker_logo_array.recycle()


        }

        /**
         * Kept as one object so removeCallbacks can cancel exactly the frames that were posted.
         */
        private val drawRunnable = object : Runnable {
            override fun run() {
                draw()
            }
        }

        /**
         * Paints one frame, then schedules the next one.
         */
        private fun draw() {
            // lockCanvas can return null, for example while no surface exists; then nothing is
            // painted, but the next frame is still scheduled.
            var canvas = surfaceHolder!!.lockCanvas()

            try {
                if (canvas != null) {
                    if (mapView != null) {
                        mapView!!.draw(canvas)

                        // When the saved marker type differs from the one in use, the map is
                        // cleared and the marker is added again with the new icon. The clear also
                        // removes anything else drawn on the map.
                        if(selected_marker!= this@MyWallpaperService.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getInt("Marker_type", 0)){
                            selected_marker = this@MyWallpaperService.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getInt("Marker_type", 0)
                            mapClear()
                            Marker_pos()
                        }
                        // Only the stored value changes here; the new zoom takes effect at the
                        // next location fix.
                        if(selected_zoomlevel!=this@MyWallpaperService.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getInt("Zoom_level",3).toFloat()){
                            selected_zoomlevel = this@MyWallpaperService.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getInt("Zoom_level",3).toFloat()
                        }

                        Log.d(logTag, "Drawing Map view on the canvas")
                    } else {
                        // Without a MapView, the surface is filled with the accent colour.
                        val paint = Paint()
                        paint.color = ContextCompat.getColor(
                            this@MyWallpaperService.applicationContext,
                            R.color.colorAccent
                        )
                        paint.style = Paint.Style.FILL
                        canvas.drawPaint(paint)
                    }
                }
            } finally {
                // Runs in finally, so a locked canvas is always unlocked and posted, even when
                // drawing throws.
                if (canvas != null) {
                    surfaceHolder!!.unlockCanvasAndPost(canvas)
                }
            }

            // Reschedule the next redraw
            handler.removeCallbacks(drawRunnable)
            // Pending posts are removed first, so at most one frame is queued at a time.
            if (visible) {
                handler.postDelayed(drawRunnable, frameDelayMs.toLong())
            }
        }

        /**
         * Called after the first getMapAsync and again after every preference change, so all map
         * settings are applied afresh each time.
         */
        override fun onMapReady(googleMap: GoogleMap) {
            map = googleMap
            CheckMapType()
        }

        /**
         * Any exception is caught without a log. createLocationRequest only runs if building the
         * client succeeds.
         */
        protected fun buildGoogleApiClient(){
            try {
                Log.i(logTag, "Building GoogleApiClient")
                mFusedLocationClient =
                    LocationServices.getFusedLocationProviderClient(this@MyWallpaperService.applicationContext)
                mGoogleApiClient = GoogleApiClient.Builder(this@MyWallpaperService.applicationContext)
                    .addConnectionCallbacks(object : GoogleApiClient.ConnectionCallbacks {

                        override fun onConnected(connectionHint: Bundle?) {
                            // Location updates begin only once the API client has connected.
                            startLocationUpdates(); // we begin the location updates here
                        }

                        override fun onConnectionSuspended(cause: Int) {
                            // Reconnects at once, and onConnected then starts the updates again.
                            Log.i(logTag, "Connection suspended");
                            mGoogleApiClient.connect();
                        }
                    })
                    .addOnConnectionFailedListener(object : GoogleApiClient.OnConnectionFailedListener {

                        override fun onConnectionFailed(result: ConnectionResult) {
                            Log.i(logTag,
                                "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
                        }
                    })

                    .addApi(LocationServices.API)
                    .build();
                createLocationRequest()
            } catch (e: Exception) {
            }

        }

        /**
         * Checks the style keys in index order; each true key clears the map and sets its type and
         * style. If several are true, the highest index wins: with KEY_NORMAL (default true) and
         * KEY_NIGHT both set, step 5 runs after step 2 and the night style stays.
         */
        private fun  CheckMapType(){
            try{

                // If no key is true, the map keeps its current type and style and nothing is
                // cleared.
                for(i in 0..8){
                    when(i){
                        0 -> if(preferences!!.getBoolean(Utils.KEY_SATELLITE, false)){
                            mapClear()
                            map!!.setMapType(GoogleMap.MAP_TYPE_SATELLITE)
                            // Passing null removes any JSON style left over from an earlier pass.
                            map!!.setMapStyle(null)
                        }

                        1-> if(preferences!!.getBoolean(Utils.KEY_HYBRID, false)){
                            mapClear()
                            map!!.setMapType(GoogleMap.MAP_TYPE_HYBRID)
                            map!!.setMapStyle(null)
                        }


                        2-> if(preferences!!.getBoolean(Utils.KEY_NORMAL, true)){
                            mapClear()
                            map!!.setMapType(GoogleMap.MAP_TYPE_NORMAL)
                            map!!.setMapStyle(null)
                        }


                        3-> if(preferences!!.getBoolean(Utils.KEY_TERRAIN, false)){

                            mapClear()
                            map!!.setMapType(GoogleMap.MAP_TYPE_TERRAIN)
                            map!!.setMapStyle(null)
                        }


                        4-> if(preferences!!.getBoolean(Utils.KEY_GRAYSCALE, false)){

                            mapClear()
                            map!!.setMapType(GoogleMap.MAP_TYPE_NORMAL)
                            // The styled variants all use the normal map type with a raw JSON
                            // style resource on top.
                            map!!.setMapStyle(MapStyleOptions.loadRawResourceStyle(this@MyWallpaperService.applicationContext, R.raw.mapstyle_grayscale))
                        }

                        5-> if(preferences!!.getBoolean(Utils.KEY_NIGHT, false)){

                            mapClear()
                            map!!.setMapType(GoogleMap.MAP_TYPE_NORMAL)
                            map!!.setMapStyle(MapStyleOptions.loadRawResourceStyle(this@MyWallpaperService.applicationContext, R.raw.mapstyle_night))
                        }


                        6-> if(preferences!!.getBoolean(Utils.KEY_RETRO, false)){

                            mapClear()
                            map!!.setMapType(GoogleMap.MAP_TYPE_NORMAL)
                            map!!.setMapStyle(MapStyleOptions.loadRawResourceStyle(this@MyWallpaperService.applicationContext, R.raw.mapstyle_retro))
                        }


                        7-> if(preferences!!.getBoolean(Utils.KEY_DARK, false)){

                            mapClear()
                            map!!.setMapType(GoogleMap.MAP_TYPE_NORMAL)
                            map!!.setMapStyle(MapStyleOptions.loadRawResourceStyle(this@MyWallpaperService.applicationContext, R.raw.mapstyle_dark))
                        }


                        8-> if(preferences!!.getBoolean(Utils.KEY_AUBURGINE, false)){

                            mapClear()
                            map!!.setMapType(GoogleMap.MAP_TYPE_NORMAL)
                            map!!.setMapStyle(MapStyleOptions.loadRawResourceStyle(this@MyWallpaperService.applicationContext, R.raw.mapstyle_auburgine))
                        }

                    }
                }

                // The marker is shown by default when KEY_MARKER has never been saved.
                if(preferences!!.getBoolean(Utils.KEY_MARKER, true)){
                    ismarker = true
                }else{
                    ismarker = false
                }

                // After a clear, marker is null, so a fresh marker is added at latLong. If nothing
                // was cleared, the existing marker is moved instead.
                Marker_pos()


            }catch (e:Exception){
                // A failure, such as map still being null, is printed, and the steps after it are
                // skipped.
                e.printStackTrace()
            }
        }

        /**
         * Removes everything from the map. Resetting marker keeps Marker_pos from moving a marker
         * that has already been removed.
         */
        private fun mapClear(){
            map!!.clear()
            if(marker!=null)
                marker =null
        }

        /**
         * With ismarker false, nothing changes, and a marker that is already placed stays where it
         * is.
         */
        private fun Marker_pos(){
            if(ismarker){
                if(marker==null){
                    // The icon resource is looked up at selected_marker; -1 is returned when that
                    // entry is not a resource.
                    var icon = BitmapDescriptorFactory.fromResource(marker_logo_array.getResourceId(selected_marker,-1))
                    // no marker can be placed before the first location fix
                    if(latLong!=null)
                    marker = map!!.addMarker(MarkerOptions().position(latLong!!).title("Marker Title").icon(icon))
                }else{
                    // Moves the tracked marker to the latest fix.
                    marker!!.setPosition(latLong!!)
                }
            }
        }

        /**
         * Any key change, whatever its name, reapplies every map setting through getMapAsync and
         * onMapReady.
         */
        override fun onSharedPreferenceChanged(
            sharedPreferences: SharedPreferences,
            key: String
        ) {
            Log.e("KEY_VALUE:",key)
            mapView!!.getMapAsync(this)
        }

    }
}
