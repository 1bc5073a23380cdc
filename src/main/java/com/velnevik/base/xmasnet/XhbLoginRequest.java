/*
 * Builds the login request for an OAuth password grant: the username and password are URL-encoded
 * into the query string of a POST to the configured domain. The Request.Builder is kept so callers
 * can add headers before getRequest builds it, and webCallBack is only stored for the caller.
 */
package com.velnevik.base.xmasnet;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.FormBody;
import okhttp3.Request;

public class XhbLoginRequest implements NetWorkRequest{

    private Request.Builder rqtBuilder;
    private Object webCallBack;

    public XhbLoginRequest(String userName, String pwd) {
        // The body is an empty form because the credentials travel in the query string and a POST
        // needs a body.
        FormBody.Builder builder = new FormBody.Builder();
        String url = ConfigUtil.getInst().getXmasDomain() + "xhb/bsp/oauth/token?username=" + encode(userName) + "&password=" + encode(pwd) +
                "&grant_type=password&scope=read&client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET";
        rqtBuilder = new Request.Builder().url(url).post(builder.build())
                .tag(this.getClass().getSimpleName());
    }

    // Query parameter values must be URL-encoded so special characters don't break the query
    private static String encode(String value) {
        try {
            // String.valueOf turns a null argument into the text "null" before it is encoded.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java guarantees UTF-8 support, so this unencoded fallback is not expected to run.
            return String.valueOf(value);
        }
    }

    @Override
    public Request getRequest() {
        // Each call builds a fresh Request from the current builder, so headers added later appear
        // only in requests built after them.
        return rqtBuilder.build();
    }

    @Override
    public void addHeader(String key, String value) {
        rqtBuilder.addHeader(key, value);
    }

    public void setWebCallBack(Object webCallBack) {
        this.webCallBack = webCallBack;
    }

    public Object getWebCallBack() {
        return webCallBack;
    }
}
