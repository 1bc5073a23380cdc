package com.velnevik.icolleague2.utils.net;

import okhttp3.Response;

/**
 * Result of a request sent through NetWork. Both methods run on the OkHttp thread.
 * args are the caller's own arguments; for downloads NetWork passes
 * {code, InputStream, length, callerArgs[]} instead.
 */
public interface NetWorkCallback {

    void success(String responseString, Response response, Object... args);

    void fail(int code, String message, Object... args);
}
