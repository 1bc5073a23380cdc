// Stand-in for com.amap.api.maps.model.Poi (AMap 3D map SDK, not served by any registry): a named place.
package com.amap.api.maps.model;

public class Poi {
    private final String name;
    private final LatLng coordinate;

    public Poi(String name, LatLng coordinate, String poiId) {
        this.name = name;
        this.coordinate = coordinate;
    }

    public String getName() {
        return name;
    }

    public LatLng getCoordinate() {
        return coordinate;
    }
}
