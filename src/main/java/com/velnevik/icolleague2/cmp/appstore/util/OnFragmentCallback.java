/*
 * Callback that passes an app code and tab name to its listener.
 */
package com.velnevik.icolleague2.cmp.appstore.util;

public interface OnFragmentCallback {
    void changeByAppcode(String appcode, String tabName);
}
