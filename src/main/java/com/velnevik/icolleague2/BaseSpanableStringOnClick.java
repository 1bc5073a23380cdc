/*
 * Clickable text span that passes a tap to BaseSpanClick with the text and object it was built
 * with, drawn in the link colour with no underline. It uses the view's tag to tell a click from a
 * long press: a tag of "textOnLongClick" makes the next click clear the tag and do nothing, while
 * any other tag is replaced by "clickType" and the listener is called.
 */
package com.velnevik.icolleague2;

import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 描述：spanablestring的点击事件
 */
public class BaseSpanableStringOnClick extends ClickableSpan implements
		View.OnClickListener, View.OnLongClickListener {

	private final BaseSpanClick mListener;

	private String text;

	private Object object;

	/**
	 * 构造函数
	 * @param text
	 * @param object
	 * @param listener
	 */
	public BaseSpanableStringOnClick(String text, Object object,
			BaseSpanClick listener) {
		mListener = listener;
		this.text = text;
		this.object = object;
	}

	@Override
	public void onClick(View v) {
		// 增加了长按事件不应该触发单击事件,如果只设置这一个setOnLongClickListener，
		// 当触发了单击事件时，setOnLongClickListener也响应了,所以,只能在长按事件内部,
		// 判断一下，如果发生了长按，就不触发单击事件
		String click_type = "";
		try {
			// A tag that is not a String throws ClassCastException here; it is caught, click_type
			// stays "", and the tap counts as a normal click.
			click_type = (String) v.getTag();
		} catch (Exception e) {
		}
		// Example: tag "textOnLongClick" means no callback and the tag is reset to null, so only
		// one click is swallowed.
		if (TextUtils.equals("textOnLongClick", click_type)) {
			v.setTag(null);
		} else {
			v.setTag("clickType");
			if (mListener != null) {
				mListener.spannableStringClick(text, object);
			}
		}
	}

	// 设置未点击时字体颜色
	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(ds.linkColor);
		// 默认会有下划线,此处去掉
		ds.setUnderlineText(false);
	}

	@Override
	public boolean onLongClick(View v) {
		// Returns true so the long press is consumed; it sets no tag here.
		return true;
	}
	
}
