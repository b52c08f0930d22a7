/*
 * Stand-in for Google Maps' GoogleMap (see MapView): it keeps the map type, the style's colour,
 * the markers and the camera's target and zoom, which MapView draws.
 */
package com.google.android.gms.maps;

import android.graphics.Color;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    final List<MarkerOptions> markers = new ArrayList<>();
    Integer styleColor;
    private int mapType = MAP_TYPE_NORMAL;
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2f;

    GoogleMap() {
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    /** Returns whether the style's JSON parsed; the stand-in paints the colour of its first rule. */
    public boolean setMapStyle(MapStyleOptions style) {
        if (style == null) {
            styleColor = null;
            return true;
        }
        try {
            JSONArray rules = new JSONArray(style.json);
            styleColor = Color.parseColor(rules.getJSONObject(0).getJSONArray("stylers").getJSONObject(0).getString("color"));
            return true;
        } catch (JSONException | IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Fixed at 21 here, unlike Google Maps, where the maximum zoom depends on the camera's
     * position and the map type.
     */
    public float getMaxZoomLevel() {
        return 21f;
    }

    public Marker addMarker(MarkerOptions options) {
        markers.add(options);
        return new Marker(options);
    }

    public void clear() {
        markers.clear();
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        if (update.zoom != null) {
            zoom = update.zoom;
        }
    }

    /**
     * Moves at once here, unlike Google Maps, which animates the camera there over time.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }
}
