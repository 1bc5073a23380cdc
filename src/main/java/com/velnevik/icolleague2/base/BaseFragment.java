/*
 * Base fragment for screens with a header bar. onCreate reads the "back" and "showWaterMark"
 * arguments. onActivityCreated then colors the header bar from the fragment's colors or the app's
 * cached defaults, running ParseXmlFile first when no background color is cached.
 * changeRefreshData can load colors from the arguments and restyle the navigation bar. Both
 * activity-start methods drop a repeat launch made within 300 ms.
 */
package com.velnevik.icolleague2.base;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollViewBanner;
import com.velnevik.icolleague2.FragmentCallback;
import com.velnevik.icolleague2.util.ICViewUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;

public class BaseFragment extends Fragment {
	
	protected boolean isShow = true;
	private FragmentActivity activity;
	protected boolean needSetBarColor=false;
	protected boolean hasBack = false;
    protected boolean showWaterMark = false;
    public boolean showStyle = true;
	protected ImageView mWatermarkIv;
    
    /**
     * Color strings go to Color.parseColor, for example "#3F51B5", and a value it cannot parse
     * throws IllegalArgumentException. An empty value falls back to the cached
     * "top-backgroud-color" or "top-text-color".
     */
    protected String topBgColor;
    protected String topTitleColor;
    protected FragmentCallback mFragmentCallback;

    protected boolean isCurrentFragment;
    
    
    public void setFragmentCallback(FragmentCallback fragmentCallback){
    	this.mFragmentCallback = fragmentCallback;
    }
    
    public void setIsCurrentFragment(boolean isCurrentFragment)
    {
    }
    
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		if(getArguments() != null){
            hasBack = getArguments().getBoolean("back");
            showWaterMark = getArguments().getBoolean("showWaterMark");
        }
	}

	/**
	 * Sets isShow true on each call. Nothing is read from the arguments unless "needSetBarColor"
	 * is true, and argument colors then win over cached ones. The navigation bar is restyled only
	 * while showStyle is true.
	 */
	public void changeRefreshData() {
		isShow = true;
		if (getArguments() != null) {
			needSetBarColor=getArguments().getBoolean("needSetBarColor");
			if (needSetBarColor) {
				topTitleColor = getArguments().getString("topTitleColor");
				topBgColor = getArguments().getString("topBgColor");
				if (TextUtils.isEmpty(topBgColor)) {
					topBgColor = CacheUtil.getInstance().getAppData(
							"top-backgroud-color");
				}
				if (TextUtils.isEmpty(topTitleColor)) {
					topTitleColor = CacheUtil.getInstance().getAppData(
							"top-text-color");
				}
                if (showStyle) {
                    ICViewUtil.setNavBarStyle(getActivity(), topBgColor);
                }
            }
		}
	}
    
	
	public void setReflushByScrollView(PullToRefreshScrollViewBanner scrollView)
	{
		
	}
	
	public void setShow(boolean isShow){
		this.isShow=isShow;
	}
    public void setXhbHallFragmentReflush()
    {
    	
    }
    public void changeRefreshData(String urlContent){
    	
    }
    
    
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// When no background color is cached yet, ParseXmlFile is run on the host activity before
		// the styling reads the cache.
		if (TextUtils.isEmpty(CacheUtil.getInstance().getAppData(
                "top-backgroud-color"))) {
            ParseXmlFile parseXmlFile = new ParseXmlFile();
            parseXmlFile.parseXml(activity);
        }
		initTopLayoutStyle(getView());
	}
	
	
	/**
	 * Each header view is looked up by id and skipped if the layout lacks it. This covers headers
	 * with any subset of the back, close, title and two more buttons. Colors filled in from the
	 * cache are kept in the fields for later calls.
	 */
	public void initTopLayoutStyle(View view){
        if (view != null) {
        	/******ActionBar样式设置*********/
        	View layout = view.findViewById(R.id.header_bar_root);
        	if (layout != null) {
        		 if (TextUtils.isEmpty(topBgColor)) {
                     topBgColor = CacheUtil.getInstance().getAppData("top-backgroud-color");
                 }
        		 if (!TextUtils.isEmpty(topBgColor)) {
                     layout.setBackgroundColor(Color.parseColor(topBgColor));
                 }
			}
        	if (TextUtils.isEmpty(topTitleColor)) {
        		topTitleColor = CacheUtil.getInstance().getAppData("top-text-color");
			}
            if (!TextUtils.isEmpty(topTitleColor)) {
                int textColor = Color.parseColor(topTitleColor);
            	TextView mBackTv = (TextView) view.findViewById(R.id.header_bar_tv_back);
                if (mBackTv != null) {
                    mBackTv.setTextColor(textColor);
                }
                TextView mCloseTv = (TextView) view.findViewById(R.id.header_bar_tv_close);
                if (mCloseTv != null) {
                    mCloseTv.setTextColor(textColor);
                }
                TextView mTitleTv = (TextView) view.findViewById(R.id.header_bar_tv_title);
                if (mTitleTv != null) {
                    mTitleTv.setTextColor(textColor);
                }
                TextView mMoreTv = (TextView) view.findViewById(R.id.header_bar_tv_more);
                if (mMoreTv != null) {
                    mMoreTv.setTextColor(textColor);
                }
                TextView mMoreTv2 = (TextView) view.findViewById(R.id.header_bar_tv_more2);
                if (mMoreTv2 != null) {
                    mMoreTv2.setTextColor(textColor);
                }
            }
        }
	}
	/**
	 * Times of the last allowed launch, kept separately so startActivity and
	 * startActivityForResult do not throttle each other. They start at 0, so the first call always
	 * passes.
	 */
	private long timeForResult=0;
	private long time=0;
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		if(intent!=null){
			// A launch passes if the intent sets "uncheckRepeat" or more than 300 ms have passed.
			// After a launch at t=1000, one at t=1200 (gap 200) is silently dropped and one at
			// t=1301 (gap 301) starts. A null intent is dropped too.
			if(intent.getBooleanExtra("uncheckRepeat", false) || System.currentTimeMillis()-timeForResult>300){
				timeForResult=System.currentTimeMillis();
				super.startActivityForResult(intent, requestCode);
			}
		}
	}

	@Override
	public void startActivity(Intent intent) {
		if(intent!=null){
			// Same rule as startActivityForResult, timed by its own field.
			if(intent.getBooleanExtra("uncheckRepeat", false) || System.currentTimeMillis()-time>300){
				time=System.currentTimeMillis();
				super.startActivity(intent);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
