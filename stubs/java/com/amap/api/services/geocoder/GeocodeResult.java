// Stand-in for com.amap.api.services.geocoder.GeocodeResult (AMap search SDK, not served by any registry).
// The app only receives it in an empty callback; the stand-in never makes one.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
