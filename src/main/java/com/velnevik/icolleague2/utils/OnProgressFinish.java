/*
 * Callback interface with one no-argument method, onFinish.
 */
package com.velnevik.icolleague2.utils;

public interface OnProgressFinish {
   void onFinish();
}
