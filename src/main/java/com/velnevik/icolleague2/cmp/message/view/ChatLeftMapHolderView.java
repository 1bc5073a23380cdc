/*
 * Binds a received location message by reading "lat" and "lng" from the message JSON and showing a
 * static map thumbnail from the AMap web API. A tap opens GaoDeMapOverlyActivity with the same
 * coordinates, and a long press opens the "location" quick-action bar. The web API key comes from
 * the app manifest metadata, and the request carries an MD5 digest over its parameters.
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.message.activity.GaoDeMapOverlyActivity;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.MD5Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class ChatLeftMapHolderView extends ChatLeftBaseHolderView {

	TextView addressTv;
	ImageView mapView;

	DisplayImageOptions options1;

	public ChatLeftMapHolderView(Context context, View itemView) {
		super(context, itemView);
		addressTv = (TextView) itemView.findViewById(R.id.address_tv);
		mapView = (ImageView) itemView.findViewById(R.id.mapView);
		// The map thumbnail serves as the placeholder both while loading and when a load fails.
		options1 = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.img_mapthumbnail).showImageOnLoading(R.drawable.img_mapthumbnail)
				.cacheInMemory(true).cacheOnDisk(true).build();

	}

	@Override
	public void refresh() {
		super.refresh();
		if (mMessageUiVo != null) {
			try {
				String content = mMessageUiVo.getContent();
				JSONObject jsonObject = new JSONObject(content);
				final String lat = jsonObject.getString("lat");
				final String lng = jsonObject.getString("lng");
				// Stays null if the package lookup fails; a manifest without metadata throws a
				// NullPointerException, which the outer catch handles.
				String url = null;
				try {
					final ApplicationInfo appi = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
					final String key = appi.metaData.getString("com.amap.api.v2.WebApiKey");

					// The digest input is exactly the parameter string of the URL below, longitude
					// first and then latitude, followed by the key, so both strings must change
					// together.
					String sig = MD5Util.MD5("location=" + lng + "," + lat + "&scale=2&size=300*150&markers=mid,,A:" + lng + "," + lat + "&zoom=12&key=" + key);
					url = "http://restapi.amap.com/v3/staticmap?location=" + lng + "," + lat + "&scale=2&size=300*150&markers=mid,,A:" + lng + "," + lat + "&zoom=12&key="
							+ key + "&sin=" + sig;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				ImageLoader.getInstance().displayImage(url, mapView, options1);
				contentLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, GaoDeMapOverlyActivity.class);
						// The coordinates are passed on as the strings read from the JSON, not as
						// parsed numbers.
						intent.putExtra("lat", lat);
						intent.putExtra("lng", lng);
						mContext.startActivity(intent);
					}
				});

				contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						showChildQuickActionBar(v, "location");
						return true;
					}
				});
			} catch (Exception e) {
				// A missing "lat" or "lng" ends here, before the image or any listener is set,
				// so the image and click listener from an earlier binding are cleared.
				e.printStackTrace();
				ImageLoader.getInstance().cancelDisplayTask(mapView);
				mapView.setImageResource(R.drawable.img_mapthumbnail);
				contentLayout.setOnClickListener(null);
			}
			// The address text is cleared on both the success and the failure path.
			addressTv.setText("");
		}
	}
}
