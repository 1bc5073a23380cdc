package com.velnevik.icolleague2.utils.net;

import okhttp3.Response;

/**
 * Result of NetWork.sendSSORequest: success gets the body and the response whose header
 * auth_token holds the new session.
 */
public interface SsoCallback {

    void success(String responseString, Response response, Object... args);

    void fail();
}
