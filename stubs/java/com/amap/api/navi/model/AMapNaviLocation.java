// Stand-in for com.amap.api.navi.model.AMapNaviLocation (AMap navigation SDK, not served by any registry).
package com.amap.api.navi.model;

public class AMapNaviLocation {
}
