// Stand-in for com.amap.api.maps.CameraUpdate (AMap 3D map SDK, not served by any registry): a camera move.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {
    final LatLng target;
    final Float zoom;
    final LatLngBounds bounds;

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }
}
