package com.velnevik.icolleague2.cmp.message.view;

import android.widget.TextView;

import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;

/**
 * What a chat row asks of its adapter: browse the images and videos of the conversation, open or
 * download a file, and render a text message with its emotions, mentions and links.
 */
public interface ChatAdapterOperate {

	void browserImage(MessageUiVo vo);

	void adapterDownloadFile(MessageUiVo vo);

	void setTextMsg(MessageUiVo vo, TextView textView, boolean isMessageChateActivity);
}
