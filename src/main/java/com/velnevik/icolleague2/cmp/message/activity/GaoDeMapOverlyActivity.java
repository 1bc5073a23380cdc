/*
 * Shows a fixed location, passed as lat and lng string extras, on an AMap map with a pin, and
 * fills the address label by reverse geocoding that point. The locate button starts a single
 * device location, and its first fix redraws the map with the device as start marker and the
 * target as end marker, zoomed to fit both. The navigation button lists whichever of the Baidu and
 * AMap apps are installed and opens the chosen one at the target, or shows a toast when neither is
 * present. MapView and the location client follow the activity lifecycle callbacks.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.app.AppOpsManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.PackageUtils;
import com.velnevik.icolleague2.view.ActionSheet;

import java.util.ArrayList;
import java.util.List;

public class GaoDeMapOverlyActivity extends BaseActivity
        implements
        GeocodeSearch.OnGeocodeSearchListener {

    private MapView mMapView;
    private AMap mAMap;
    /**
     * Target coordinates; each stays 0.0 when its extra is missing or not a number, since the
     * parse error is caught.
     */
    double mLantitude;
    double mLongtitude;

    private TextView headerBarLeftTv;
    private TextView headerBarTvTitle;
    private TextView mAddressTv;

    /**
     * Created anew by each initLocation call and destroyed in onDestroy.
     */
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = new AMapLocationClientOption();
    private MyBDLocationListner mLocationListener;


    //对地点进行逆编码查询
    private Marker centerMarker;
    private LatLng centerPoint;
    private GeocodeSearch geocoderSearch;

    /**
     * Set true by initLocation and cleared by the first valid fix, so each press of the locate
     * button redraws the map at most once.
     */
    boolean isFirstLoc =true;


    /**
     * Points that zoomToSpan fits; addMapStartAndEnd refills the list with the target and the
     * device position.
     */
    private List<LatLng> pointList = new ArrayList<LatLng>();//  边界点列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_gaode_location_info);

        headerBarLeftTv = (TextView) findViewById(R.id.header_bar_tv_back);
        headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
        mAddressTv = (TextView) findViewById(R.id.address_tv);

        headerBarLeftTv.setVisibility(View.VISIBLE);
        headerBarLeftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headerBarTvTitle.setText(R.string.message_title_location_info);
        findViewById(R.id.location_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initLocation();
            }
        });
        findViewById(R.id.navigation_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChoiceNaviDialog();
            }
        });

        try{
            // An exception in this first parse skips the second one, so both coordinates stay 0.0.
            mLantitude = Double.parseDouble(getIntent().getStringExtra("lat"));
            mLongtitude = Double.parseDouble(getIntent().getStringExtra("lng"));
        }catch(Exception e){
            e.printStackTrace();
        }

        mMapView = (MapView) findViewById(R.id.mapView);
        // MapView must receive onCreate with the saved state before getMap is called and anything
        // is drawn.
        mMapView.onCreate(savedInstanceState);

        mAMap = mMapView.getMap();

        setMapOverlay(new LatLng(mLantitude, mLongtitude));

        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        // Asynchronous: the address arrives later in onRegeocodeSearched. Until then mAddressTv
        // keeps its layout text, which the navigation intents also use.
        getAddress(new LatLonPoint(mLantitude, mLongtitude));
    }


    /**
     * Centres on the target at zoom 17 and adds the pin, like setMapOverlay but without clearing
     * the map first.
     */
    private void setMap(){
        mAMap.moveCamera(CameraUpdateFactory.zoomTo(17));

        CameraUpdate movecity = CameraUpdateFactory.newLatLngZoom(new LatLng(mLantitude, mLongtitude),17);
        mAMap.moveCamera(movecity);

        mAMap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.img_mappin)))
                .position(new LatLng(mLantitude, mLongtitude)));
    }

    /**
     * 响应地理编码
     */
    public void getAddress(final LatLonPoint latLonPoint) {
        // 逆地理编码查询条件：逆地理编码查询的地理坐标点、查询范围、坐标类型。
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                "autonavi");
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

    /**
     * 显示选择导航dialog
     */
    private void showChoiceNaviDialog() {
        ActionSheet ationSheet = new ActionSheet(this);
        boolean hasMapApp = false;
        // Each installed app adds one menu item; hasMapApp records whether any was added, so an
        // empty sheet is never shown.
        if (PackageUtils.isInstalled(this,"com.baidu.BaiduMap")) {
            hasMapApp = true;
            ationSheet.addMenuItem(R.string.message_label_baidu_map, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Builds a Baidu Map marker URI from the target and the current address
                        // text; a parse or start failure is caught and printed.
                        Intent intent = Intent.getIntent("intent://map/marker?location="
                                + mLantitude + ","
                                + mLongtitude + "&title=我的位置&content="
                                + mAddressTv.getText().toString() + "&src=yourCompanyName|yourAppName#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        if (PackageUtils.isInstalled(this,"com.autonavi.minimap")) {
            hasMapApp = true;
            ationSheet.addMenuItem(R.string.message_label_gaode_map, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Opens AMap's map view at the target, with the address text as the point
                        // name.
                        Intent intent = Intent.getIntent("androidamap://viewMap?sourceApplication=&poiname="
                                + mAddressTv.getText().toString() + "&lat=" + mLantitude + "&lon=" + mLongtitude + "&dev=0");
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
        if (hasMapApp) {
            ationSheet.show();
        } else {
            Toast.makeText(this, R.string.message_toast_download_map_apk, Toast.LENGTH_SHORT).show();
        }
    }


    private void setMapOverlay(LatLng point) {
        // Clears earlier overlays so only one pin remains; newLatLngZoom then sets both the centre
        // and zoom 17.
        mAMap.clear();
        mAMap.moveCamera(CameraUpdateFactory.zoomTo(17));
        CameraUpdate movecity = CameraUpdateFactory.newLatLngZoom(point,17);
        mAMap.moveCamera(movecity);

        mAMap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.img_mappin)))
                .position(point));
    }

    private void addMapStartAndEnd(LatLng startPoint){
        // Removes the single pin from setMapOverlay before both markers are drawn.
        mAMap.clear();

        LatLng endPoint = new LatLng(mLantitude, mLongtitude);
        //end point
        mAMap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.img_mappin)))
                .position(endPoint));

        //start point
        mAMap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.poi_marker_1)))
                .position(startPoint));

        //zoom map
        pointList.clear();
        pointList.add(new LatLng(mLantitude, mLongtitude));
        pointList.add(startPoint);
        // Fits the camera to the two points with 50 pixels of padding.
        zoomToSpan();
    }

    /**
     * 使所有Marker都在画面上。把地图当前区域中心点坐标和Marker的经纬度坐标都包含进边界，构造出一个最小边界来。
     */
    public void zoomToSpanWithCenter() {
        // Fits the camera to pointList mirrored around centerPoint and shows centerMarker's info
        // window; it returns early when the list is empty or there is no map.
        if (pointList != null && pointList.size() > 0) {
            if (mAMap == null) {
                return;
            }
            centerMarker.setVisible(true);
            centerMarker.showInfoWindow();
            LatLngBounds bounds = getLatLngBounds(centerPoint,pointList);
            mAMap.moveCamera(CameraUpdateFactory
                    .newLatLngBounds(bounds, 50));
        }
    }

    /**
     * Adds each point and its mirror through centerpoint, so the bounds are centred on
     * centerpoint. For centre (30.00, 120.00) and point (30.01, 120.02), the mirror is (29.99,
     * 119.98). A null centre gives a builder with no points.
     */
    private LatLngBounds getLatLngBounds(LatLng centerpoint,
                                         List<LatLng> pointList) {
        LatLngBounds.Builder b = LatLngBounds.builder();
        if (centerpoint == null) {
            return b.build();
        }
        for (int i = 0; i < pointList.size(); i++) {
            LatLng p = pointList.get(i);
            LatLng p1 = new LatLng(centerpoint.latitude * 2 - p.latitude,
                    centerpoint.longitude * 2 - p.longitude);
            b.include(p);
            b.include(p1);
        }
        return b.build();
    }

    public void zoomToSpan() {
        if (pointList != null && pointList.size() > 0) {
            if (mAMap == null) {
                return;
            }
            LatLngBounds bounds = getLatLngBounds(pointList);
            mAMap.moveCamera(CameraUpdateFactory
                    .newLatLngBounds(bounds, 50));
        }
    }

    /**
     * Smallest bounds holding every point in the list; zoomToSpan calls it only with a non-empty
     * list.
     */
    private LatLngBounds getLatLngBounds(List<LatLng> pointList) {
        LatLngBounds.Builder b = LatLngBounds.builder();
        for (int i = 0; i < pointList.size(); i++) {
            LatLng p = pointList.get(i);
            b.include(p);
        }
        return b.build();
    }

    private void initLocation() {
        isFirstLoc = true;
        // 初始化定位
        if (locationClient != null) {
            // Destroys the previous client so repeated presses do not leave several clients
            // running.
            locationClient.onDestroy();
        }
        locationClient = new AMapLocationClient(getApplicationContext());
        locationOption = getDefaultOption();
        locationClient.setLocationOption(locationOption);
        mLocationListener = new MyBDLocationListner();
        // 设置定位回调监听
        locationClient.setLocationListener(mLocationListener);
        locationClient.setLocationOption(locationOption);
        // getDefaultOption sets single location, so each start asks for one fix.
        locationClient.startLocation();
    }

    /**
     * 默认的定位参数
     */
    private  AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);// 设置定位模式为高精度模式
        mOption.setGpsFirst(true);// 设置gps优先
        mOption.setHttpTimeOut(30000);// 设置网络请求超时时间为30秒
        mOption.setInterval(2000);// 设置定位间隔为2秒
        mOption.setNeedAddress(true);// 设置返回逆地理地址信息
        mOption.setOnceLocation(true);// 设置单次定位
        mOption.setOnceLocationLatest(false);// 设置不等待wifi刷新
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);// 设置网络请求的协议为HTTP
        mOption.setSensorEnable(false);// 设置不使用传感器
        mOption.setWifiScan(true); // 设置开启wifi扫描
        mOption.setLocationCacheEnable(true); // 设置使用缓存定位
        return mOption;
    }

    @Override
    protected void onDestroy() {
        // The location client exists only if initLocation ever ran, so it is destroyed
        // conditionally; the map view is always destroyed.
        super.onDestroy();
        if(locationClient !=null){
            locationClient.onDestroy();
            locationClient =null;
            locationOption =null;
        }
        mMapView.onDestroy();
        mMapView =null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView.onResume()，实现地图生命周期管理
        mMapView.onResume();

        // 检查定位权限，精确定位只在粗略定位可用时检查
        boolean isCoarse = checkAppOps(this,AppOpsManager.OPSTR_COARSE_LOCATION,getString(R.string.base_dialog_no_localtion_permission),false);
        if (isCoarse) {
            checkAppOps(this,AppOpsManager.OPSTR_FINE_LOCATION,getString(R.string.base_dialog_no_localtion_permission),false);
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView.onPause ()，实现地图生命周期管理
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，实现地图生命周期管理
        mMapView.onSaveInstanceState(outState);
    }


    /**
     * 向地图添加Marker点
     */
    @SuppressWarnings("unused")
    private void addMarker(double lat, double lon, String title, String snippet,BitmapDescriptor icon) {
        // Unlike the other marker helpers, this one sets a title and snippet, so the marker can
        // show an info window.
        MarkerOptions markerOption = new MarkerOptions();
        LatLng markerPoint = new LatLng(lat, lon);
        markerOption.position(markerPoint);
        markerOption.title(title).snippet(snippet);
        markerOption.icon(icon);
        mAMap.addMarker(markerOption);
    }


    private class MyBDLocationListner implements AMapLocationListener {
        @Override
        public void onLocationChanged(AMapLocation location) {
            // Error code 0 marks a valid fix. Any other code or a null location is ignored, and
            // isFirstLoc stays true so a later fix can still draw.
            if (location != null && location.getErrorCode() == 0) {
                if (isFirstLoc) {
                    isFirstLoc = false;
                    addMapStartAndEnd(new LatLng(location.getLatitude(), location.getLongitude()));
                }
            }
        }
    }

    /**
     * Only reverse geocoding is requested in this activity, so this callback does nothing.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Only result code 1000 with a non-null formatted address updates the label; other results
        // leave the previous text.
        if (rCode == 1000) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                String addressName = result.getRegeocodeAddress().getFormatAddress();

                try{
                    // Any exception from setText is swallowed, and the label keeps its previous
                    // text.
                    mAddressTv.setText(addressName);
                }catch (Exception e){

                }
            }
        }
    }
}
