package com.velnevik.icolleague2.cmp.message.view;

import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;

/**
 * Called by an own-message row when the user taps its failure icon and confirms sending it again.
 */
public interface ResendListener {

	void onResend(MessageUiVo messageUiVo);
}
