/*
 * Shows a two-button dialog-style screen: cancel closes it, and confirm opens the app's web view
 * action on a password-reset page and then closes. The reset address switches to a test
 * environment when the configured IM host equals one fixed address. Both buttons close through
 * onBackPressed, so every close uses the same exit animation.
 */
package com.velnevik.icolleague2.icinit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.icinit.R;
import com.velnevik.icolleague2.util.ICViewUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;

public class ArlterDialogActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the value is already in place while the base class sets up.
		showStyle = false;
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.popwindow_layout);
		ICViewUtil.transparencyBar(this);
		ICViewUtil.setStatusBarLightMode(this);

		this.findViewById(R.id.arlter_cancle).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ArlterDialogActivity.this.onBackPressed();
			}
		});

		this.findViewById(R.id.arlter_sure).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = "https://account.example/bsp/forget/resetWeakPsd?channelCode=BSOL";
				if (TextUtils.equals(ConfigUtil.getInst().getImHost(), "10.60.26.2")) {
					url = "http://uat-account.example/bsp/forget/resetWeakPsd?channelCode=BSOL";
				}
				Intent intentJump = new Intent();
				// The web view screen is found through an implicit action named after the package;
				// the extras turn off local content and zoom.
				intentJump.setAction(getPackageName() + ".action.XHBWEBVIEW_ACTION");
				intentJump.putExtra("isShowLocal", false);
				intentJump.putExtra("isSupportZoom", false);
				intentJump.putExtra("url", url);
				intentJump.putExtra("title", "重置密码");
				ArlterDialogActivity.this.startActivity(intentJump);
				ArlterDialogActivity.this.onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		finish();
		// Called after finish so the given animations apply to this close.
		overridePendingTransition(R.anim.welcome_come_in, R.anim.welcome_come_out);
	}
}
