/*
 * Singleton registry of views that show when the network is down. notifyObservers hides or shows
 * every registered view together. Each view, when first added, gets a click listener that opens
 * the system settings screen. Views stay referenced until removeObserver or clear is called.
 */
package com.velnevik.icolleague2.utils.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.velnevik.icolleague2.utils.log.LogUtil;

import java.util.Vector;

/**
 * 网络端连接提示监听 单例模式获取实例
 */
public class NetSubject{
	
	private Vector<View> viewVector;
	
	private NetSubject(){
		viewVector = new Vector<View>();
	}
	
	private static NetSubject instance;
	
	public synchronized static NetSubject getInstance(){
		if(instance == null){
			instance = new NetSubject();
		}
		return instance;
	}
	
	
	/**
	 * 添加观察者
	 * @param view
	 */
	public void addObserver(final View view) {
		// Duplicates are ignored, so the click listener is set only on the first add.
		if(!viewVector.contains(view)) {
			viewVector.add(view);
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					NetSubject.this.showNetworkSetting(view.getContext());
				}
			});
			
		}
	}
	
	/**
	 * 移除观察者
	 * @param view
	 */
	public void removeObserver(View view) {
		if(viewVector.contains(view)) {
			// Removal does not unset the click listener, so a removed view still opens settings
			// when tapped.
			viewVector.remove(view);
		}
	}
	
	/**
	 * 清除数据
	 */
	public void clear(){
		if(viewVector != null){
			viewVector.clear();
		}
	}
	
	/**
	 * 
	 * @param flag true 联网（隐藏提示）， false 断网（显示提示）
	 */
	public void notifyObservers(boolean flag){
		try{
			// Null entries are skipped; true hides every view and false shows them.
			for (View view : viewVector) {
				if(view != null){
					if(flag) {
						view.setVisibility(View.GONE);
					}else{
						view.setVisibility(View.VISIBLE);
					}
				}
			}
			// The view count is logged only when the network goes down.
			if (!flag) {
				LogUtil.getInstance().infoLog(
						"NetSubject viewVector = " + (viewVector == null ? viewVector : viewVector.size()));
			}
		}catch(Exception e ){
			e.printStackTrace();
		}
	}
	
	//打开系统设置页面
	@SuppressLint("NewApi")
	public void showNetworkSetting(Context context){
		Intent i = null;
		// API levels above 10 open the general settings screen; level 10 and below open wireless
		// settings.
		if(Build.VERSION.SDK_INT > 10){
			i = new Intent(Settings.ACTION_SETTINGS);
		}else {
			i = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		}
		// The new-task flag lets startActivity run from a context that is not an Activity.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
}
