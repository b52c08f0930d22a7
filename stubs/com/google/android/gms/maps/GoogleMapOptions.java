/* Stand-in for Google Maps' GoogleMapOptions (see MapView); the stand-in draws every map alike. */
package com.google.android.gms.maps;

public final class GoogleMapOptions {
    public GoogleMapOptions liteMode(boolean enabled) {
        return this;
    }
}
