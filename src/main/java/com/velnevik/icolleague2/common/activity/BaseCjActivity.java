/*
 * Base activity that closes itself when the network drops: onCreate registers one listener on the
 * XhbNetCheckReceiver singleton and onDestroy removes that same instance, so subclasses get this
 * behavior just by extending it.
 */
package com.velnevik.icolleague2.common.activity;

import android.os.Bundle;
import android.util.Log;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.util.XhbNetCheckReceiver;

public class BaseCjActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReceiver();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver();
	}
	
	private XhbNetCheckReceiver.OnNetWorkChange home_onChange=new XhbNetCheckReceiver.OnNetWorkChange(){
        @Override
        public void onChange(int wifi, int mobile, int none, int oldStatus, int newStatus) {
            Log.e("XhbHallFragment", "大厅页面网络状况应该刷新提示");
        	
            // 网络断开时关闭页面
            if(newStatus == none){
            	finish();
            }
        }
    };
	
    private void registerReceiver(){
    	XhbNetCheckReceiver.getInstance().setOnNetWorkChange(home_onChange);
    }
    
    private void unregisterReceiver(){
    	XhbNetCheckReceiver.getInstance().delOnNetWorkChange(home_onChange);
    }
}
