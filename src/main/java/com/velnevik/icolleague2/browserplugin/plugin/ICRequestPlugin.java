/*
 * Turns web-page calls named request, upload and download into XmasRequest HTTP calls sent through
 * the shared ICHttpClient OkHttp client. execute parses a JSON argument array: a URL object at
 * index 0, business params at index 1 and, for uploads, an array of file paths at index 2. It
 * splits the URL into host and method, then dispatches by API name. Requests and uploads are
 * enqueued and handled in paraseOkHttpResponse, while downloads run on a background thread in
 * downloadTask. A 404 whose decrypted body holds the session-not-found code triggers getSSO, with
 * the hasGetSSO flag limiting retries, and results reach the page on the UI thread through
 * callBackResult.
 */
package com.velnevik.icolleague2.browserplugin.plugin;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.velnevik.base.tools.JQFileOpenHelper;
import com.velnevik.base.xmasnet.BaseRequest;
import com.velnevik.base.xmasnet.JqXmasDownloadHelper;
import com.velnevik.base.xmasnet.XmasRequest;
import com.velnevik.icolleague2.browserplugin.R;
import com.velnevik.icolleague2.browserplugin.entity.EMMJSMethod;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.ICHttpClient;
import com.velnevik.icolleague2.utils.JQEncrypt;
import com.velnevik.icolleague2.utils.MD5Util;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.context.ICContext;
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
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web-facing plugin whose execute entry points always return true; success or failure reaches the
 * page only through callBackResult.
 */
public class ICRequestPlugin extends EMMJSPlugin {

    public static final String REQUEST_ACTION = "request";
    public static final String UPLOAD_ACTION = "upload";
    public static final String DOWNLOAD_ACTION = "download";

    /**
     * Shared by every failure callback: each error overwrites its "message" key and the whole
     * object is serialized, so it carries no state beyond the latest message.
     */
    private JSONObject jsonObject = new JSONObject();

    /**
     * Request codes tag each XmasRequest so paraseOkHttpResponse can pick the matching branch when
     * the response arrives.
     */
    private static final int XMAS_HTTP_REQUEST = 1010;

    private static final int UPLOAD_IMAGE_REQUEST_CODE = 1011;


    private static final int DOWNLOAD_REQUEST_CODE = 1012;
    /**
     * Static, so one file-exists dialog is shared across all plugin instances; showWarnDownload
     * dismisses any previous one and the dismiss listener clears this reference.
     */
    public static CustomDialog fileDialog;

    /**
     * Guards the SSO refresh: set true before a retried call (through execute with tryAgrain, or
     * in downloadTask) and reset to false on any successful response, so a second
     * session-not-found reports failure instead of looping.
     */
    private boolean hasGetSSO;

    @Override
    public boolean execute(EMMJSMethod emmjsMethod) {
        String param = emmjsMethod.getParam();
        try{
            JSONArray args = new JSONArray(param);
            JSONObject paramsObject = args.getJSONObject(0);
            String baseUrl = getUrlHost(paramsObject.getString("url"));
            String xmasMethod = getUrlMethod(paramsObject.getString("url"));
            boolean progress = true;
            try {
                // org.json's get throws JSONException for a missing key rather than returning
                // null, so an absent "progress" lands in the catch and the default true is kept.
                if (paramsObject.get("progress") != null) {
                    progress = paramsObject.getBoolean("progress");
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
            // Business params must be a JSONObject at index 1; a missing or wrongly typed entry
            // throws and falls to the outer catch, which reports the generic request failure.
            JSONObject bizObject = args.getJSONObject(1);
            switch (emmjsMethod.getApiname()){
                case REQUEST_ACTION:
                    executeRequest(baseUrl, xmasMethod, bizObject, progress,emmjsMethod);
                    break;
                case UPLOAD_ACTION:
                    // A non-array at index 2 throws ClassCastException, which the outer catch
                    // handles; an empty array sends nothing and produces no callback.
                    JSONArray jsonArr = (JSONArray) args.get(2);
                    if(jsonArr != null && jsonArr.length() > 0){
                        ArrayList<String> imgPathList = new ArrayList<>();
                        int length = jsonArr.length();
                        for (int i = 0; i < length; i++) {
                            imgPathList.add(jsonArr.getString(i));
                        }
                        uploadImgs(baseUrl, xmasMethod, (JSONObject) args.get(1),imgPathList, progress,emmjsMethod);
                    }
                    break;
                case DOWNLOAD_ACTION:
                    executeDownload(baseUrl, xmasMethod, bizObject, progress,emmjsMethod);
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
            callBackResult(emmjsMethod, mContext.getString(R.string.base_toast_request_fail), false);
        }
        // Returns true even after a failure, because errors are delivered through the callback
        // instead.
        return true;
    }

    private String getUrlMethod(String url){
        String uploadUrl = "";
        if(!TextUtils.isEmpty(url)&&url.contains("/")){
            uploadUrl = url.substring(url.lastIndexOf("/") + 1, url.length());
        }
        return uploadUrl;
    }
    private String getUrlHost(String url){
        String uploadUrl = "";
        if(!TextUtils.isEmpty(url)&&url.contains("/")){
            uploadUrl = url.substring(0, url.lastIndexOf("/") + 1);
        }
        return uploadUrl;
    }
    /**
     * Copies every top-level key of biz as a business param; Android's getString coerces
     * non-string values, so a number 5 is sent as "5" and nested objects as their JSON text.
     */
    private XmasRequest makeRequest(String baseUrl, String method, JSONObject biz){
        XmasRequest request = new XmasRequest(baseUrl, method);
        Iterator<String> keys = biz.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String value;
            try {
                value = biz.getString(key);
                request.addBizParam(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return request;
    }
    /**
     * Builds a plain request, adds the cached session as the "xmas-session" header when one
     * exists, and tags it XMAS_HTTP_REQUEST for the response parser.
     */
    public void executeRequest(String baseUrl, final String method, JSONObject biz, boolean progress,EMMJSMethod jsMethod){
            XmasRequest request = makeRequest(baseUrl, method, biz);
            String session = CacheUtil.getInstance().getSession();
            if(!TextUtils.isEmpty(session)){
                request.addCustomsHeader("xmas-session", session);
            }
            request.setRequestCode(XMAS_HTTP_REQUEST);
            excuteOkhttpRequest(request,progress,jsMethod);
    }
    /**
     * Wraps each path in a File and attaches the array as the "upload-filenames" entity with URL
     * encoding disabled; the paths are not checked for existence here.
     */
    private void uploadImgs(String baseUrl, final String method, JSONObject biz,
                             ArrayList<String> imgPathList, boolean progress,EMMJSMethod jsMethod){
        XmasRequest request = makeRequest(baseUrl, method, biz);
        String session = CacheUtil.getInstance().getSession();
        if(!TextUtils.isEmpty(session)){
            request.addCustomsHeader("xmas-session", session);
        }
        File[] files = new File[imgPathList.size()];
        for (int i = 0; i < imgPathList.size(); i++) {
            files[i] = new File(imgPathList.get(i));
        }
        request.addCustomsEntity("upload-filenames", files);
        request.setNeedUrlEncode(false);
        request.setRequestCode(UPLOAD_IMAGE_REQUEST_CODE);
        excuteOkhttpRequest(request,progress,jsMethod);
    }
    /**
     * Reads "attUrl" and "attName" from the business params to derive the local file name, then
     * either asks the user about an existing copy or starts a fresh download.
     */
    public void executeDownload(String baseUrl, String xmasMethod, JSONObject bizObj, boolean progress,EMMJSMethod method) {
        XmasRequest request = makeRequest(baseUrl, xmasMethod, bizObj);
        request.setRequestCode(DOWNLOAD_REQUEST_CODE);
        String session = CacheUtil.getInstance().getSession();
        if(!TextUtils.isEmpty(session)){
            request.addCustomsHeader("xmas-session", session);
        }
        String url = (String) request.getBizParam("attUrl");
        String fileName =(String) request.getBizParam("attName");
        if(TextUtils.isEmpty(fileName)){
            // With no "attName", the name comes from Md5FileNameGenerator plus the URL's extension
            // from its last dot; for a URL without a dot, substring(-1) throws and the generated
            // name stays without suffix.
            try {
                fileName = new Md5FileNameGenerator().generate(url);
                String suffix = url.substring(url.lastIndexOf("."), url.length());
                fileName = fileName + suffix;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Prefixing the MD5 of the URL keeps same-named attachments from different URLs apart,
        // e.g. "a.pdf" becomes MD5(url)+"a.pdf"; downloadTask repeats this exact derivation, so
        // both must stay in step for the existence check to find the saved file.
        fileName = MD5Util.MD5(url) + fileName;
        File file = getDownloadFile(fileName);
        // The prompt is skipped when app data "unCheckAttachment" equals "1"; in that case any
        // existing copy is deleted and downloaded again.
        if (file.exists() && !TextUtils.equals(CacheUtil.getInstance().getAppData("unCheckAttachment"), "1")){
            showWarnDownload(request, progress, file,method);
        }else {
            file.delete();
            downloadTask(request, progress,method);
        }
    }
    /**
     * Keeps only the last path segment of fileName, so "x/y.pdf" is stored as "y.pdf" directly in
     * the FileUtil download directory.
     */
    private File getDownloadFile(String fileName) {
        return new File(FileUtil.getFilePath(mContext), new File(fileName).getName());
    }
    /**
     * Shows a single dialog: the negative button opens the existing file, and the positive button
     * deletes it and downloads again with the same request and callback.
     */
    private void showWarnDownload(final XmasRequest request,
                                  final boolean progress, final File file,final EMMJSMethod method) {
        try {
            if(fileDialog != null) {
                fileDialog.dismiss();
                fileDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(mContext);
        customBuilder.setTitle(R.string.base_dialog_notifyTitle);
        customBuilder.setMessage(R.string.base_dialog_file_exist);
        customBuilder.setNegativeButton(R.string.base_label_open_direct, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                JQFileOpenHelper.open(mContext, file);
                dialog.dismiss();
            }
        });
        customBuilder.setPositiveButton(R.string.base_label_redownload, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (file != null)
                file.delete();
                downloadTask(request, progress,method);
                dialog.dismiss();
            }
        });
        fileDialog = customBuilder.create();
        fileDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                fileDialog = null;
            }
        });
        fileDialog.show();
    }

    /**
     * Runs the download synchronously on a new thread after a connectivity check; when offline it
     * only shows a toast and sends no callback to the page.
     */
    private void downloadTask(final XmasRequest xmasRequest, final boolean progress,final EMMJSMethod method) {
        if (NetWorkUtil.isNetworkConnected(mContext)) {
            if(progress){
                DialogUtil.getInstance().showProgressDialog(mContext);
            }
            new Thread(){
                @Override
                public void run() {
                    super.run();
                    // Default failure text, kept whenever no more specific message is found below.
                    String responseString=mContext.getString(R.string.util_label_download_fail);
                    try {
                        Request.Builder okHttpRequestBuilder = xmasRequest.getOkHttpRequestBuilder();
                        // Asks the server for an uncompressed body, so the reported content length
                        // matches the bytes streamed to the download helper.
                        okHttpRequestBuilder.addHeader("Accept-Encoding", "identity");
                        Call call = ICHttpClient.getInstance().getClient().newCall(okHttpRequestBuilder.build());
                        Response response=call.execute();
                        ResponseBody  responseBody=response.body();
                        if(responseBody != null){
                            if(response.isSuccessful()){
                                hasGetSSO = false;
                                final long lenght = responseBody.contentLength();
                                // The open stream is handed to the UI thread, which recomputes the
                                // same file name as executeDownload and passes the stream and
                                // length to JqXmasDownloadHelper.
                                final InputStream inputStream = responseBody.byteStream();
                                ((Activity) mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogUtil.getInstance().cancelProgressDialog();
                                        String url = (String) xmasRequest.getBizParam("attUrl");
                                        String fileName =(String) xmasRequest.getBizParam("attName");
                                        if(TextUtils.isEmpty(fileName)){
                                            try {
                                                fileName = new Md5FileNameGenerator().generate(url);
                                                String suffix = url.substring(url.lastIndexOf("."), url.length());
                                                fileName = fileName + suffix;
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        fileName = MD5Util.MD5(url) + fileName;
                                        JqXmasDownloadHelper.download(mContext, inputStream, lenght,
                                                getDownloadFile(fileName));
                                    }
                                });
                            }else if(response.code() == 404){
                                try {
                                    responseString=response.body().string();
                                    response.body().close();
                                    responseString = JQEncrypt.decrypt(responseString);
                                    JSONObject json = new JSONObject(responseString);
                                    // The first session-not-found marks hasGetSSO and refreshes
                                    // SSO, which re-runs the whole call; any other 404 reports the
                                    // body's "message" if present, else the decrypted body text.
                                    if (json.has("code") && TextUtils.equals(json.getString("code"), NetWork.ERROR_CODE_SESSION_NOT_FOUND + "") && !hasGetSSO) {
                                        hasGetSSO = true;
                                        getSSO(progress,method);
                                    }else{
                                        if(json.has("message") && !TextUtils.isEmpty(json.getString("message"))){
                                            responseString = json.getString("message");
                                        }
                                        callBackResult(method,responseString,false);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    callBackResult(method,responseString,false);
                                }
                            }else{
                                // Any other status closes the response and reports the default
                                // download-fail text.
                                response.close();
                                callBackResult(method,responseString,false);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        callBackResult(method,responseString,false);
                    }

                }
            }.start();
        } else {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    /**
     * Computes a key, either the request URL or MD5(url + bizObj text) when biz params exist, and
     * registers the Call in ICHttpClient under it; onFailure and the response parser recompute the
     * same key to remove it.
     */
    private void excuteOkhttpRequest(final XmasRequest xmasRequest, final boolean progress,EMMJSMethod method){
        if(NetWorkUtil.isNetworkConnected(mContext)){
            String responseString=mContext.getString(R.string.base_toast_request_fail);
            try {
                if(progress){
                    DialogUtil.getInstance().showProgressDialog(mContext);
                }
                Request.Builder okHttpRequestBuilder = xmasRequest.getOkHttpRequestBuilder();
                Call call = ICHttpClient.getInstance().getClient().newCall(okHttpRequestBuilder.build());
                String key = xmasRequest.getRequestUrl();
                if (xmasRequest.bizObj!=null){
                    key = MD5Util.MD5(xmasRequest.getRequestUrl() + xmasRequest.bizObj.toString());
                }
                ICHttpClient.getInstance().addOkHttpCall(key,call);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        try {
                            String key = xmasRequest.getRequestUrl();
                            if (xmasRequest.bizObj!=null){
                                key = MD5Util.MD5(xmasRequest.getRequestUrl() + xmasRequest.bizObj.toString());
                            }
                            ICHttpClient.getInstance().removeRequestByUrl(key);
                        }catch (Exception e1){
                            e1.printStackTrace();
                        }
                        callBackResult(method, mContext.getString(R.string.base_toast_request_fail), false);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The response is parsed on the OkHttp callback thread, and only the final
                        // callback hops to the UI thread.
                        paraseOkHttpResponse(xmasRequest,response,progress,method);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                callBackResult(method,responseString,false);
            }
        }else {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    /**
     * Maps an HTTP response to one callBackResult call, except for the early returns: an SSO
     * retry, where the retried call reports later, and a streamed download.
     */
    private void paraseOkHttpResponse(BaseRequest request, Response response,final boolean progress,final EMMJSMethod method){
        String responseString="";
        boolean success = false;
        try {
            if(!response.isSuccessful()){
                // On a 404, the body is decrypted as JSON. For session-not-found, the first time
                // triggers getSSO and returns with no callback, and the second time resets the
                // flag and reports failure. Any other 404 reports the decrypted body text as the
                // error.
                if(response.code() == 404){
                    try {
                        responseString=response.body().string();
                        response.body().close();
                        responseString = JQEncrypt.decrypt(responseString);
                        JSONObject json = new JSONObject(responseString);
                        if (TextUtils.equals(json.getString("code"), NetWork.ERROR_CODE_SESSION_NOT_FOUND + "")) {
                            if (!hasGetSSO) {
                                getSSO(progress,method);
                                return;
                            } else {
                                hasGetSSO = false;
                                responseString = mContext.getString(R.string.base_toast_request_fail);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        responseString = mContext.getString(R.string.base_toast_request_fail);
                    }
                }else{
                    response.close();
                    responseString=mContext.getString(R.string.base_toast_server_exception);
                }
            }else {
                // A successful response clears the SSO guard so a later session expiry can refresh
                // again.
                hasGetSSO = false;
                try {
                switch (request.getRequestCode()) {
                    case UPLOAD_IMAGE_REQUEST_CODE:
                        try {
                            responseString=response.body().string();
                            response.body().close();
                            responseString = JQEncrypt.decrypt(responseString);
                            success = true;
                        }catch (Exception e){
                            e.printStackTrace();
                            responseString=mContext.getString(R.string.base_toast_upload_fail);
                        }
                        break;
                    case XMAS_HTTP_REQUEST:
                        try {
                            responseString=response.body().string();
                            response.body().close();
                            responseString = JQEncrypt.decrypt(responseString);
                            success = true;
                            // The key matches the one registered in excuteOkhttpRequest; if it is
                            // still registered the call is removed from the map, otherwise the
                            // request's web callback is cleared.
                            String key = request.getRequestUrl();
                            if (request.bizObj!=null){
                                key = MD5Util.MD5(request.getRequestUrl() + request.bizObj.toString());
                            }
                            if (ICHttpClient.getInstance().mOkHttpCallMap.containsKey(key)) {
                                ICHttpClient.getInstance().removeRequestByUrl(key);
                            } else {
                                request.setWebCallBack(null);

                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            responseString=mContext.getString(R.string.base_toast_data_error_fail);
                        }
                        break;
                    case DOWNLOAD_REQUEST_CODE:
                            // For downloads, the file name is the last 10 characters of the
                            // MD5-based name plus the URL's extension, and the body is streamed to
                            // JqXmasDownloadHelper before returning without a page callback.
                            LockCache.setIsSysApp(mContext, LockCache.getLockUserId(mContext),true);
                            try {
                                String url = (String) request.getBizParam("attUrl");
                                String suffix = url.substring(url.lastIndexOf("."), url.length());
                                String fileName = url;
                                try {
                                    String md5Name = new Md5FileNameGenerator().generate(url);
                                    fileName = md5Name
                                            .substring(md5Name.length() - 10, md5Name.length());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                fileName = fileName + suffix;
                                ResponseBody  responseBody =response.body();
                                long lenght = responseBody.contentLength();
                                if(responseBody != null){
                                    InputStream inputStream = responseBody.byteStream();
                                    JqXmasDownloadHelper.download(mContext, inputStream, lenght,
                                            getDownloadFile(fileName));
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        // A download that throws falls through to callBackResult with an empty
                        // message and success false.
                        break;
                    default:
                        break;
                }
                } catch (Exception e) {
                    e.printStackTrace();
                    responseString=mContext.getString(R.string.base_toast_data_error_fail);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            responseString=mContext.getString(R.string.base_toast_request_fail);
        }
        // Single exit for every path that did not return early; success is true only for upload
        // and request bodies that decrypted without error.
        callBackResult(method,responseString,success);
    }
    /**
     * Posts to the UI thread, always cancelling the progress dialog first; success passes the raw
     * message to loadSuccess, and failure passes {"message": text} to loadError. Nothing happens
     * when mContext is null, and only the dialog is cancelled when method is null.
     */
    private void callBackResult(final EMMJSMethod method,final String message,final  boolean success){
        if(mContext != null){
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtil.getInstance().cancelProgressDialog();
                    try {
                        if(method != null){
                            if(success){
                                loadSuccess(method,message);
                            }else{
                                loadError(method,jsonObject.put("message", message).toString());
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    /**
     * Requests a new SSO session. When the returned "code" is the success value, the original call
     * is re-run through execute(method, true, progress) with hasGetSSO set, so one more
     * session-not-found becomes a failure. Any other code reports failure, and the account,
     * password or IC-session codes also log out when online.
     */
    private void getSSO(final boolean progress,final EMMJSMethod method) {
        if (NetWorkUtil.isNetworkConnected(mContext)) {
            if(progress){
                DialogUtil.getInstance().showProgressDialog(mContext);
            }
            GetSsoRequst getNewSsoRequest = new GetSsoRequst();
            NetWork.getInstance().sendSSORequest(getNewSsoRequest, new SsoCallback() {

                @Override
                public void success(final String responseString, Response response,
                                    final Object... params) {
                    ((Activity) mContext).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            DialogUtil.getInstance().cancelProgressDialog();
                            if (!TextUtils.isEmpty(responseString)) {
                                String status = "";
                                try {
                                    status = (String) (new JSONObject(responseString)).get("code");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (!status.equals(NetWork.SUCCESS_CODE_SUCCESS + "")) {
                                    callBackResult(method, mContext.getString(R.string.base_toast_request_fail), false);
                                }
                                if (status.equals(NetWork.SUCCESS_CODE_SUCCESS + "")) {
                                    boolean progress = true;
                                    // A Boolean passed back in params[0] overrides the default
                                    // progress flag for the retried call.
                                    if (params != null && params.length > 0) {
                                        progress = (Boolean) params[0];
                                    }
                                    try {
                                        execute(method, true, progress);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else if (status.equals(NetWork.ERROR_CODE_ACCOUNT_ERROR + "") || TextUtils.equals(status, NetWork.ERROR_CODE_ACCOUNT_PWD_ERROR + "") || TextUtils.equals(status, NetWork.ERROR_CODE_IC_SESSION_NOT_FOUND + "")) {
                                    if (NetWorkUtil.isNetworkConnected(mContext)) {
                                        ICContext.getInstance().getMessageController()
                                                .logoutIC_SSO((Activity) mContext);
                                    }
                                }
                            }
                        }

                    });
                }

                @Override
                public void fail() {
                    ((Activity) mContext).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            DialogUtil.getInstance().cancelProgressDialog();
                        }
                    });
                    Log.i("info", "request Plugin getSSO fail ");
                    callBackResult(method, mContext.getString(R.string.base_toast_request_fail), false);

                }
            });
        }else {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    /**
     * Stores tryAgrain in hasGetSSO before re-running the single-argument execute, so the retried
     * call knows an SSO refresh already happened.
     */
    public boolean execute(EMMJSMethod emmjsMethod, boolean tryAgrain, boolean progress) throws JSONException {
        hasGetSSO = tryAgrain;
        execute(emmjsMethod);
        return true;
    }
}
