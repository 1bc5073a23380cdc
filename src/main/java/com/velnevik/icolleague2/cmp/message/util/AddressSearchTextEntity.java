/*
 * Holds one address search result: a main address line, a snippet, a map coordinate and whether it
 * is currently chosen, all as public mutable fields.
 */
package com.velnevik.icolleague2.cmp.message.util;

import com.amap.api.services.core.LatLonPoint;

public class AddressSearchTextEntity {
    public boolean isChoose;
    public String mainAddress;
    public String snippet;
    public LatLonPoint latLonPoint;

    public AddressSearchTextEntity(String mainAddress, String snippet, boolean isChoose, LatLonPoint latLonPoint) {
        this.mainAddress = mainAddress;
        this.snippet = snippet;
        this.isChoose = isChoose;
        this.latLonPoint = latLonPoint;
    }

}
