package com.velnevik.icolleague2.utils.net;

import okhttp3.Request;

/**
 * A request that NetWork sends: it builds the OkHttp request and takes extra headers
 * (session, token, cookie) before it is sent.
 */
public interface NetWorkRequest {

    Request getRequest();

    void addHeader(String name, String value);
}
