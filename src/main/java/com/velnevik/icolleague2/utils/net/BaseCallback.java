package com.velnevik.icolleague2.utils.net;

import okhttp3.Response;

/**
 * Plain result callback (HttpUrlConnectDownload passes the saved file path as responseString).
 */
public interface BaseCallback {

    void success(String responseString, Response response, Object... args);

    void fail();
}
