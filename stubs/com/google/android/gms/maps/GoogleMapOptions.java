/* Stand-in for Google Maps' GoogleMapOptions (see MapView); the stand-in draws every map alike. */
package com.google.android.gms.maps;

public final class GoogleMapOptions {
    private boolean liteMode;

    public GoogleMapOptions liteMode(boolean enabled) {
        liteMode = enabled;
        return this;
    }
}
