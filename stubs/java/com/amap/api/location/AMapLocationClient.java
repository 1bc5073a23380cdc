// Stand-in for com.amap.api.location.AMapLocationClient (AMap location SDK, not served by any registry).
// startLocation reports a position to the listener on the main thread: the device's last known location when the
// system has one (and the app may read it), else a fixed point in Shanghai Baoshan (the app's own default area).
// The position here does not move, so it is reported once per startLocation.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    static final double DEFAULT_LATITUDE = 31.40527;
    static final double DEFAULT_LONGITUDE = 121.48941;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (started && listener != null) {
                listener.onLocationChanged(currentLocation());
            }
            if (option.isOnceLocation()) {
                started = false;
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        started = true;
        handler.post(report);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation currentLocation() {
        AMapLocation result = new AMapLocation(LocationManager.GPS_PROVIDER);
        Location known = null;
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm != null) {
                known = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (known == null) {
                    known = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            }
        } catch (SecurityException e) {
            known = null;
        }
        if (known != null) {
            result.setLatitude(known.getLatitude());
            result.setLongitude(known.getLongitude());
            result.setAccuracy(known.getAccuracy());
        } else {
            result.setLatitude(DEFAULT_LATITUDE);
            result.setLongitude(DEFAULT_LONGITUDE);
            result.setAccuracy(30f);
            result.setCity("上海市");
            result.setDistrict("宝山区");
        }
        result.setTime(System.currentTimeMillis());
        result.setErrorCode(AMapLocation.LOCATION_SUCCESS);
        return result;
    }
}
