// Stand-in for com.amap.api.maps.model.Marker (AMap 3D map SDK, not served by any registry): a pin on the map.
package com.amap.api.maps.model;

public final class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public void setVisible(boolean visible) {
    }

    public void showInfoWindow() {
    }
}
