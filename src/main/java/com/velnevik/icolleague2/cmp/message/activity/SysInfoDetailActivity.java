/*
 * Decodes the notice carried in the intent, shows its text, and lets the user answer it over the
 * IM connection. Pressing accept or refuse checks the notice id and the network, opens a progress
 * dialog and sends an interactive request; the reply comes back through MessageSubject, which
 * calls receive. The observer is added in onCreate and removed in onDestroy, so replies reach this
 * screen only while it exists.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.message.service.IMessageObserver;
import com.velnevik.icolleague2.cmp.message.service.bean.MessageIndicationBean;
import com.velnevik.icolleague2.cmp.message.service.core.MessageSubject;
import com.velnevik.icolleague2.cmp.message.service.core.NetWork;
import com.velnevik.icolleague2.cmp.message.service.request.InterActiveRequestTool;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;

/**
 * An unanswered invitation, group transfer or join application from the system notices (extra
 * "MessageUiVo"), with its text and buttons to accept or refuse it. The answer goes to the IM
 * server; its reply is shown, and on success the screen closes (the notice list then shows the new
 * state when the server's indication arrives).
 */
public class SysInfoDetailActivity extends BaseActivity implements IMessageObserver {

	private TextView headerBarLeftTv;
	private TextView headerBarTvTitle;
	private TextView contentTv;
	private Button acceptBtn;
	private Button refuseBtn;
	/**
	 * The notice parsed from the intent's JSON content; stays null when the extra is missing, its
	 * content is empty or it is not valid JSON.
	 */
	private MessageIndicationBean messageIndicationBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sys_info_detail);
		headerBarLeftTv = (TextView) findViewById(R.id.header_bar_tv_back);
		headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
		contentTv = (TextView) findViewById(R.id.sysmsg_detail_tv);
		acceptBtn = (Button) findViewById(R.id.sysmsg_accept_btn);
		refuseBtn = (Button) findViewById(R.id.sysmsg_refuse_btn);
		initData();
		MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.InterActive_Response);
	}

	private void initData() {
		headerBarTvTitle.setText(R.string.message_title_sys_notice);
		headerBarLeftTv.setVisibility(View.VISIBLE);
		headerBarLeftTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		MessageUiVo messageUiVo = (MessageUiVo) getIntent().getSerializableExtra("MessageUiVo");
		if (messageUiVo != null && !TextUtils.isEmpty(messageUiVo.getContent())) {
			// A parse failure is only printed; the screen still opens with no text, and answering
			// then shows the data-exception toast.
			try {
				messageIndicationBean = new Gson().fromJson(messageUiVo.getContent(), MessageIndicationBean.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (messageIndicationBean != null) {
			contentTv.setText(messageIndicationBean.getDisp());
		}
		acceptBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answer(IcolleagueProtocol.MessageRecord.MessageStatus.Accept);
			}
		});
		refuseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answer(IcolleagueProtocol.MessageRecord.MessageStatus.Refuse);
			}
		});
	}

	/**
	 * Needs a parsed notice with an id; both buttons share this path and differ only in the status
	 * sent.
	 */
	private void answer(IcolleagueProtocol.MessageRecord.MessageStatus status) {
		if (messageIndicationBean == null || TextUtils.isEmpty(messageIndicationBean.getId())) {
			DialogUtil.showToast(this, getString(R.string.base_toast_data_exception));
			return;
		}
		if (!NetWorkUtil.isNetworkConnected(this)) {
			DialogUtil.showToast(this, getString(R.string.base_toast_check_network));
			return;
		}
		DialogUtil.getInstance().showProgressDialog(this);
		// The reply is not awaited here; receive closes the progress dialog when it arrives.
		NetWork.getInstance().sendMessage(InterActiveRequestTool.buildRequestMessage(messageIndicationBean.getId(), status));
	}

	@Override
	public void receive(final IcolleagueProtocol.Message message) {
		// The type is checked again because the callback comes from the shared MessageSubject.
		if (message.getType() != IcolleagueProtocol.MSG.InterActive_Response) {
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogUtil.getInstance().cancelProgressDialog();
				IcolleagueProtocol.Response response = message.getResponse();
				// Success shows the server's info text, or a default when it is empty, and closes
				// the screen; failure shows a toast and keeps the screen open for another try.
				if (response.getResultFlag()) {
					String info = response.getInterActive().getInfo();
					DialogUtil.showToast(SysInfoDetailActivity.this,
							TextUtils.isEmpty(info) ? getString(R.string.message_toast_set_success) : info);
					finish();
				} else {
					DialogUtil.showToast(SysInfoDetailActivity.this, getString(R.string.base_toast_request_fail));
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The observer is removed before super.onDestroy so later replies are not delivered to
		// this screen.
		MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.InterActive_Response);
		super.onDestroy();
	}
}
