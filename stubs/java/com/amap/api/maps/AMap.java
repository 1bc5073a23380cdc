// Stand-in for com.amap.api.maps.AMap (AMap 3D map SDK, not served by any registry).
// Keeps the camera (centre, zoom) and the markers; the MapView shows them as text.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class AMap {
    private final MapView mapView;
    private final List<Marker> markers = new ArrayList<Marker>();
    private LatLng cameraTarget;
    private float zoom = 10f;

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void clear() {
        markers.clear();
        mapView.refresh();
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            // Centres on the middle of the box and keeps the old zoom, whereas the SDK also zooms
            // so that the whole box shows.
            cameraTarget = new LatLng((update.bounds.southwest.latitude + update.bounds.northeast.latitude) / 2,
                    (update.bounds.southwest.longitude + update.bounds.northeast.longitude) / 2);
        } else if (update.target != null) {
            cameraTarget = update.target;
        }
        if (update.zoom != null) {
            zoom = update.zoom;
        }
        mapView.refresh();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        mapView.refresh();
        return marker;
    }

    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<Marker>(markers);
    }

    LatLng getCameraTarget() {
        return cameraTarget;
    }

    float getZoom() {
        return zoom;
    }
}
