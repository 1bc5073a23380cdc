/*
 * Static helpers that hide or show the on-screen keyboard through the system InputMethodManager,
 * doing nothing when the context or view is null.
 */
package com.velnevik.icolleague2.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘帮助类
 */
public class SoftInputUtil {
    /**
     * 隐藏软键盘
     */
    @SuppressLint("NewApi")
    public static void hideSoftInputMode(Context context, View view){
        if(view==null||context==null){
            return;
        }

        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding goes through the view's window token, so the view must be attached to a window
        // for this to act.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 显示软键盘
     */
    @SuppressLint("NewApi")
    public static void showSoftInputMode(Context context, View view){
        if(context==null||view==null){
            return;
        }
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // SHOW_FORCED asks for the keyboard even where it would not otherwise be shown.
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }
}
