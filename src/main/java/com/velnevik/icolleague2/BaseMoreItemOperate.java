package com.velnevik.icolleague2;

/**
 * Marker for the handler of the browser "more" menu items (BaseMoreMenuPopuwindow).
 */
public interface BaseMoreItemOperate {
}
