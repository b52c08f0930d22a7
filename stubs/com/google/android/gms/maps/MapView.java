/*
 * Stand-in for Google Maps' MapView, the renderer, which needs the Play services app and Google's
 * servers that these machines lack. It holds one GoogleMap, hands it over on the main looper, and
 * draws it plainly: one colour per map type (or the style's colour), each marker's icon at the
 * centre, where the camera follows the location.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Map;

public class MapView extends FrameLayout {
    private static final int[] TYPE_COLORS = {
            Color.LTGRAY, Color.rgb(0xF2, 0xEF, 0xE9), Color.rgb(0x2E, 0x4A, 0x2E),
            Color.rgb(0xC8, 0xD8, 0xA8), Color.rgb(0x4A, 0x5A, 0x3A)};

    private final GoogleMap map = new GoogleMap();
    private final Map<Integer, Bitmap> icons = new HashMap<>();

    public MapView(Context context, GoogleMapOptions options) {
        super(context);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawColor(map.styleColor != null ? map.styleColor : TYPE_COLORS[map.getMapType()]);
        for (MarkerOptions marker : map.markers) {
            Bitmap icon = icons.computeIfAbsent(marker.getIcon().resourceId, id -> BitmapFactory.decodeResource(getResources(), id));
            canvas.drawBitmap(icon, (getWidth() - icon.getWidth()) / 2f, (getHeight() - icon.getHeight()) / 2f, null);
        }
    }
}
