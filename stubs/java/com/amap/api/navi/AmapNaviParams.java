// Stand-in for com.amap.api.navi.AmapNaviParams (AMap navigation SDK, not served by any registry):
// the route's end is what the stand-in navigation uses.
package com.amap.api.navi;

import com.amap.api.maps.model.Poi;

import java.util.List;

public class AmapNaviParams {
    private final Poi end;

    public AmapNaviParams(Poi start, List<Poi> ways, Poi end, AmapNaviType naviType) {
        this.end = end;
    }

    public AmapNaviParams setUseInnerVoice(boolean useInnerVoice) {
        return this;
    }

    public Poi getEnd() {
        return end;
    }
}
