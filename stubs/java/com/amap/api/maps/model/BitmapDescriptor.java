// Stand-in for com.amap.api.maps.model.BitmapDescriptor (AMap 3D map SDK, not served by any registry): a marker image.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    BitmapDescriptor(Bitmap bitmap) {
    }
}
