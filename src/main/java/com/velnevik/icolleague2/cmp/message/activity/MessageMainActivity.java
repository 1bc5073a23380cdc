package com.velnevik.icolleague2.cmp.message.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.message.fragment.MessageFragment;
import com.velnevik.icolleague2.message.R;

/**
 * The conversation list as a screen of its own, for when the main screen has no messages tab
 * (notifications, pushes, the "mine" page). It shows MessageFragment with a back button; extra
 * "title" replaces the default title.
 */
public class MessageMainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_main);
		if (savedInstanceState == null) {
			Bundle args = new Bundle();
			String title = getIntent().getStringExtra("title");
			args.putString("title", TextUtils.isEmpty(title) ? getString(R.string.message_title_main) : title);
			args.putBoolean("back", true);
			args.putBoolean("showWaterMark", true);
			MessageFragment fragment = new MessageFragment();
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(R.id.message_main_content, fragment).commit();
		}
	}
}
