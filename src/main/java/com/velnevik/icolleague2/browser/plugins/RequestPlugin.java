/*
 * Cordova plugin that lets web pages send xmas requests, upload files and download attachments
 * through OkHttp, and answers each call through its CallbackContext. Every call enters through
 * execute, which splits the page's URL into a base and a method name, builds an XmasRequest from
 * the business parameters and adds the cached session header. Requests and uploads are enqueued
 * asynchronously, and paraseOkHttpResponse decrypts their bodies; downloads run on a worker thread
 * and stream into a file under the app's download folder. When a 404 carries the session-not-found
 * code, getSSO renews single sign-on and replays the stored action and arguments through the
 * five-argument execute, and hasGetSSO stops a second renewal. Results reach JavaScript on the UI
 * thread through callBackResult, which also closes the progress dialog.
 */
package com.velnevik.icolleague2.browser.plugins;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.velnevik.base.tools.JQFileOpenHelper;
import com.velnevik.base.xmasnet.BaseRequest;
import com.velnevik.base.xmasnet.JqXmasDownloadHelper;
import com.velnevik.base.xmasnet.XmasRequest;
import com.velnevik.icolleague2.browser.R;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.ICHttpClient;
import com.velnevik.icolleague2.utils.JQEncrypt;
import com.velnevik.icolleague2.utils.MD5Util;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.log.LogLevel;
import com.velnevik.icolleague2.utils.log.LogUtil;
import com.velnevik.icolleague2.utils.net.GetSsoRequst;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.SsoCallback;
import com.velnevik.icolleague2.view.CustomDialog;
import com.velnevik.ui.pattern.LockCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestPlugin extends CordovaPlugin {
    /**
     * Action names a page passes to execute; any other action makes execute return false.
     */
    public static final String UPLOAD_ACTION = "upload";
    public static final String REQUEST_ACTION = "request";
    public static final String DOWNLOAD_ACTION = "download";

    /**
     * Request codes stored on each XmasRequest; paraseOkHttpResponse switches on them to choose
     * how a successful body is read.
     */
    private static final int XMAS_HTTP_REQUEST = 1010;
    private static final int UPLOAD_IMAGE_REQUEST_CODE = 1011;
    private static final int DOWNLOAD_REQUEST_CODE = 1012;

    private Activity mActivity;
    /**
     * True once a session renewal has been tried for the current call. The three-argument execute
     * clears it and the retry execute sets it, so a second session-not-found answer ends in an
     * error instead of another SSO round. It is a single flag per plugin instance, shared by
     * overlapping calls.
     */
    private boolean hasGetSSO;
    /**
     * Action and arguments of the latest execute; getSSO uses them only when mRetryCalls has no
     * entry for the callback.
     */
    private String maction;
    private JSONArray mArgs;
    /**
     * Maps each callback to its original {action, args} so that a session renewal can replay the
     * exact call. Weak keys let an entry disappear once the callback is no longer referenced, and
     * the synchronized wrapper covers access from both the Cordova thread and the UI thread.
     */
    private final Map<CallbackContext, Object[]> mRetryCalls = Collections.synchronizedMap(new WeakHashMap<CallbackContext, Object[]>());
    /**
     * Reused for every error payload; each put replaces the single "message" key, so the page
     * always receives {"message": ...}.
     */
    private JSONObject jsonObject = new JSONObject();
    /**
     * Static, so only one file-exists prompt is tracked at a time; the dismiss listener sets it
     * back to null.
     */
    public static CustomDialog fileDialog;

    public RequestPlugin() {

    }

    /**
     * Entry point that Cordova calls for each page request. It expects args[0] to be an object
     * with "url" and an optional "progress", args[1] to hold the business parameters, and, for
     * uploads, args[2] to be an array of file paths. It returns true once a known action has been
     * dispatched; the actual result arrives later through callbackContext.
     */
    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // A fresh call from the page is allowed one session renewal.
        hasGetSSO = false;
        boolean isValid = false;
        try {
            maction = action;
            mArgs = args;
            // Recorded before parsing, so a later SSO retry can find this exact call even if
            // another execute has overwritten maction and mArgs.
            mRetryCalls.put(callbackContext, new Object[]{action, args});
            mActivity = cordova.getActivity();
            JSONObject paramsObject = args.getJSONObject(0);
            String baseUrl = getUrlHost(paramsObject.getString("url")); // xmas
                                                                        // baseUrl
            String xmasMethod = getUrlMethod(paramsObject.getString("url")); // xmas
                                                                             // Method
            boolean progress = true;
            // org.json's get throws when "progress" is absent, so the catch leaves the progress
            // dialog on by default.
            try {
                if (paramsObject.get("progress") != null) {
                    progress = paramsObject.getBoolean("progress");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final JSONObject bizObject = args.getJSONObject(1); // 请求参数
            LogUtil.getInstance().debugLog(
                    "request " + mActivity.getLocalClassName() + "   " + args.toString());
            if (REQUEST_ACTION.equals(action)) {
                executeRequest(baseUrl, callbackContext, xmasMethod, bizObject, progress);
                isValid = true;
            } else if (DOWNLOAD_ACTION.equals(action)) {
                executeDownload(baseUrl, callbackContext, xmasMethod, bizObject, progress);
                isValid = true;
            } else if (UPLOAD_ACTION.equals(action)) {
                // Uploads read a JSON array of local file paths from the third argument. An empty
                // array starts no request but still counts as a valid action.
                JSONArray jsonArr = (JSONArray) args.get(2);
                if (jsonArr != null && jsonArr.length() > 0) {
                    ArrayList<String> imgPathList = new ArrayList<String>();
                    int length = jsonArr.length();
                    for (int i = 0; i < length; i++) {
                        imgPathList.add(jsonArr.getString(i));
                    }
                    uploadImgs(baseUrl, xmasMethod, (JSONObject) args.get(1), imgPathList, callbackContext, progress);
                }
                isValid = true;
            }
        } catch (Exception e) {
            // Any parsing failure, such as a missing url or biz object, leaves isValid false, and
            // Cordova reports that to the page as an invalid action.
            e.printStackTrace();
        }
        return isValid;
    }

    /**
     * Returns everything after the last slash as the xmas method name; null, empty or slash-free
     * input gives "".
     */
    private String getUrlMethod(String url) {
        String uploadUrl = "";
        if (!TextUtils.isEmpty(url) && url.contains("/")) {
            uploadUrl = url.substring(url.lastIndexOf("/") + 1, url.length());
        }
        return uploadUrl;
    }

    /**
     * Returns the URL up to and including the last slash, so joining it with getUrlMethod's result
     * gives back the page's URL.
     */
    private String getUrlHost(String url) {
        String uploadUrl = "";
        if (!TextUtils.isEmpty(url) && url.contains("/")) {
            uploadUrl = url.substring(0, url.lastIndexOf("/") + 1);
        }
        return uploadUrl;
    }

    /**
     * Copies every biz key into the request as a string parameter; a key whose value getString
     * cannot return is logged and skipped. The callback stored here is the one callBackResult
     * later answers.
     */
    private XmasRequest makeRequest(String baseUrl, String method, JSONObject biz, CallbackContext callbackContext) {
        XmasRequest request = new XmasRequest(baseUrl, method);
        request.setWebCallBack(callbackContext); // 设置请求的callback方法
        Iterator<String> keys = biz.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                String value = biz.getString(key);
                request.addBizParam(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return request;
    }

    public void executeRequest(final String baseUrl, final CallbackContext callbackContext, final String method, final JSONObject biz, final boolean progress) {
        final XmasRequest request = makeRequest(baseUrl, method, biz, callbackContext);
        // The cached session is sent in the xmas-session header only when it is non-empty;
        // otherwise the request goes out without a session header.
        final String session = CacheUtil.getInstance().getSession();
        if (!TextUtils.isEmpty(session)) {
            request.addCustomsHeader("xmas-session", session);
        }

        // XMAS_HTTP_REQUEST sends a successful body to the decrypt-and-return branch of
        // paraseOkHttpResponse.
        request.setRequestCode(XMAS_HTTP_REQUEST);
        excuteOkhttpRequest(request, progress, callbackContext);
    }

    private void uploadImgs(String baseUrl, String method, JSONObject biz, ArrayList<String> imgPathList, final CallbackContext callbackContext, boolean progress) {
        final XmasRequest request = makeRequest(baseUrl, method, biz, callbackContext);
        final String session = CacheUtil.getInstance().getSession();
        if (!TextUtils.isEmpty(session)) {
            request.addCustomsHeader("xmas-session", session);
        }

        // Each path becomes a File in the same order as the page's array; this method does not
        // check whether the files exist.
        File[] files = new File[imgPathList.size()]; // 图片文件数组
        for (int i = 0; i < imgPathList.size(); i++) {
            files[i] = new File(imgPathList.get(i));
        }
        request.addCustomsEntity("upload-filenames", files);
        // URL encoding is turned off for the file upload. The upload request code makes
        // paraseOkHttpResponse return either the decrypted body or an upload-failed message.
        request.setNeedUrlEncode(false);
        request.setRequestCode(UPLOAD_IMAGE_REQUEST_CODE);
        excuteOkhttpRequest(request, progress, callbackContext);
    }

    /**
     * Works out the local file for attUrl and attName before any network traffic, so an existing
     * copy can be offered to the user first.
     */
    public void executeDownload(String baseUrl, final CallbackContext mCallbackContext, String xmasMethod, JSONObject bizObj, final boolean progress) {
        final XmasRequest request = makeRequest(baseUrl, xmasMethod, bizObj, mCallbackContext);
        request.setRequestCode(DOWNLOAD_REQUEST_CODE);
        String session = CacheUtil.getInstance().getSession();
        if (!TextUtils.isEmpty(session)) {
            request.addCustomsHeader("xmas-session", session);
        }
        // attUrl is the file's address and attName its display name; both come from the page's biz
        // object.
        final String url = (String) request.getBizParam("attUrl");
        String fileName = (String) request.getBizParam("attName");//附件名称
        // Without attName, the name is the URL's generated hash plus its extension, such as ".pdf"
        // taken from the last dot. If the URL has no dot, substring(-1) throws and only the hash
        // is kept.
        if (TextUtils.isEmpty(fileName)) {
            try {
                fileName = new Md5FileNameGenerator().generate(url);
                String suffix = url.substring(url.lastIndexOf("."), url.length());
                fileName = fileName + suffix;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Prefixing the MD5 of the URL keeps same-named attachments from different URLs apart, for
        // example "<md5>report.pdf". downloadTask rebuilds this exact name, so the two
        // computations must stay in step.
        fileName = MD5Util.MD5(url) + fileName;
        final File dir = new File(FileUtil.getFilePath(mActivity));
        final File file = new File(dir, fileName);
        // attName comes from the page, so a value such as "../x" could resolve outside the folder;
        // any such name ends the call with a download-failed error.
        if (!isInsideFolder(dir, file)) {
            callBackResult(request, mActivity.getString(R.string.util_label_download_fail), false);
            return;
        }
        // An existing file triggers a prompt unless the app data value unCheckAttachment is "1".
        // In that case the old copy is deleted and fetched again without asking.
        if (file.exists() && !TextUtils.equals(CacheUtil.getInstance().getAppData("unCheckAttachment"), "1")) {
            showWarnDownload(request, progress, file, mCallbackContext);
        } else {
            if (file.exists()) {
                file.delete();
            }
            downloadTask(request, progress, mCallbackContext);
        }
    }

    /**
     * 文件已存在提示框
     *
     * @param request
     * @param progress
     * @param file
     */
    private void showWarnDownload(final XmasRequest request, final boolean progress, final File file, final CallbackContext mCallbackContext) {
        // Closes any prompt still open from an earlier download so that only one is shown; the
        // catch keeps a failure there from stopping the new prompt.
        try {
            if (fileDialog != null) {
                fileDialog.dismiss();
                fileDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        CustomDialog.Builder customBuilder = new CustomDialog.Builder(mActivity);
        customBuilder.setTitle(R.string.base_dialog_notifyTitle);
        customBuilder.setMessage(R.string.base_dialog_file_exist);
        // Opening the existing file does not answer the page's callback.
        customBuilder.setNegativeButton(R.string.base_label_open_direct, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                JQFileOpenHelper.open(mActivity, file);
                dialog.dismiss();
            }

        });
        // Re-download deletes the old file first, because downloadTask writes to the same name.
        customBuilder.setPositiveButton(R.string.base_label_redownload, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (file != null) {
                    file.delete();
                }
                downloadTask(request, progress, mCallbackContext);
                dialog.dismiss();
            }
        });
        fileDialog = customBuilder.create();
        // Clears the static reference on every dismissal, including after either button, so the
        // next prompt does not try to dismiss a closed dialog.
        fileDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                fileDialog = null;
            }
        });
        fileDialog.show();
    }

    /**
     * 执行下载任务
     *
     * @param xmasRequest
     */

    private void downloadTask(final XmasRequest xmasRequest, final boolean progress, final CallbackContext mCallbackContext) {
        // Runs a blocking OkHttp call on a new thread. The progress dialog shown here is closed
        // either in the UI-thread block below or by callBackResult.
        if (NetWorkUtil.isNetworkConnected(mActivity)) {
            if (progress) {
                DialogUtil.getInstance().showProgressDialog(mActivity);
            }
            new Thread() {
                public void run() {
                    super.run();
                    String responseString = cordova.getActivity().getString(
                            R.string.util_label_download_fail);
                    try {
                        Request.Builder okHttpRequestBuilder = xmasRequest.getOkHttpRequestBuilder();
                        // Asks for an uncompressed body, so OkHttp does not gunzip it
                        // transparently; transparent decompression would leave contentLength() at
                        // -1 for the download helper.
                        okHttpRequestBuilder.addHeader("Accept-Encoding", "identity"); // 设置不对返回流进行Gzip压缩
                        Call call = ICHttpClient.getInstance().getClient().newCall(
                                okHttpRequestBuilder.build()); // 将请求对象放置到请求队列
                        // Registered under the plain request URL, unlike excuteOkhttpRequest,
                        // which may use an MD5 of the URL plus the biz params. The removals below
                        // use the same plain URL.
                        ICHttpClient.getInstance().addOkHttpCall(
                                xmasRequest.getRequestUrl(), call);

                        Response response = call.execute(); // 获取服务器
                        // 响应对象
                        ResponseBody responseBody = response.body();
                        if (responseBody != null) {
                            // 在这一部分对流进行操作
                            if (response.isSuccessful()) {
                                // Length and stream are read on this worker thread and passed to
                                // the UI thread; this block does not close the body, and the
                                // stream goes on to JqXmasDownloadHelper.
                                final long lenght = responseBody.contentLength();
                                final InputStream inputStream = responseBody.byteStream();
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogUtil.getInstance().cancelProgressDialog();
                                        // Repeats executeDownload's naming so the file lands at
                                        // the same path that was checked or deleted there.
                                        String url = (String) xmasRequest.getBizParam("attUrl");
                                        String fileName = (String) xmasRequest.getBizParam("attName");
                                        if (TextUtils.isEmpty(fileName)) {
                                            try {
                                                fileName = new Md5FileNameGenerator().generate(url);
                                                String suffix = url.substring(url.lastIndexOf("."), url.length());
                                                fileName = fileName + suffix;
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        fileName = MD5Util.MD5(url) + fileName;
                                        File dir = new File(FileUtil.getFilePath(mActivity));
                                        File target = new File(dir, fileName);
                                        if (!isInsideFolder(dir, target)) {
                                            callBackResult(xmasRequest, mActivity.getString(
                                                    R.string.util_label_download_fail), false);
                                            return;
                                        }
                                        // Writing is left to JqXmasDownloadHelper; this method
                                        // sends no success result to the page.
                                        JqXmasDownloadHelper.download(mActivity,
                                                inputStream, lenght, target);
                                    }
                                });
                                // The call leaves the registry right after the write is handed to
                                // the UI thread.
                                ICHttpClient.getInstance().removeRequestByUrl(
                                        xmasRequest.getRequestUrl()); // 从请求队列中删除
                                // 已经返回请求
                            } else {
                                ICHttpClient.getInstance().removeRequestByUrl(
                                        xmasRequest.getRequestUrl()); // 从请求队列中删除
                                // 已经返回请求
                                if (response.code() == 404) {
                                    // A 404 body is encrypted JSON. If it carries the
                                    // session-not-found code and no renewal has been tried yet,
                                    // the flag is set and getSSO replays the download instead of
                                    // answering now. Otherwise the server's non-empty message, or
                                    // the whole decrypted text, becomes the error.
                                    try {
                                        responseString = response.body().string();
                                        response.body().close();
                                        responseString = JQEncrypt.decrypt(responseString);
                                        JSONObject json = new JSONObject(responseString);
                                        if (!hasGetSSO && json.has("code") && TextUtils.equals(json.getString("code"), NetWork.ERROR_CODE_SESSION_NOT_FOUND + "")) {
                                            hasGetSSO = true;
                                            getSSO(progress, mCallbackContext);
                                        } else {
                                            if (json.has("message") && !TextUtils.isEmpty(json.getString("message"))) {
                                                responseString = json.getString("message");
                                            }
                                            callBackResult(xmasRequest, responseString,
                                                    false);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        callBackResult(xmasRequest, responseString,
                                                false);
                                    }
                                } else {
                                    // Other status codes close the body and report the generic
                                    // download-failed text.
                                    responseBody.close();
                                    callBackResult(xmasRequest, responseString, false);
                                }
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Network and read failures report the generic download-failed text.
                        callBackResult(xmasRequest, responseString, false);
                    }
                }

                ;
            }.start();
        } else {
            // When offline, the user only sees a toast.
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(mActivity,
                            R.string.base_toast_check_network, Toast.LENGTH_SHORT)
                            .show();
                }
            });
        }
    }

    /**
     * Enqueues the call asynchronously, so the Cordova thread returns at once. OkHttp delivers the
     * callbacks on its own thread, which is why results go through callBackResult's runOnUiThread.
     */
    private void excuteOkhttpRequest(XmasRequest xmasRequest, boolean progress, CallbackContext mCallbackContext) {
        if (NetWorkUtil.isNetworkConnected(mActivity)) {
            String responseString = mActivity.getString(R.string.base_toast_request_fail);
            try {
                if (progress) {
                    DialogUtil.getInstance().showProgressDialog(mActivity);
                }
                Request.Builder okHttpRequestBuilder = xmasRequest.getOkHttpRequestBuilder();
                // 将请求对象放置到请求队列
                Call call = ICHttpClient.getInstance().getClient().newCall(okHttpRequestBuilder.build());
                // The registry key is the URL alone, or the MD5 of the URL plus the biz params
                // when they are present, so two calls to one method with different params are
                // tracked separately. onFailure and paraseOkHttpResponse rebuild this same key to
                // remove the call.
                String key = xmasRequest.getRequestUrl();
                if (xmasRequest.bizObj != null) {
                    key = MD5Util.MD5(xmasRequest.getRequestUrl() + xmasRequest.bizObj.toString());
                }
                ICHttpClient.getInstance().addOkHttpCall(key, call);
                
                 call.enqueue(new Callback() {
                     @Override
                     public void onFailure(Call call, IOException e) {
                         try {
                             LogUtil.getInstance().printICLog(
                                     LogLevel.INFO,
                                     "request fail "
                                             + mActivity.getLocalClassName()
                                             + "   "
                                             + xmasRequest.getRequestUrl()
                                             + e.getMessage());
                             // The exception's own message is sent to the page as the error text.
                             callBackResult(xmasRequest, e.getMessage(), false);
                             String key = xmasRequest.getRequestUrl();//从请求队列中删除已经返回请求
                             if (xmasRequest.bizObj != null) {
                                 key = MD5Util.MD5(xmasRequest.getRequestUrl() + xmasRequest.bizObj.toString());
                             }
                             ICHttpClient.getInstance().removeRequestByUrl(key);
                         } catch (Exception e2) {
                             e2.printStackTrace();
                         }
                     }

                     @Override
                     public void onResponse(Call call, Response response) throws IOException {
                         paraseOkHttpResponse(xmasRequest, response, progress, mCallbackContext);
                     }
                 });
            } catch (Exception e) {
                e.printStackTrace();
                // A failure while building or enqueuing the call ends it with the request-failed
                // text.
                callBackResult(xmasRequest, responseString, false);
            }
        } else {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(mActivity, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 处理okhttp返回结果
     * @param request
     * @param response
     * @param progress
     * @param mCallbackContext
     */
    
    private void paraseOkHttpResponse(BaseRequest request, Response response, boolean progress, CallbackContext mCallbackContext) {
        // success stays false on every path except the two branches that decrypt a body;
        // responseString is what the page receives in either case.
        boolean success = false;
        String responseString = "";
        try {
            if (!response.isSuccessful()) {
                if (response.code() == 404) {
                    // A 404 carries an encrypted JSON body. The session-not-found code triggers
                    // getSSO and returns without answering, because the retry answers the same
                    // callback. On the retry hasGetSSO is true, so the same code yields the
                    // request-failed text instead. Any other 404 code leaves the decrypted body as
                    // the error message, and a body without "code" throws into the catch.
                    try {
                        responseString = response.body().string();
                        response.body().close();
                        responseString = JQEncrypt.decrypt(responseString);
                        JSONObject json = new JSONObject(responseString);
                        if (TextUtils.equals(json.getString("code"), NetWork.ERROR_CODE_SESSION_NOT_FOUND + "")) {
                            if (!hasGetSSO) {
                                getSSO(progress, mCallbackContext);
                                return;
                            } else {
                                responseString = cordova.getActivity().getString(R.string.base_toast_request_fail);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        responseString = cordova.getActivity().getString(R.string.base_toast_request_fail);
                    }
                } else {
                    // Other failure codes discard the body and report a server exception.
                    response.body().close();
                    responseString = cordova.getActivity().getString(
                            R.string.base_toast_server_exception);
                }
            } else {
                try {
                    // The request code set by executeRequest or uploadImgs decides how a 2xx body
                    // is read.
                    switch (request.getRequestCode()) {
                    case XMAS_HTTP_REQUEST:
                        try {
                            responseString = response.body().string();
                            response.body().close();
                            // The decrypted text becomes the success message as it is.
                            responseString = JQEncrypt.decrypt(responseString);
                            LogUtil.getInstance().printICLog(
                                    LogLevel.INFO,
                                    "request param = " + request.getRequestParam() +
                                    "\nrequest response " + mActivity.getLocalClassName() +
                                    "   " + request.getRequestUrl() +
                                    "\n" + responseString);
                            success = true;
                            String key = request.getRequestUrl();// 从请求队列中删除已经返回请求
                            if (request.bizObj != null) {
                                key = MD5Util.MD5(request.getRequestUrl() + request.bizObj.toString());
                            }
                            // The containsKey guard matters because the same removal runs again
                            // after the switch.
                            if (ICHttpClient.getInstance().mOkHttpCallMap.containsKey(key)) {
                                ICHttpClient.getInstance().removeRequestByUrl(key);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            responseString = cordova.getActivity().getString(
                                    R.string.base_toast_data_error_fail);
                        }
                        break;

                    case UPLOAD_IMAGE_REQUEST_CODE:
                        try {
                            responseString = response.body().string();
                            response.body().close();
                            // Upload replies are decrypted the same way; a failure sends the
                            // upload-failed text.
                            responseString = JQEncrypt.decrypt(responseString);
                            success = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            responseString = cordova.getActivity().getString(
                                    R.string.base_toast_upload_fail);
                        }
                        break;

                    case DOWNLOAD_REQUEST_CODE:
                        // 设置是否是系统app
                        LockCache.setIsSysApp(mActivity, LockCache.getLockUserId(mActivity), true);
                        try {
                            // This branch names the file differently from executeDownload: the
                            // last 10 characters of the generated hash plus the URL's extension. A
                            // URL without a dot throws at the suffix step and ends in the catch
                            // below.
                            String url = (String) request.getBizParam("attUrl");
                            String suffix = url.substring(url.lastIndexOf("."), url.length());
                            // 生成文件名失败时沿用原地址
                            String fileName = url;
                            try {
                                fileName = new Md5FileNameGenerator().generate(url);
                                fileName = fileName.substring(fileName.length() - 10, fileName.length());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            fileName = fileName + suffix;
                            ResponseBody responseBody = response.body();
                            long lenght = responseBody.contentLength();// 文件大小

                            File dir = new File(FileUtil.getFilePath(mActivity));
                            File target = new File(dir, fileName);
                            // A name that resolves outside the folder breaks out, and the page
                            // gets an empty message with success false.
                            if (!isInsideFolder(dir, target)) {
                                break;
                            }

                            if (responseBody != null) {
                                // 在这一部分对流进行操作
                                InputStream inputStream = responseBody.byteStream();
                                JqXmasDownloadHelper.download(mActivity,
                                        inputStream, lenght,
                                        target);
                                // Once the stream is handed off, the method returns early,
                                // skipping both the registry removal and the page callback below.
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // An unexpected failure in any success branch is reported as a data error.
                    responseString = cordova.getActivity().getString(R.string.base_toast_data_error_fail);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            responseString = cordova.getActivity().getString(R.string.base_toast_request_fail);
        }
        // Common exit: the call is dropped from the registry if it is still there, then the page
        // is answered with responseString and the success flag.
        String key = request.getRequestUrl();// 从请求队列中删除已经返回请求
        if (request.bizObj != null) {
            key = MD5Util.MD5(request.getRequestUrl() + request.bizObj.toString());
        }
        if (ICHttpClient.getInstance().mOkHttpCallMap.containsKey(key)) {
            ICHttpClient.getInstance().removeRequestByUrl(key);
        }
        callBackResult(request, responseString, success);
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. The separator is
     * appended so that a folder /a/files does not accept /a/files2/x. Any IOException counts as
     * outside the folder.
     */
    private static boolean isInsideFolder(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Always posts to the UI thread and closes any progress dialog before answering. On success
     * the message is passed as it is; on failure it is wrapped as {"message": message} in the
     * shared jsonObject. Nothing is sent while mActivity is null.
     */
    private void callBackResult(final BaseRequest request, final String message, final boolean success) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    DialogUtil.getInstance().cancelProgressDialog();
                    try {
                        // instanceof is false for a null request, so a null request sends nothing.
                        if (request instanceof BaseRequest) {
                            Object callBack = request.getWebCallBack();
                            LogUtil.getInstance().debugLog(
                                    "callback  "
                                            + mActivity.getLocalClassName()
                                            + "   " + message);
                            if (success) {
                                ((CallbackContext) callBack).success(message);
                            } else {
                            	((CallbackContext) callBack).error(jsonObject.put("message", message).toString());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Used when session renewal fails: it answers with the generic request-failed text in the same
     * {"message": ...} shape. Both callers run it on the UI thread.
     */
    private void ssoFailCallback(CallbackContext callbackContext) {
        try {
            callbackContext.error(jsonObject.put("message",
                    mActivity.getString(R.string.base_toast_request_fail)).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the SSO request through NetWork. On the success code it replays the original call with
     * tryAgrain true, so another session-not-found answer is not renewed again. Both the success
     * and fail callbacks switch to the UI thread to close the dialog and answer the page.
     */
    private void getSSO(final boolean progress, final CallbackContext mCallbackContext) {
        if (NetWorkUtil.isNetworkConnected(mActivity)) {
            if (progress) {
                DialogUtil.getInstance().showProgressDialog(mActivity);
            }
            NetWork.getInstance().sendSSORequest(new GetSsoRequst(), new SsoCallback() {

                @Override
                public void success(final String responseString, Response response, Object... args) {
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            DialogUtil.getInstance().cancelProgressDialog();
                            if (!TextUtils.isEmpty(responseString)) {
                                // 获取返回码，如果code==SUCCESS_CODE_SUCCESS代表单点登录
                                // 成功，这时要重新发出请求，获取数据
                                String status = "";
                                try {
                                    JSONObject myJsonObject = new JSONObject(responseString);
                                    // If "code" is missing, the JSONException is caught and status
                                    // stays "", which leads into the failure branch.
                                    status = (String) myJsonObject.get("code");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (status.equals(NetWork.SUCCESS_CODE_SUCCESS + "")) {
                                    // An SSO callback that passes a boolean as its first extra
                                    // argument overrides the caller's progress flag for the retry.
                                    boolean retryProgress = progress;
                                    if (args != null && args.length > 0) {
                                        retryProgress = (boolean) args[0];
                                    }
                                    // Prefers the call stored for this callback and falls back to
                                    // the latest maction and mArgs only when that weak entry is
                                    // gone.
                                    Object[] retryCall = mRetryCalls.get(mCallbackContext);
                                    String retryAction = retryCall != null ? (String) retryCall[0] : maction;
                                    JSONArray retryArgs = retryCall != null ? (JSONArray) retryCall[1] : mArgs;
                                    try {
                                        // 获取sso成功，重新发出请求
                                        execute(retryAction, retryArgs, mCallbackContext, true, retryProgress);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // The page gets an error first; account, password or
                                    // IC-session errors then log the user out of SSO when the
                                    // device is online.
                                    ssoFailCallback(mCallbackContext);
                                    // 单点登录失败
                                    if (status.equals(NetWork.ERROR_CODE_ACCOUNT_ERROR + "")
                                            || TextUtils.equals(status, NetWork.ERROR_CODE_ACCOUNT_PWD_ERROR + "")
                                            || TextUtils.equals(status, NetWork.ERROR_CODE_IC_SESSION_NOT_FOUND + "")) {
                                        if (NetWorkUtil
                                                .isNetworkConnected(mActivity)) {
                                            ICContext
                                                    .getInstance()
                                                    .getMessageController()
                                                    .logoutIC_SSO(mActivity);
                                        }
                                    }
                                }
                            }
                        }
                    });
                }

                @Override
                public void fail() {
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            DialogUtil.getInstance().cancelProgressDialog();
                            ssoFailCallback(mCallbackContext);
                        }
                    });
                    Log.i("info", "request Plugin getSSO fail ");
                }
            });
        } else {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(mActivity,
                            R.string.base_toast_check_network, Toast.LENGTH_SHORT)
                            .show();
                }
            });
        }
    }

    /**
     * 请求失败后重新请求
     * 
     * @param action
     * @param args
     * @param callbackContext
     * @param tryAgrain
     * @return
     * @throws JSONException
     */
    public boolean execute(String action, JSONArray args,
            CallbackContext callbackContext, boolean tryAgrain, boolean progress)
            throws JSONException {
        // Replay entry used by getSSO. It dispatches the same way as the three-argument execute,
        // but progress comes from the caller instead of args[0], mRetryCalls is left unchanged,
        // and hasGetSSO takes tryAgrain, so a retry with true cannot start another renewal.
        hasGetSSO = tryAgrain;
        boolean isValid = false;
        try {
            maction = action;
            mArgs = args;
            mActivity = cordova.getActivity();
            JSONObject paramsObject = args.getJSONObject(0);
            String baseUrl = getUrlHost(paramsObject.getString("url")); // xmas
                                                                        // baseUrl
            String xmasMethod = getUrlMethod(paramsObject.getString("url")); // xmas
                                                                             // Method
            final JSONObject bizObject = args.getJSONObject(1); // 请求参数
            LogUtil.getInstance().debugLog(
                    "request again " + mActivity.getLocalClassName() + "   "
                            + args.toString());
            if (REQUEST_ACTION.equals(action)) {
                executeRequest(baseUrl, callbackContext, xmasMethod, bizObject,
                        progress);
                isValid = true;
            } else if (DOWNLOAD_ACTION.equals(action)) {
                executeDownload(baseUrl, callbackContext, xmasMethod,
                        bizObject, progress);
                isValid = true;
            } else if (UPLOAD_ACTION.equals(action)) {
                JSONArray jsonArr = (JSONArray) args.get(2);
                if (jsonArr != null && jsonArr.length() > 0) {
                    ArrayList<String> imgPathList = new ArrayList<String>();
                    int length = jsonArr.length();
                    for (int i = 0; i < length; i++) {
                        imgPathList.add(jsonArr.getString(i));
                    }
                    uploadImgs(baseUrl, xmasMethod,
                            (JSONObject) args.get(1), imgPathList,
                            callbackContext, progress);
                }
                isValid = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isValid;
    }

}
