/*
 * Share-to screen whose behavior comes from BaseShareActivity; it only supplies a new Intent that
 * targets ChatShareFileActivity.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.content.Intent;
import android.os.Bundle;

import com.velnevik.icolleague2.base.BaseShareActivity;

/**
 * 分享到xxx界面
 * 
 *
 */
public class ChatShareToActivity extends BaseShareActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected Intent getShareIntent() {
		Intent intent = new Intent(this, ChatShareFileActivity.class);
		return intent;
	}


}
