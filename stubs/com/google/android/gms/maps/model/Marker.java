/* Stand-in for Google Maps' Marker (see MapView): a marker on the map, moved in place. */
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public void setPosition(LatLng position) {
        options.position(position);
    }

    public LatLng getPosition() {
        return options.getPosition();
    }
}
