/*
 * Sends the app's HTTP requests through the shared OkHttp client from ICHttpClient. Each result
 * goes both to an optional per-call NetWorkCallback and to NetWorkObserver listeners registered
 * for the request's class. The sendRequest overloads and sendRequestIC attach whichever cached
 * session, access token and JSESSIONID cookie values are non-empty, then pass the request to
 * sendRequest2. sendRequest2 enqueues the call, tracks it by URL in ICHttpClient and checks each
 * response for expired-session codes. A 4003 code with auto-login enabled starts xhbLogin, which
 * logs in again with the cached credentials and refreshes the cached JSESSIONID and profile data.
 * Separate paths handle SSO login, file downloads that hand back a raw InputStream, and Xmas
 * requests whose bodies may be decrypted.
 */
package com.velnevik.icolleague2.utils.net;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.velnevik.base.xmasnet.XhbLoginRequest;
import com.velnevik.base.xmasnet.XmasRequest;
import com.velnevik.bean.XhbLoginBean;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.ICHttpClient;
import com.velnevik.icolleague2.utils.JQEncrypt;
import com.velnevik.icolleague2.utils.initdata.ServerConfig;
import com.velnevik.icolleague2.utils.log.LogLevel;
import com.velnevik.icolleague2.utils.log.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class NetWork {

    /**
     * Local code passed to every fail callback for a transport-level IOException; it is never
     * taken from the HTTP status of a response.
     */
    public static final int ERROR_CODE_FAIL = 404;
    /**
     * When the JSON "code" field of a response equals this value, sendRequest2 starts the silent
     * re-login in xhbLogin if auto-login is on.
     */
    public static final int ERROR_CODE_SESSION_NOT_FOUND = 4003;
    /**
     * Server code that checkedICSessionTimeOut treats as an expired IC session; responses carrying
     * it reach observers but never the per-call callback.
     */
    public static final int ERROR_CODE_IC_SESSION_NOT_FOUND = 1011;
    /**
     * xhbLogin compares the login response's "code" text against this value's decimal form,
     * "1000".
     */
    public static final int SUCCESS_CODE_SUCCESS = 1000;
    public static final int ERROR_CODE_PARAM_ERROR = 1001;
    public static final int ERROR_CODE_NUKNOWN_ERROR = 1005;
    public static final int ERROR_CODE_DATA_NOT_FOUND = 1006;
    public static final int ERROR_CODE_NEWDATA_NOT_FOUND = 1007;
    public static final int ERROR_CODE_ACCOUNT_PWD_ERROR = 1010;
    public static final int ERROR_CODE_XMAS_TIMEOUT = 7001;
    public static final int ERROR_CODE_ACCOUNT_ERROR = 7002;
//发送验证码失败
    public static final int ERROR_CODE_CREATE_VERIFI_CODE_ERROR = 1100;
    //验证码不通过
    public static final int ERROR_CODE_VALIDATION_ERROR = 1101;

    public static final int ERROR_CODE_WC_MSG_NOT_EXIST = 6026;
    public static final int ERROR_CODE_WC_HAS_VERIFY = 6027;
    public static final int ERROR_CODE_WC_NOT_MATCH = 6030; //验证码不匹配

    /**
     * Shared instance, set lazily by getInstance; because it is protected, a subclass can also
     * assign it.
     */
    protected static NetWork instance;

    protected NetWork() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized NetWork getInstance() {
        if (instance == null) {
            instance = new NetWork();
        }
        return instance;
    }

    /**
     * Resolves to the three-argument overload with a null callback and no args, so results reach
     * only NetWorkObserver listeners.
     */
    public void sendRequest(NetWorkRequest baseRequest) {
        sendRequest(baseRequest, null);
    }

    /**
     * Differs from the three-argument overload: noXmasSession suppresses the auth_token header,
     * and no JSESSIONID cookie or URL log line is added.
     */
    public void sendRequest(final NetWorkRequest baseRequest, final boolean noXmasSession, final NetWorkCallback baseCallback, final Object... args) {
        if (!noXmasSession && !TextUtils.isEmpty(CacheUtil.getInstance().getSession())) {
            baseRequest.addHeader("auth_token", CacheUtil.getInstance().getSession());
        }
        if (!TextUtils.isEmpty(CacheUtil.getInstance().getToken())) {
            // The same token is sent under both the hyphenated and the underscored header name,
            // and only when the cached token is non-empty.
            baseRequest.addHeader("access-token", CacheUtil.getInstance().getToken());
            baseRequest.addHeader("access_token", CacheUtil.getInstance().getToken());
        }
        sendRequest2(baseRequest, baseCallback, args);
    }

    public void sendRequest(final NetWorkRequest baseRequest, final NetWorkCallback baseCallback, final Object... args) {
        if (!TextUtils.isEmpty(CacheUtil.getInstance().getSession())) {
            baseRequest.addHeader("auth_token", CacheUtil.getInstance().getSession());
        }
        if (!TextUtils.isEmpty(CacheUtil.getInstance().getToken())) {
            baseRequest.addHeader("access-token", CacheUtil.getInstance().getToken());
            baseRequest.addHeader("access_token", CacheUtil.getInstance().getToken());
        }

        // The cookie value is the one xhbLogin saves; xhbLogin blanks it before logging in again,
        // so the login request itself goes out without a cookie.
        if (!TextUtils.isEmpty(CacheUtil.getInstance().getAppData("JSESSIONID"))) {
            baseRequest.addHeader("cookie", "JSESSIONID=" + CacheUtil.getInstance().getAppData("JSESSIONID"));
        }

        LogUtil.getInstance().printICLog(LogLevel.INFO, "ic的接口"+baseRequest.getRequest().url().toString());
        sendRequest2(baseRequest, baseCallback, args);
    }

    public void sendRequest2(final NetWorkRequest baseRequest, final NetWorkCallback baseCallback, final Object... args) {

        // 清除cookie
        ICHttpClient.getInstance().clearCookie();
        // The call is registered under its URL string so that the success and failure paths below
        // can remove or cancel it by URL.
        Call call = ICHttpClient.getInstance().getClient().newCall(baseRequest.getRequest());
        // 记录每个请求
        ICHttpClient.getInstance().addOkHttpCall(baseRequest.getRequest().url().toString(), call);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // Observers are told first, then the per-call callback, both with ERROR_CODE_FAIL
                // and the exception message; an exception thrown by either is caught below and
                // also skips the logging and cancellation that follow.
                try {
                    NetWorkObserver.getInstance().failNotifyObserver(baseRequest.getClass(), ERROR_CODE_FAIL, e.getMessage());
                    if (baseCallback != null) {
                        baseCallback.fail(ERROR_CODE_FAIL, e.getMessage());
                    }
                    e.printStackTrace();

                    LogUtil.getInstance().infoLog("ICUtils : NetWork userName="+CacheUtil.getInstance().getUserName()+"  ;\n" + "auto_tokenEncrypt = " + JQEncrypt.encrypt(CacheUtil.getInstance().getSession()) + "  ;\n" +
                            "tokenEncrypt = " + JQEncrypt.encrypt(CacheUtil.getInstance().getToken())+ "  ;\n" +
                            "url = " + baseRequest.getRequest().url().toString() + "   ;\n"+
                            "http request fail :  =  "+e.getMessage());
                    // The tracking entry for a failed call goes through cancelRequestByUrl, while
                    // a received response goes through removeRequestByUrl instead.
                    ICHttpClient.getInstance().cancelRequestByUrl(baseRequest.getRequest().url().toString());
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Stays empty when the call was cancelled or the body read fails, and this empty
                // string is then passed on to observers and the callback.
                String responseString = "";
                try {
                    if (!call.isCanceled()) {
                        responseString = response.body().string();
                    }
                    // Reached only if the read did not throw; an IOException while reading skips
                    // the removal of the tracking entry.
                    ICHttpClient.getInstance().removeRequestByUrl(baseRequest.getRequest().url().toString());
                } catch (IOException e) {
                }
                // Observers are notified before any session check, so they see every response,
                // including the expired-session ones the per-call callback never receives.
                NetWorkObserver.getInstance().successNotifyObserver(baseRequest.getClass(), responseString, response, args);
                // 判断session是否过期(要放在successNotifyObserver下面)
                // 如果session过期,不再回调
                if (checkedICSessionTimeOut(responseString, baseRequest.getRequest().url().toString()) || checkedSessionTimeOut(responseString, baseRequest.getRequest().url().toString())) {
                } else {
                    // Runs only when neither timeout check reports an expired session; otherwise
                    // nothing further happens for this response.
                    try {
                        JSONObject json = new JSONObject(responseString);
                        // Matches code 4003 whether the JSON holds it as a string or a number,
                        // because getString yields its text form before the comparison with
                        // "4003".
                        if (json.has("code") && TextUtils.equals(json.getString("code"), ERROR_CODE_SESSION_NOT_FOUND + "")) {
//        隐式登入
                            if (CacheUtil.getInstance().isAutoLogin()) {
                                // With auto-login on, the original callback does not get this
                                // response; xhbLogin logs in again and later calls it with a
                                // synthetic body whose code is 1111 on success or 2222 on failure.
                                xhbLogin(baseCallback, response, args);
                            }else {
                                if (baseCallback != null) {
                                    baseCallback.success(responseString, response, args);
                                }
                            }

                        } else {
                            if (baseCallback != null) {
                                baseCallback.success(responseString, response, args);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A body that is not JSON, including the empty string from a cancelled
                        // call, still reaches the callback as a success; other exceptions are only
                        // printed.
                        if (e instanceof JSONException && baseCallback != null) {
                            baseCallback.success(responseString, response, args);
                        }
                    }

                    try {
                        //用户登录并获取sso
                        if (response.request().tag().equals("GetSsoRequst")) {
                            // For requests tagged "GetSsoRequst", the auth_token response header
                            // becomes the cached session that later requests send as their
                            // auth_token header.
                            String xmas_sso = response.headers().get("auth_token");
                            CacheUtil.getInstance().setSession(xmas_sso);

                        }
                        // The body was already consumed by string() above; this only releases the
                        // response after the callbacks have run.
                        response.body().close();
                    } catch (Exception e) {
                    }
                }
            }
        });
    }


    /**
     * 判断会话是否超时(IC会话)   true 超时  false 不超时
     *
     * @param responseString
     * @return
     */
    public boolean checkedICSessionTimeOut(String responseString, String url) {
        // Empty or unparseable input makes the catch return false; only code 1011 yields true.
        boolean timedOut = false;
        try {
            JSONObject json = new JSONObject(responseString);
            if (json.has("code") && TextUtils.equals(json.getString("code"), ERROR_CODE_IC_SESSION_NOT_FOUND + "")) {
                timedOut = true;

                LogUtil.getInstance().infoLog("ICUtils : userName="+CacheUtil.getInstance().getUserName()+"  ;\n" + "auto_tokenEncrypt = " + JQEncrypt.encrypt(CacheUtil.getInstance().getSession()) + "  ;\n" +
                        "tokenEncrypt = " + JQEncrypt.encrypt(CacheUtil.getInstance().getToken())+ "  ;\n"+
                        "url = " + url + "  ;\n"+
                        "responseString = "+responseString);
                // The last entry of activitySet supplies both the action name and the context for
                // LocalBroadcastManager; with no registered activity nothing is broadcast, but
                // true is still returned.
                if (ConfigUtil.getInst().activitySet != null && ConfigUtil.getInst().activitySet.size() > 0) {
                    Intent intent = new Intent();
                    intent.setAction(Constants.getSessionTimeOutReceiverAction(ConfigUtil.getInst().activitySet.get(ConfigUtil.getInst().activitySet.size() - 1)));
                    LocalBroadcastManager.getInstance(ConfigUtil.getInst().activitySet.get(ConfigUtil.getInst().activitySet.size() - 1)).sendBroadcast(intent);
                }
            }
        } catch (Exception e) {

        }
        return timedOut;
    }

    /**
     * IC请求，只需要传toke
     *
     * @param baseRequest
     * @param baseCallback
     * @param args
     */
    public void sendRequestIC(final NetWorkRequest baseRequest, final NetWorkCallback baseCallback, final Object... args) {
        // Unlike sendRequest, adds neither auth_token nor the JSESSIONID cookie, only the access
        // token under both header names.
        if (!TextUtils.isEmpty(CacheUtil.getInstance().getToken())) {
            baseRequest.addHeader("access-token", CacheUtil.getInstance().getToken());
            baseRequest.addHeader("access_token", CacheUtil.getInstance().getToken());
        }
        sendRequest2(baseRequest, baseCallback, args);
    }

    public void progressData(NetWorkRequest request, String responseString) {

    }

    /**
     * 判断会话是否超时   true 超时  false 不超时
     *
     * @param responseString
     * @return
     */
    public boolean checkedSessionTimeOut(String responseString, String url) {

        return false;
    }

    /**
     * Sends an SSO login request outside sendRequest2: the call is not tracked by URL, no
     * observers are notified, and SsoCallback receives no error code or message.
     */
    public void sendSSORequest(final NetWorkRequest baseRequest, final SsoCallback baseCallback) {
        boolean pwdIsEmpty = false;
        RequestBody requestBody = baseRequest.getRequest().body();
        // Only form bodies are inspected; a field named password with an empty value stops the
        // request before it is sent.
        if (requestBody instanceof FormBody) {
            FormBody formBody = (FormBody) baseRequest.getRequest().body();

            if (formBody != null) {
                for (int i = 0; i < formBody.size(); i++) {
                    if (TextUtils.equals("password", formBody.name(i)) && TextUtils.isEmpty(formBody.value(i))) {
                        pwdIsEmpty = true;
                        break;
                    }
                }
            }
        }
        // Instead of sending, the session-timeout action is broadcast through the last activity's
        // own sendBroadcast, not through LocalBroadcastManager as in checkedICSessionTimeOut; the
        // callback gets neither success nor fail in this case.
        if (pwdIsEmpty) {
            //密码为空跳转到登录页
            if (ConfigUtil.getInst().activitySet != null && ConfigUtil.getInst().activitySet.size() > 0) {
                Intent intent = new Intent();
                intent.setAction(Constants.getSessionTimeOutReceiverAction(ConfigUtil.getInst().activitySet.get(ConfigUtil.getInst().activitySet.size() - 1)));
                ConfigUtil.getInst().activitySet.get(ConfigUtil.getInst().activitySet.size() - 1).sendBroadcast(intent);
            }
        } else {
            Call call = ICHttpClient.getInstance().getClient().newCall(baseRequest.getRequest());
            call.enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    if (baseCallback != null) {
                        baseCallback.fail();
                    }
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String responseString = null;
                    try {
                        // A read failure reports fail here, yet the auth_token header scan below
                        // still runs for a tagged request.
                        responseString = response.body().string();
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (baseCallback != null) {
                            baseCallback.fail();
                        }
                    }
                    try {
                        //用户登录并获取sso
                        if (response.request().tag().equals("GetSsoRequst")) {
                            Headers headers = response.headers();
                            // Every header named exactly auth_token is stored in turn, so when
                            // there are duplicates the last one wins; the name match is
                            // case-sensitive.
                            for (int i = 0; i < headers.size(); i++) {
                                if (headers.name(i).equals("auth_token")) {
                                    CacheUtil.getInstance().setSession(headers.value(i));
                                }
                            }
                        }
                        // If the body could not be read, fail is called instead of success.
                        if (responseString != null && baseCallback != null) {
                            baseCallback.success(responseString, response);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }

    }

    private String zipInputStream(InputStream is) throws IOException {
        GZIPInputStream gzip = new GZIPInputStream(is);
        BufferedReader in = new BufferedReader(new InputStreamReader(gzip, "UTF-8"));
        StringBuffer buffer = new StringBuffer();
        String line = null;
        while ((line = in.readLine()) != null) {
            buffer.append(line + "\n");
        }
        is.close();
        return buffer.toString();
    }


    /**
     * 下载文件的请求要调用此接口，以便得到InputStream
     *
     * @param baseRequest
     * @param baseCallback
     * @param args
     */
    public void sendDownloadRequest(final NetWorkRequest baseRequest, final NetWorkCallback baseCallback, final Object... args) {
        // Sets Accept-Encoding to identity unless it already is, so the stream handed to the
        // callback is the uncompressed file and not a compressed body.
        String encoding = baseRequest.getRequest().header("Accept-Encoding");
        if (!TextUtils.equals(encoding, "identity")) {
            baseRequest.addHeader("Accept-Encoding", "identity");
        }
        Call call = ICHttpClient.getInstance().getClient().newCall(baseRequest.getRequest());
        ICHttpClient.getInstance().addOkHttpCall(baseRequest.getRequest().url().toString(), call);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                try {
                    NetWorkObserver.getInstance().failNotifyObserver(baseRequest.getClass(), ERROR_CODE_FAIL, e.getMessage());
                    if (baseCallback != null) {
                        baseCallback.fail(ERROR_CODE_FAIL, e.getMessage());
                    }
                    e.printStackTrace();
                    LogUtil.getInstance().infoLog("ICUtils : NetWork userName="+CacheUtil.getInstance().getUserName()+"  ;\n"
                            + "url = " + baseRequest.getRequest().url().toString() + "   ;\n"+
                            "http request fail :  =  "+e.getMessage());

                    ICHttpClient.getInstance().cancelRequestByUrl(baseRequest.getRequest().url().toString());
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // What success receives: on a 2xx response is and length are set and
                // responseString stays empty; on 404 responseString holds the body text and is
                // stays null; on any other status all three keep their defaults.
                String responseString = "";
                InputStream is = null;
                long length = 0;
                ResponseBody body = response.body();
                int code = response.code();
                if (body != null) {
                    if (response.isSuccessful()) {
                        // OkHttp reports -1 here when the server sends no content length.
                        length = body.contentLength();
                        is = body.byteStream();
                    } else {
                        if (code == 404) {
                            responseString = response.body().string();
                            response.body().close();
                            StringBuffer stringBuffer = new StringBuffer();
                            stringBuffer.append("ICUtils : NetWork userName="+CacheUtil.getInstance().getUserName()+"  ;\n" + "auto_tokenEncrypt = " + JQEncrypt.encrypt(CacheUtil.getInstance().getSession()) + "  ;\n" +
                                    "tokenEncrypt = " + JQEncrypt.encrypt(CacheUtil.getInstance().getToken())+ "  ;\n" +
                                    "url = " + baseRequest.getRequest().url().toString() + "   ;\n"+
                                    "http response code =  "+response.code());
                            LogUtil.getInstance().infoLog(stringBuffer.toString());
                        }
                    }
                }

                // Success is called for every response, including error statuses, so callers must
                // check code; the stream is not closed here and stays open for the callback to
                // read.
                if (baseCallback != null) {
                    baseCallback.success(responseString, response, code, is, length, args);
                }
                try {
                    // The tracking entry is removed only after the callback has returned.
                    ICHttpClient.getInstance().removeRequestByUrl(baseRequest.getRequest().url().toString());
                } catch (Exception e) {
                }

            }
        });


    }

    /**
     * 下载文件的xmas请求要调用此接口，以便得到InputStream
     *
     * @param baseRequest
     * @param baseCallback
     * @param args
     */
    public void sendXmasDownloadRequest(final XmasRequest baseRequest, final NetWorkCallback baseCallback, final Object... args) {
        // The request is built from the Xmas builder, so none of the session, token or cookie
        // headers that sendRequest adds are attached here, beyond what the builder already holds.
        Request.Builder okHttpRequestBuilder = baseRequest.getOkHttpRequestBuilder();
        // Added without checking for an existing value, unlike sendDownloadRequest, which only
        // adds it when the header is not already identity.
        okHttpRequestBuilder.addHeader("Accept-Encoding", "identity");
        final Request request = okHttpRequestBuilder.build();
        Call call = ICHttpClient.getInstance().getClient().newCall(request);
        ICHttpClient.getInstance().addOkHttpCall(request.url().toString(), call);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                try {
                    NetWorkObserver.getInstance().failNotifyObserver(baseRequest.getClass(), ERROR_CODE_FAIL, e.getMessage());
                    if (baseCallback != null) {
                        baseCallback.fail(ERROR_CODE_FAIL, e.getMessage());
                    }
                    e.printStackTrace();

                    ICHttpClient.getInstance().cancelRequestByUrl(request.url().toString());
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseString = "";
                InputStream is = null;
                long length = 0;
                ResponseBody body = response.body();
                int code = response.code();
                if (body != null) {
                    if (response.isSuccessful()) {
                        length = body.contentLength();
                        is = body.byteStream();
                    } else {
                        if (code == 404) {
                            responseString = response.body().string();
                            // On 404 the error body is decrypted when the request is flagged as
                            // encrypted; if decryption throws, the raw text is kept.
                            if (baseRequest.isBizEncrypted()) {
                                try {
                                    responseString = JQEncrypt.decrypt(responseString);
                                } catch (Exception e) {
                                }
                            }
                            response.body().close();
                        }
                    }
                }

                if (baseCallback != null) {
                    baseCallback.success(responseString, response, code, is, length, args);
                }
                try {
                    ICHttpClient.getInstance().removeRequestByUrl(request.url().toString());
                } catch (Exception e) {

                }
            }
        });


    }

    public void sendXmasRequest(XmasRequest request) {
        sendXmasRequest(request, null);
    }

    /**
     * General Xmas path: there is no session check, no JSESSIONID cookie and no silent re-login,
     * and the callback receives every response that arrives.
     */
    public void sendXmasRequest(final XmasRequest request, final NetWorkCallback baseCallback, final Object... args) {
        Request.Builder okHttpRequestBuilder = request.getOkHttpRequestBuilder();
        final Request okHttpRequest = okHttpRequestBuilder.build();
        Call call = ICHttpClient.getInstance().getClient().newCall(okHttpRequest);
        ICHttpClient.getInstance().addOkHttpCall(okHttpRequest.url().toString(), call);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                try {
                    NetWorkObserver.getInstance().failNotifyObserver(request.getClass(), ERROR_CODE_FAIL, e.getMessage());
                    if (baseCallback != null) {
                        baseCallback.fail(ERROR_CODE_FAIL, e.getMessage());
                    }
                    e.printStackTrace();

                    ICHttpClient.getInstance().cancelRequestByUrl(okHttpRequest.url().toString());
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Stays null, not empty, when the call was cancelled or the read fails, so
                // observers and callbacks on this path must accept a null body.
                String responseString = null;
                try {
                    if (!call.isCanceled()) {
                        responseString = response.body().string();
                        // Decryption errors are swallowed and the encrypted text is passed on
                        // unchanged.
                        if (request.isBizEncrypted()) {
                            try {
                                responseString = JQEncrypt.decrypt(responseString);
                            } catch (Exception e) {
                            }
                        }
                    }
                    ICHttpClient.getInstance().removeRequestByUrl(okHttpRequest.url().toString());
                } catch (IOException e) {
                }
                try {
                    // Observers are notified before the per-call callback; an exception from
                    // either is swallowed and also skips closing the body.
                    NetWorkObserver.getInstance().successNotifyObserver(request.getClass(), responseString, response, args);
                    if (baseCallback != null) {
                        baseCallback.success(responseString, response, args);
                    }
                    response.body().close();
                } catch (Exception e) {
                }

                // 判断xmas session是否过期(要放在successNotifyObserver下面)
                if (checkedXmasSessionTimeOut(responseString, okHttpRequest.url().toString())) {
                    return;
                }
            }
        });
    }

    /**
     * 判断sessionId是否超时 true 超时  false 不超时
     */
    public boolean checkedXmasSessionTimeOut(String responseString, String url) {

        boolean timedOut = false;
        return timedOut;
    }

    /**
     * Silent re-login after a 4003 response, using the cached username and password. Its outcome
     * reaches fristCallback only as a synthetic JSON string, together with the original
     * loginResponse and loginArgs, never as the login response itself.
     */
    private void xhbLogin(NetWorkCallback fristCallback, Response loginResponse, Object... loginArgs) {
//                        如果token过期进行隐式登入    并保存cookie


        String username = CacheUtil.getInstance().getUserName();
        String password = CacheUtil.getInstance().getPwd();
        // Blanking JSESSIONID first keeps the old cookie off the login request, and ICLOGIN stays
        // false unless a 1000 code arrives.
        CacheUtil.getInstance().saveAppData("JSESSIONID", "");
        ServerConfig.getInstance().ICLOGIN = false;
        // Sent through the ordinary sendRequest path, so observers registered for XhbLoginRequest
        // also see the login response.
        NetWork.getInstance().
                sendRequest(new XhbLoginRequest(username, password), new NetWorkCallback() {
                    @Override
                    public void success(String responseString, Response response, Object... args) {

//                            保存登录信息
                        try {
                            Log.e("自动登录返回", responseString);
                            JSONObject jsonObject = new JSONObject(responseString);
                            String code = jsonObject.getString("code");
                            // Any other code leaves ICLOGIN false and reports the failure to fristCallback.
                            if (!TextUtils.isEmpty(code) && TextUtils.equals(SUCCESS_CODE_SUCCESS + "", code)) {
                                ServerConfig.getInstance().ICLOGIN = true;
                                // Gson maps the whole body onto XhbLoginBean; if any nested level
                                // read below is absent, the exception lands in the catch, which
                                // reports code 2222 while ICLOGIN is already true.
                                XhbLoginBean loginResult = new Gson().fromJson(responseString, XhbLoginBean.class);

                                // The data value is read as text and parsed again, so it may
                                // arrive either as a JSON object or as a string holding JSON.
                                JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));

                                // A missing sessionMap stores an empty string, replacing any
                                // earlier setting data.
                                if (jsonObject1.has("sessionMap")) {
                                    CacheUtil.getInstance().saveAppData("XHBQX_SETTING_DATA", jsonObject1.getString("sessionMap"));
                                } else {
                                    CacheUtil.getInstance().saveAppData("XHBQX_SETTING_DATA", "");
                                }
                                // String concatenation turns a null field into the text "null", so
                                // the stored JSESSIONID becomes non-empty and sendRequest then
                                // sends it as a cookie.
                                CacheUtil.getInstance().saveAppData("JSESSIONID", "" + loginResult.data.JSESSIONID);
                                CacheUtil.getInstance().saveAppData("czydm", "" + loginResult.data.czydm);
                                CacheUtil.getInstance().saveAppData("hydm", "" + loginResult.data.hydm);
                                CacheUtil.getInstance().saveAppData("companyName", "" + loginResult.data.userInfo.userSummary.userInfoMap.bspCompany.companyName);
                                CacheUtil.getInstance().saveAppData("codeType", "" + loginResult.data.userInfo.userSummary.userInfoMap.bspUser.codeType);
                                CacheUtil.getInstance().saveAppData("userCode", "" + loginResult.data.userInfo.userSummary.userInfoMap.bspCompany.umcCompanyCode);

                                if (fristCallback != null) {
                                    // Code 1111 tells the original caller that the silent login
                                    // completed; the data and message fields are fixed text.
                                    String str = "{\"code\":\"1111\",\"data\":\"2019/04/19 23:39:42\",\"message\":\"自动登录成功\"}";
                                    fristCallback.success(str, loginResponse, loginArgs);
                                }

                            } else if (fristCallback != null) {
                                // Code 2222 marks a failed silent login; the catch and fail paths
                                // below report the same body, and every outcome is delivered
                                // through success, never through fail.
                                String str = "{\"code\":\"2222\",\"data\":\"2019/04/19 23:39:42\",\"message\":\"自动登录失败\"}";
                                fristCallback.success(str, loginResponse, loginArgs);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (fristCallback != null) {
                                String str = "{\"code\":\"2222\",\"data\":\"2019/04/19 23:39:42\",\"message\":\"自动登录失败\"}";
                                fristCallback.success(str, loginResponse, loginArgs);
                            }

                        }

                    }

                    @Override
                    public void fail(int errorCode, String message, Object... args) {
                        // A transport failure of the login request is also reported through
                        // success with code 2222, not passed on as ERROR_CODE_FAIL.
                        if (fristCallback != null) {
                            String str = "{\"code\":\"2222\",\"data\":\"2019/04/19 23:39:42\",\"message\":\"自动登录失败\"}";
                            fristCallback.success(str, loginResponse, loginArgs);
                        }

                    }
                });

    }

}
