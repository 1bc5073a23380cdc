// Stand-in for com.amap.api.navi.AmapNaviPage (AMap navigation SDK, not served by any registry).
// There is no navigation screen here: showRouteActivity hands the destination to whatever map app the system has
// (a geo: intent); when none can take it, the callback gets onInitNaviFailure.
package com.amap.api.navi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;

import java.util.Locale;

public class AmapNaviPage {
    private static final AmapNaviPage INSTANCE = new AmapNaviPage();

    private AmapNaviPage() {
    }

    public static AmapNaviPage getInstance() {
        return INSTANCE;
    }

    public void showRouteActivity(Context context, AmapNaviParams params, INaviInfoCallback callback) {
        Poi end = params.getEnd();
        LatLng p = end == null ? null : end.getCoordinate();
        if (p == null) {
            if (callback != null) {
                callback.onInitNaviFailure();
            }
            return;
        }
        String label = end.getName() == null ? "" : Uri.encode(end.getName());
        Uri uri = Uri.parse(String.format(Locale.US, "geo:%f,%f?q=%f,%f(%s)", p.latitude, p.longitude,
                p.latitude, p.longitude, label));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            if (callback != null) {
                callback.onStartNavi(0);
            }
        } catch (ActivityNotFoundException e) {
            if (callback != null) {
                callback.onInitNaviFailure();
            }
        }
    }
}
