/*
 * Receives an AppProxy initialization outcome: success, or failure with code and message.
 */
package com.velnevik.icolleague2.browserplugin.proxy;

public interface AppProxyInitCallback {
    void onSuccess();
    void onFailure(int result, String message);
}
