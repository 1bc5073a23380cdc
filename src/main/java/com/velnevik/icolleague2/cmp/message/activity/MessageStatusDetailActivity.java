/*
 * Loads the read and unread receivers of one message with a single HTTP request and shows them in
 * one list that switches between the two. onCreate binds the views, picks the first tab from the
 * intent, draws the empty lists, then calls getData; success, on the UI thread, swaps in the
 * server's lists and calls refreshList again. The showRead flag and the two list fields are shared
 * state: StatusAdapter reads them on each call through current(), so changing either and calling
 * refreshList is all a redraw needs. A failed request only closes the progress dialog and shows a
 * toast.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.message.service.util.TimeUtil;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.message.httpservice.request.GetMessageStatusDetail;
import com.velnevik.icolleague2.message.httpservice.response.MessageStatusDetailResponse;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * Who has read one of the user's own messages and who has not (extras "msgId" and "type", "read"
 * or "unread", the tab shown first). The two lists come from the server's message status.
 */
public class MessageStatusDetailActivity extends BaseActivity implements NetWorkCallback {

	private TextView backTv;
	private TextView titleTv;
	private RadioGroup radioGroup;
	private RadioButton readRbtn;
	private RadioButton unreadRbtn;
	private ListView listView;
	private TextView emptyTv;
	private StatusAdapter adapter;
	/**
	 * Both lists start empty so the adapter and the tab counts work before the reply arrives;
	 * success replaces these instances rather than filling them.
	 */
	private List<MessageStatusDetailResponse.MessageStatusBean> readList = new ArrayList<>();
	private List<MessageStatusDetailResponse.MessageStatusBean> unreadList = new ArrayList<>();
	/**
	 * Which list the adapter shows; true for the read tab.
	 */
	private boolean showRead;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_status_detail);
		backTv = (TextView) findViewById(R.id.header_bar_tv_back);
		titleTv = (TextView) findViewById(R.id.header_bar_tv_title);
		radioGroup = (RadioGroup) findViewById(R.id.message_state_radio_group);
		readRbtn = (RadioButton) findViewById(R.id.message_state_read_rbtn);
		unreadRbtn = (RadioButton) findViewById(R.id.message_state_unread_rbtn);
		listView = (ListView) findViewById(R.id.message_state_lv);
		emptyTv = (TextView) findViewById(R.id.message_state_empty_tv);

		titleTv.setText(R.string.message_title_message_state);
		backTv.setVisibility(View.VISIBLE);
		backTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new StatusAdapter();
		listView.setAdapter(adapter);
		// Any type other than "read", including a missing extra, opens on the unread tab.
		showRead = "read".equals(getIntent().getStringExtra("type"));
		(showRead ? readRbtn : unreadRbtn).setChecked(true);
		// The listener is attached after the initial setChecked, so that first check does not call
		// it; the refreshList call below draws the first state instead.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				showRead = checkedId == R.id.message_state_read_rbtn;
				refreshList();
			}
		});
		// Draws the tab labels with zero counts and the empty text before the request, so the
		// screen shows something while loading or when offline.
		refreshList();
		getData(getIntent().getStringExtra("msgId"));
	}

	/**
	 * Offline, no request is sent and no dialog is shown, so both lists stay empty.
	 */
	private void getData(String msgId) {
		if (NetWorkUtil.isNetworkConnected(this)) {
			DialogUtil.getInstance().showProgressDialog(this);
			NetWork.getInstance().sendRequest(new GetMessageStatusDetail(msgId), this);
		} else {
			DialogUtil.showToast(this, getString(R.string.base_toast_check_network));
		}
	}

	/**
	 * Each tab label carries the size of its list, e.g. 3 readers and 5 others give "(3)" and
	 * "(5)" after the labels; the empty text follows only the list currently shown.
	 */
	private void refreshList() {
		readRbtn.setText(getString(R.string.message_label_message_state_read) + "(" + readList.size() + ")");
		unreadRbtn.setText(getString(R.string.message_label_message_state_unread) + "(" + unreadList.size() + ")");
		adapter.notifyDataSetChanged();
		emptyTv.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * The reply is handled inside runOnUiThread because it touches the dialog, the toasts and the
	 * list.
	 */
	@Override
	public void success(final String responseString, Response response, Object... args) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogUtil.getInstance().cancelProgressDialog();
				try {
					MessageStatusDetailResponse bean = new Gson().fromJson(responseString, MessageStatusDetailResponse.class);
					// Only a parsed body with code "1000" and a data object is taken; any other
					// code shows the request-failed toast and keeps the previous lists.
					if (bean != null && "1000".equals(bean.code) && bean.data != null) {
						// A missing read or unread array becomes an empty list, so its tab shows a
						// count of 0.
						readList = bean.data.read != null ? bean.data.read : new ArrayList<MessageStatusDetailResponse.MessageStatusBean>();
						unreadList = bean.data.unread != null ? bean.data.unread : new ArrayList<MessageStatusDetailResponse.MessageStatusBean>();
						refreshList();
					} else {
						DialogUtil.showToast(MessageStatusDetailActivity.this, getString(R.string.base_toast_request_fail));
					}
				} catch (Exception e) {
					e.printStackTrace();
					DialogUtil.showToast(MessageStatusDetailActivity.this, getString(R.string.base_toast_data_exception));
				}
			}
		});
	}

	@Override
	public void fail(int code, final String message, Object... args) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogUtil.getInstance().cancelProgressDialog();
				DialogUtil.showToast(MessageStatusDetailActivity.this, getString(R.string.base_toast_request_fail));
			}
		});
	}

	/**
	 * Holds no rows of its own; every call reads the activity's fields.
	 */
	private class StatusAdapter extends BaseAdapter {
		private final DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.base_default_header_img).showImageOnFail(R.drawable.base_default_header_img)
				.cacheInMemory(true).cacheOnDisk(true).build();

		/**
		 * Chooses the list by showRead at call time; getCount and getItem agree because both go
		 * through here.
		 */
		private List<MessageStatusDetailResponse.MessageStatusBean> current() {
			return showRead ? readList : unreadList;
		}

		@Override
		public int getCount() {
			return current().size();
		}

		@Override
		public MessageStatusDetailResponse.MessageStatusBean getItem(int position) {
			return current().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when given one; the child views are looked up again on each
			// bind since no holder is kept.
			if (convertView == null) {
				convertView = LayoutInflater.from(MessageStatusDetailActivity.this)
						.inflate(R.layout.message_status_detail_item, parent, false);
			}
			MessageStatusDetailResponse.MessageStatusBean item = getItem(position);
			RoundedImageView headIv = (RoundedImageView) convertView.findViewById(R.id.message_state_head_iv);
			TextView nameTv = (TextView) convertView.findViewById(R.id.message_state_name_tv);
			TextView timeTv = (TextView) convertView.findViewById(R.id.message_state_time_tv);
			nameTv.setText(item.userName);
			// The time column is filled only on the read tab and only for a positive receiveTime;
			// unread rows and a zero time show an empty string.
			timeTv.setText(showRead && item.receiveTime > 0 ? TimeUtil.getChatTime(item.receiveTime) : "");
			// The avatar URL is built from the user id; the default head picture shows while
			// loading and on failure.
			ImageLoader.getInstance().displayImage(ConfigUtil.getInst().getDownloadContactHeadUrl(item.userId), headIv, options);
			return convertView;
		}
	}
}
