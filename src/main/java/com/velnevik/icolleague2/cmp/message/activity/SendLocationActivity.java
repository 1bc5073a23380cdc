/*
 * Finds the device's position once with the AMap location client, fills a one-row list with it,
 * centers the map with a pin there, and then asks reverse geocoding for an address to show in that
 * row. mDatas and mPoints are parallel lists that must change together: a row tap marks one row as
 * chosen and moves the pin to its point, and the send button returns the first chosen row's point.
 * The MapView receives the activity's lifecycle calls, which it needs to draw and release the map.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.message.adapter.LocationAdapter;
import com.velnevik.icolleague2.cmp.message.util.AddressSearchTextEntity;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.DialogUtil;

import java.util.ArrayList;

/**
 * Picks a location to send in a chat: the map locates the user once, marks the spot and lists its
 * address; the chosen row's point goes back as double extras "lat" and "lng" (result for
 * MoreViewPagerManager's request 57) when the user taps send.
 */
public class SendLocationActivity extends BaseActivity implements GeocodeSearch.OnGeocodeSearchListener {

	private TextView backTv;
	private TextView titleTv;
	private TextView sendTv;
	private MapView mMapView;
	private AMap mAMap;
	private ListView mListView;
	private LocationAdapter mAdapter;
	private ArrayList<AddressSearchTextEntity> mDatas = new ArrayList<>();
	/** The coordinates of each row of mDatas, in the same order. */
	private ArrayList<LatLng> mPoints = new ArrayList<>();
	private AMapLocationClient locationClient;
	private GeocodeSearch geocoderSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_location);
		backTv = (TextView) findViewById(R.id.header_bar_tv_back);
		titleTv = (TextView) findViewById(R.id.header_bar_tv_title);
		sendTv = (TextView) findViewById(R.id.header_bar_tv_more);
		mListView = (ListView) findViewById(R.id.location_lv);
		mMapView = (MapView) findViewById(R.id.mapView);
		// The map view gets the saved state here, matching onSaveInstanceState below, before
		// getMap is called.
		mMapView.onCreate(savedInstanceState);
		mAMap = mMapView.getMap();

		titleTv.setText(R.string.base_label_location);
		backTv.setVisibility(View.VISIBLE);
		backTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sendTv.setText(R.string.base_label_send);
		sendTv.setVisibility(View.VISIBLE);
		sendTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendChosen();
			}
		});

		mAdapter = new LocationAdapter(this, mDatas);
		mListView.setAdapter(mAdapter);
		// A tap marks exactly that row as chosen and clears the rest, so sendChosen finds one
		// choice; the pin then moves to mPoints at the same index, which relies on both lists
		// being in step.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				for (int i = 0; i < mDatas.size(); i++) {
					mDatas.get(i).isChoose = i == position;
				}
				mAdapter.notifyDataSetChanged();
				showPoint(mPoints.get(position));
			}
		});

		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		initLocation();
	}

	private void initLocation() {
		locationClient = new AMapLocationClient(getApplicationContext());
		AMapLocationClientOption option = new AMapLocationClientOption();
		// High-accuracy mode with address data and a single fix, so the listener runs once per
		// start instead of tracking movement.
		option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		option.setNeedAddress(true);
		option.setOnceLocation(true);
		locationClient.setLocationOption(option);
		locationClient.setLocationListener(new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation location) {
				// Error code 0 is the success case; any other result, or a null location, shows
				// the no-permission toast and leaves the list empty, so send does nothing.
				if (location != null && location.getErrorCode() == 0) {
					LatLonPoint point = new LatLonPoint(location.getLatitude(), location.getLongitude());
					LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
					// Both lists are cleared and refilled together to keep their indexes aligned;
					// the new row starts chosen so send works at once.
					mDatas.clear();
					mPoints.clear();
					mDatas.add(new AddressSearchTextEntity(getString(R.string.base_label_location), "", true, point));
					mPoints.add(latLng);
					mAdapter.notifyDataSetChanged();
					showPoint(latLng);
					// Reverse geocoding within 200 meters, with coordinate type "autonavi"; the
					// answer arrives in onRegeocodeSearched and only changes the row's text.
					geocoderSearch.getFromLocationAsyn(new RegeocodeQuery(point, 200, "autonavi"));
				} else {
					DialogUtil.showToast(SendLocationActivity.this, getString(R.string.base_dialog_no_localtion_permission));
				}
			}
		});
		locationClient.startLocation();
	}

	/**
	 * Clears every marker first so only one pin is on the map, then centers at zoom 17 and adds
	 * the pin image at the point.
	 */
	private void showPoint(LatLng latLng) {
		mAMap.clear();
		mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
		mAMap.addMarker(new MarkerOptions()
				.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.img_mappin)))
				.position(latLng));
	}

	/**
	 * Sends the first row marked as chosen; if no row is chosen, e.g. before a location arrives,
	 * the tap does nothing and the screen stays open.
	 */
	private void sendChosen() {
		for (int i = 0; i < mDatas.size(); i++) {
			if (mDatas.get(i).isChoose) {
				Intent data = new Intent();
				data.putExtra("lat", mPoints.get(i).latitude);
				data.putExtra("lng", mPoints.get(i).longitude);
				setResult(RESULT_OK, data);
				finish();
				return;
			}
		}
	}

	/**
	 * Only result code 1000 with a formatted address is applied, and only to row 0, the located
	 * point; the isEmpty check guards that index.
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		if (rCode == 1000 && result != null && result.getRegeocodeAddress() != null
				&& result.getRegeocodeAddress().getFormatAddress() != null && !mDatas.isEmpty()) {
			mDatas.get(0).snippet = result.getRegeocodeAddress().getFormatAddress();
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Forward geocoding is not used here; the listener interface requires the method.
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	/**
	 * The one-shot location client is released and cleared before the map view is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (locationClient != null) {
			locationClient.onDestroy();
			locationClient = null;
		}
		mMapView.onDestroy();
	}
}
