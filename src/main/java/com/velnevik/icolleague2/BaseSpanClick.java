package com.velnevik.icolleague2;

/**
 * 描述：spannstring的点击事件回调
 */
public interface BaseSpanClick {
	/**
	 * 当点击spannableString时触发
	 * @param text spannableString绑定的文字
	 * @param object spannableString绑定的对象
	 */
	public void spannableStringClick(String text, Object object);
}
