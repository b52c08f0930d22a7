/* Stand-in for Play services' Api (see GoogleApiClient): names an API that a client adds. */
package com.google.android.gms.common.api;

public final class Api {
    public Api(String name) {
    }
}
