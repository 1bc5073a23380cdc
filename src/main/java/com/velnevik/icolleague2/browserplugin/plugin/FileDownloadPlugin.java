/*
 * Bridges three calls from the embedded browser: downloading an attachment, downloading and
 * playing a voice clip, and opening a local or remote file. execute parses the JSON parameter into
 * a URL, a file name, a path, request headers and a request body, then branches on the API name.
 * Downloads go through downloadFile, which sends either a plain OkHttp request (third-party) or an
 * XmasRequest. Back on the UI thread it writes the returned stream into the app's file root and
 * answers the page through loadSuccess or loadError. The pending call is kept in the method field,
 * and a static field tracks the "file already exists" dialog.
 */
package com.velnevik.icolleague2.browserplugin.plugin;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.velnevik.base.tools.JQFileOpenHelper;
import com.velnevik.base.xmasnet.JqXmasDownloadHelper;
import com.velnevik.base.xmasnet.XmasRequest;
import com.velnevik.bean.BasePhotoBean;
import com.velnevik.icolleague.portal.VoiceManager;
import com.velnevik.icolleague2.base.LookPicActivity;
import com.velnevik.icolleague2.browserplugin.R;
import com.velnevik.icolleague2.browserplugin.entity.EMMJSMethod;
import com.velnevik.icolleague2.utils.BaseUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.MD5Util;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;
import com.velnevik.icolleague2.utils.net.OkhttDownloadRequest;
import com.velnevik.icolleague2.view.CustomDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载文件
 */
public class FileDownloadPlugin extends EMMJSPlugin {

    /**
     * The call being served. It is set by each execute and read by the asynchronous callbacks when
     * they run, not when the request was sent. The download result paths set it back to null once
     * they have answered.
     */
    EMMJSMethod method;

    @Override
    public boolean execute(EMMJSMethod method) {
        this.method = method;
        // url and fileName start as null when the keys are absent. filePath starts as "", so
        // jqOpenFile with no filePath works on an empty path.
        String url = null;
        String fileName = null;
        String filePath = "";
        // 用于校验下载接口是请求统一网关还是第三方网关
        boolean isThirdDownload = false;
        String xmasSession = "";
        String requestParam = "";
        // header is filled from xmas-session and then from requestHeaders. body is filled from
        // requestParams. Both are used only by downloadFile.
        Map<String, String> header = new HashMap<>();
        Map<String, String> body = new HashMap<>();
        // A JSONException is swallowed. Keys read before the failure keep their values, the rest
        // keep their defaults, and the method still goes on to the API branch below.
        try {
            JSONObject object = new JSONObject(method.getParam());
            if (object.has("fileName")) {
                fileName = object.getString("fileName");
            }
            if (object.has("filePath")){
             filePath= object.getString("filePath");
            }
            if (object.has("url")) {
                url = object.getString("url");
            }
            // xmas-session
            if (object.has("xmas-session")) {
                xmasSession = object.getString("xmas-session");
            }
            if (object.has("thirdDownload")) {
                isThirdDownload = object.getBoolean("thirdDownload");
            }
            if (object.has("requestParam")) {
                requestParam = object.getString("requestParam");
            }
            // xmas-session is only added when non-empty. Because requestHeaders is copied
            // afterwards, a requestHeaders entry with the same key replaces it, as HashMap.put
            // overwrites.
            if (!TextUtils.isEmpty(xmasSession)) {
                header.put("xmas-session", xmasSession);
            }

            // requestHeaders
            if (object.has("requestHeaders")) {
                JSONObject requestHeaders = object.getJSONObject("requestHeaders");
                Iterator<String> iterator = requestHeaders.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // org.json getString coerces non-string values, so a number 5 becomes the
                    // header value "5".
                    String value = requestHeaders.getString(key);
                    header.put(key, value);
                }
            }

            // requestParams
            if (object.has("requestParams")) {
                JSONObject requestParams = object.getJSONObject("requestParams");
                Iterator<String> iterator = requestParams.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = requestParams.getString(key);
                    body.put(key, value);
                }
            }

        } catch (JSONException e) {
        }

        // Attachment download. The local target is checked first so the user can reuse an existing
        // copy.
        if (TextUtils.equals(method.getApiname(), "fileDownload")) {
            // 已经存在文件弹框提示

            String rootPath = FileUtil.getFilePath(mContext);
            // With a non-empty fileName the file is rootPath/fileName. Otherwise the name is the
            // MD5 of the URL followed by fileName. An empty fileName adds nothing, while a null
            // fileName is appended by string concatenation as the text "null".
            final File file = new File(rootPath, TextUtils.isEmpty(fileName) ? MD5Util.MD5(url) + fileName : fileName);
            // The user is asked only when the file exists and the app data flag
            // "unCheckAttachment" is not "1". Otherwise any old copy is deleted and a fresh
            // download starts. downloadFile saves under fileName or a server-supplied name, not
            // under the hashed name built above.
            if (file.exists() && !TextUtils.equals(CacheUtil.getInstance().getAppData("unCheckAttachment"), "1")) {
                showWarnDownload(url, header, body, fileName, requestParam, file, isThirdDownload);
            } else {
                // delete on a file that does not exist just returns false, so this is harmless
                // when there is no copy.
                file.delete();
                downloadFile(url, header, body, fileName, requestParam, isThirdDownload);
            }
        } else if (TextUtils.equals(method.getApiname(), "voiceDownload")) {
            // A cached clip is reused only when the extension compares equal to ".spx" and the
            // file is present in the audio folder. Success "1" is reported before playback starts.
            String type = FileUtil.getExtentionName(fileName);
            final File file = new File(FilePathUtil.getInstance().getAudioPath(), fileName);
            if (TextUtils.equals(type, ".spx") && file.exists()) {
                loadSuccess(method, "1");
                VoiceManager.getInstance().startPlay(file.getPath());
            } else {
                // This download goes through the same path as attachments, so it is written under
                // FileUtil.getFilePath, not under the audio folder checked above.
                downloadFile(url, header, body, fileName, requestParam, isThirdDownload);
            }
        }else  if (TextUtils.equals(method.getApiname(), "jqOpenFile")) {

            // Images open in the picture viewer as a one-item list shown from index 0. A path
            // starting with "http" (which also covers "https") is marked as a network resource.
            // Any other path is opened as a local File.
            if ( BaseUtil.isImage( filePath )) {
                ArrayList<BasePhotoBean> beanList = new ArrayList<>();
                BasePhotoBean basePhotoBean = new BasePhotoBean();
                basePhotoBean.url =  filePath ;
                basePhotoBean.isNetResource =   basePhotoBean.url .startsWith("http");
                beanList.add( basePhotoBean );
                LookPicActivity.luanch(mContext, beanList ,0, true);
            } else {
                JQFileOpenHelper. open(mContext, new File(filePath ));
            }

        }

        // This always returns true, even for an unknown API name or unparsable JSON. Results reach
        // the page only through loadSuccess or loadError.
        return true;
    }

    /**
     * Static, so it is shared by all plugin instances. showWarnDownload dismisses any earlier
     * dialog before showing a new one, and the dismiss listener resets this to null.
     */
    public static CustomDialog fileDialog;

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. A separator is appended to
     * the base so that "/x/files2/a" is not counted as inside "/x/files". For example, root
     * "/x/files" with name "../a" resolves to "/x/a" and is rejected. Naming the root itself also
     * fails, because it lacks the trailing separator. Any IOException counts as outside.
     */
    private static boolean isInsideFolder(String rootPath, File target) {
        try {
            String base = new File(rootPath).getCanonicalPath();
            String path = target.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Anything that is not an InputStream, including null, is ignored. The close runs on a new
     * thread so it stays off the UI thread that its callers run on. Failures are only printed.
     */
    private static void closeStream(final Object stream) {
        if (stream instanceof InputStream) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ((InputStream) stream).close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Parameters are final because the button listeners capture them. "Open directly" opens the
     * existing file without calling loadSuccess or loadError. "Redownload" deletes the file and
     * restarts the download with the same request data.
     */
    private void showWarnDownload(final String finalUrl, final Map<String, String> finalHeader, final Map<String, String> finalBody, final String finalFileName,
                                  final String finalRequestParam, final File file, final boolean finalIsThirdDownload) {
        // Dismissing the previous dialog also fires its dismiss listener. Any exception from a
        // stale dialog is printed and ignored.
        try {
            if (fileDialog != null) {
                fileDialog.dismiss();
                fileDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setTitle(R.string.base_dialog_notifyTitle);
        builder.setMessage(R.string.base_dialog_file_exist);
        builder.setNegativeButton(R.string.base_label_open_direct, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                JQFileOpenHelper.open(mContext, file);
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.base_label_redownload, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (file != null) {
                    file.delete();
                }
                downloadFile(finalUrl, finalHeader, finalBody, finalFileName, finalRequestParam, finalIsThirdDownload);
                dialog.dismiss();
            }
        });
        fileDialog = builder.create();
        // Clearing the static reference on every dismiss, whether by button or by cancel, lets the
        // next call start without a leftover dialog.
        fileDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                fileDialog = null;
            }
        });
        fileDialog.show();
    }

    /**
     * 下载文件
     *
     * @param url
     * @param header
     * @param body
     * @param fileName
     * @param requestParam
     * @param isThirdDownload
     */
    private void downloadFile(final String url, final Map<String, String> header, final Map<String, String> body, final String fileName, final String requestParam,
                              final boolean isThirdDownload) {
        // 判断网络
        if (NetWorkUtil.isNetworkConnected(mContext)) {
            // The progress dialog is shown before the request is sent. Both success and fail
            // callbacks cancel it first on the UI thread.
            DialogUtil.getInstance().showProgressDialog(mContext);
            // The third-party path sends the header and body maps through OkhttDownloadRequest.
            // requestParam is not used on this path.
            if (isThirdDownload) {// 第三方下载
                NetWork.getInstance().sendDownloadRequest(new OkhttDownloadRequest(url, header, body),
                        new NetWorkCallback() {
                            @Override
                            public void success(final String responseString, Response response, final Object... objs) {
                                try {
                                    ((Activity) mContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            DialogUtil.getInstance().cancelProgressDialog();

                                            // As read here, objs[0] is the HTTP status, objs[1]
                                            // the body InputStream, objs[2] its length as a long,
                                            // and objs[4] an optional server-supplied file name.
                                            // Only status 200 is treated as a success.
                                            if ((int) objs[0] == 200) {
                                                String rootPath = FileUtil.getFilePath(mContext);
                                                String name = fileName;
                                                // A name given by the page wins. The server name is
                                                // used only when the page gave none and the array
                                                // has a fifth element.
                                                if (TextUtils.isEmpty(name) && objs.length > 4) {
                                                    name = (String) objs[4];
                                                }
                                                // With no usable name, the stream is closed unread
                                                // and the page gets success "0" rather than an
                                                // error.
                                                if (TextUtils.isEmpty(name)) {
                                                    closeStream(objs[1]);
                                                    loadSuccess(method, "0");
                                                } else if (!isInsideFolder(rootPath, new File(rootPath, name))) {
                                                    closeStream(objs[1]);
                                                    loadError(method, mContext.getString(R.string.util_label_download_fail));
                                                } else {
                                                    // Success "1" is reported as soon as
                                                    // JqXmasDownloadHelper.download returns.
                                                    JqXmasDownloadHelper.download(mContext, (InputStream) objs[1], (long) objs[2], new File(rootPath, name));
                                                    loadSuccess(method, "1");
                                                }

                                            } else {
                                                // For any status other than 200 the page gets a
                                                // failure. The toast shows the response text, or the
                                                // generic failure message when that text is null or
                                                // empty.
                                                loadError(method, mContext.getString(R.string.util_label_download_fail));
                                                Toast.makeText(
                                                        mContext,
                                                        (responseString == null || responseString
                                                                .equals("")) ? mContext
                                                                .getString(R.string.util_label_download_fail)
                                                                : responseString,
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                            method = null;
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void fail(final int errorCode, final String message, final Object... objs) {
                                try {
                                    ((Activity) mContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            DialogUtil.getInstance().cancelProgressDialog();
                                            loadError(method, mContext.getString(R.string.util_label_download_fail));
                                            Toast.makeText(mContext, mContext.getString(R.string.util_label_download_fail), Toast.LENGTH_SHORT)
                                                    .show();
                                            method = null;
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            } else {// 其他方式下载
                // 组装请求头
                XmasRequest request = new XmasRequest(url, null);
                Iterator<String> iter = header.keySet().iterator();
                while (iter.hasNext()) {
                    String key = iter.next();
                    String value = header.get(key).toString();
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        request.addCustomsHeader(key, value);
                    }
                }
                // 组装请求体
                if (TextUtils.isEmpty(requestParam)) {
                    Iterator<String> iter2 = body.keySet().iterator();
                    while (iter2.hasNext()) {
                        String key = iter2.next();
                        String value = body.get(key).toString();
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                            request.addCustomsEntity(key, value);
                        }
                    }
                } else {
                    request.setRequestParam(requestParam);
                }
                NetWork.getInstance().sendXmasDownloadRequest(request, new NetWorkCallback() {
                    @Override
                    public void success(final String responseString, Response response, final Object... objs) {
                        try {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogUtil.getInstance().cancelProgressDialog();
                                    // The gateway response is handled exactly like the third-party
                                    // one: name fallback, the root-folder check, writing the file,
                                    // then reporting "1", "0" or a failure.
                                    if ((int) objs[0] == 200) {
                                        String rootPath = FileUtil.getFilePath(mContext);

                                        String name = fileName;
                                        if (TextUtils.isEmpty(name) && objs.length > 4) {
                                            name = (String) objs[4];
                                        }
                                        if (TextUtils.isEmpty(name)) {
                                            closeStream(objs[1]);
                                            loadSuccess(method, "0");
                                        } else if (!isInsideFolder(rootPath, new File(rootPath, name))) {
                                            closeStream(objs[1]);
                                            loadError(method, mContext.getString(R.string.util_label_download_fail));
                                        } else {
                                            JqXmasDownloadHelper.download(mContext, (InputStream) objs[1], (long) objs[2], new File(rootPath, name));
                                            loadSuccess(method, "1");
                                        }

                                    } else {
                                        loadError(method, mContext.getString(R.string.util_label_download_fail));
                                        Toast.makeText(
                                                mContext,
                                                (responseString == null || responseString
                                                        .equals("")) ? mContext
                                                        .getString(R.string.util_label_download_fail)
                                                        : responseString,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                    method = null;
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void fail(final int errorCode, final String message, final Object... objs) {
                        try {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogUtil.getInstance().cancelProgressDialog();
                                    loadError(method, mContext.getString(R.string.util_label_download_fail));
                                    Toast.makeText(mContext, mContext.getString(R.string.util_label_download_fail), Toast.LENGTH_SHORT)
                                            .show();
                                    method = null;
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadError(method, mContext.getString(R.string.base_toast_check_network));
                    Toast.makeText(mContext, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
