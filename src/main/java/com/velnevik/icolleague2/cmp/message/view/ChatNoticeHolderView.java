/*
 * Fills the gray notice bar in a chat with a system hint. Unlike the other holders it does not
 * extend ChatLeftBaseHolderView, and each refresh gets the message passed in directly. The content
 * is parsed as a MessageIndicationBean and its display text is shown; if parsing gives nothing,
 * the raw content is shown instead.
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velnevik.icolleague2.cmp.message.service.bean.MessageIndicationBean;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.message.R;

/**
 * 描述 UI 灰色提示条文字
 *
 */
public class ChatNoticeHolderView {

	MessageUiVo mMessageUiVo;
	TextView notifyTv;

	public ChatNoticeHolderView(View view) {

		notifyTv = (TextView) view.findViewById(R.id.graybar);
	}

	/**
	 * 更新UI
	 */
	public void refresh(MessageUiVo mMessageUiVo) {
		this.mMessageUiVo = mMessageUiVo;
		if (this.mMessageUiVo != null) {
			String content = mMessageUiVo.getContent();
			try {
				MessageIndicationBean bean = getMessageIndicationBean(content);
				// A null bean means the content was empty or Gson could not parse it; in both
				// cases the raw content is shown.
				if (bean != null) {
					notifyTv.setText(bean.getDisp());
				} else {
					notifyTv.setText(content);
				}
			} catch (Exception e) {
				e.printStackTrace();
				notifyTv.setText(content);
			}
		} else {
			// A null message clears the bar, so a recycled view keeps no earlier text.
			notifyTv.setText("");
		}
	}

	/**
	 * 消息扩展 content
	 * 
	 * @param content
	 *            - json
	 * @return 解析结果，为空或解析失败时返回 null
	 */
	private MessageIndicationBean getMessageIndicationBean(String content) {
		if (TextUtils.isEmpty(content)) {
			return null;
		} else {
			try {
				Gson gson = new Gson();
				// Any Gson exception gives null rather than reaching the caller.
				MessageIndicationBean bean = gson.fromJson(content, MessageIndicationBean.class);
				return bean;
			} catch (Exception e) {
				return null;
			}
		}
	}
}
