/*
 * Shows a location message sent by the local user as a static map thumbnail, and opens
 * GaoDeMapOverlyActivity with the same coordinates on tap. refresh reads lat and lng as strings
 * from the message JSON, builds a signed static map request with a web key from the app's manifest
 * meta-data, and loads it with one placeholder for both loading and failure.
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

public class ChatRightMapHolderView extends ChatRightBaseHolderView {
	
	TextView addressTv;
	ImageView mapView;
	DisplayImageOptions options1;
	
	public ChatRightMapHolderView(Context context, View view) {
		super(context, view);
		addressTv = (TextView) view.findViewById(R.id.address_tv);
		mapView = (ImageView) view.findViewById(R.id.mapView);
		options1 = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.img_mapthumbnail).showImageOnLoading(
						R.drawable.img_mapthumbnail).cacheInMemory(true).cacheOnDisk(
						true).build();
	}
	
	@Override
	public void refresh() {
		super.refresh();
		if (mMessageUiVo != null) {
			try {
				JSONObject jsonObject = new JSONObject(mMessageUiVo.getContent());
				String imgUrl = null;
				// getString throws if "lat" or "lng" is missing. The outer catch then skips all
				// listener setup and clears the image and click listener of an earlier binding.
				final String lat = jsonObject.getString("lat");
				final String lng = jsonObject.getString("lng");
				try {
					ApplicationInfo appi = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
					        PackageManager.GET_META_DATA); 
					// If the manifest has no meta-data, metaData is null and the resulting
					// exception goes to the outer catch.
					String key = appi.metaData.getString("com.amap.api.v2.WebApiKey");
					// The signature is the MD5 of exactly the query sent before &sin=, in the same
					// order, so any parameter change must be made in both strings.
					String sig = MD5Util.MD5("location=" + lng +","+ lat +"&scale=2&size=300*150&markers=mid,,A:"+ lng +"," + lat +"&zoom=12&key=" + key);
					imgUrl = "http://restapi.amap.com/v3/staticmap?location=" + lng +","+ lat +"&scale=2&size=300*150&markers=mid,,A:"+ lng +"," + lat +"&zoom=12&key=" + key + "&sin=" + sig;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				// When the package lookup fails, imgUrl is still null and is passed to the loader
				// as is.
				ImageLoader.getInstance().displayImage(imgUrl, mapView, options1);
				contentLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,GaoDeMapOverlyActivity.class);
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
				e.printStackTrace();
				// Cancelling stops a load started by an earlier binding from replacing the
				// placeholder after this row is reused.
				ImageLoader.getInstance().cancelDisplayTask(mapView);
				mapView.setImageResource(R.drawable.img_mapthumbnail);
				contentLayout.setOnClickListener(null);
			}
			
			// The address text is always cleared; nothing here fills it.
			addressTv.setText("");
		}
	}
}
