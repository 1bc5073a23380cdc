package com.velnevik.icolleague2;

/**
 * 描述：聊天文字中spannstring的点击事件回调，与BaseSpanClick是同一回调
 */
public interface WCSpanClick extends BaseSpanClick {
}
