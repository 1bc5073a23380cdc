// Stand-in for com.amap.api.navi.AmapNaviType (AMap navigation SDK, not served by any registry).
package com.amap.api.navi;

public enum AmapNaviType {
    DRIVER, WALK, RIDE
}
