package com.velnevik.icolleague2.utils;

/**
 * Back-key handler registered on an activity; returns true when it consumed the press.
 */
public interface OnBack {

    boolean onBackClick();
}
