// Stand-in for com.amap.api.maps.MapView (AMap 3D map SDK, not served by any registry).
// A plain view in place of the map: it shows the camera centre and the markers as text. Has the lifecycle calls
// the activity forwards.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.Locale;

public class MapView extends FrameLayout {
    private final TextView text;
    private AMap map;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(14);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void onCreate(Bundle savedInstanceState) {
        getMap();
    }

    public AMap getMap() {
        if (map == null) {
            map = new AMap(this);
        }
        return map;
    }

    /**
     * Empty here; the SDK's MapView needs these calls to resume, pause and save its map.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        map = null;
    }

    void refresh() {
        if (map == null) {
            return;
        }
        StringBuilder sb = new StringBuilder("地图");
        LatLng target = map.getCameraTarget();
        if (target != null) {
            sb.append(String.format(Locale.US, "  中心 %.5f, %.5f  缩放 %.0f", target.latitude, target.longitude,
                    map.getZoom()));
        }
        for (Marker marker : map.getMapScreenMarkers()) {
            LatLng p = marker.getPosition();
            if (p != null) {
                sb.append(String.format(Locale.US, "\n标记 %.5f, %.5f", p.latitude, p.longitude));
            }
        }
        text.setText(sb.toString());
    }
}
