/*
 * Serves named calls from web pages shown in the app's browser. execute switches on the API name,
 * parses the JSON parameter, calls device, cache, package or UI helpers, and answers through
 * loadSuccess or loadError inherited from EMMJSPlugin. Calls that open another screen (QR scan,
 * camera, image picker, fingerprint) park the request in mJSMethod; the answer is sent later from
 * onActivityResult, onRequestPermissionsResult or the fingerprint dialog's onConfirmed. Voice
 * recording shares startTime and recordFileName between startVoice and stopVoice, so stopVoice is
 * meant to follow a startVoice on the same instance. Permission warnings go through one builder
 * field, so a second warning is skipped while one is open.
 */
package com.velnevik.icolleague2.browserplugin.plugin;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Toast;

import com.velnevik.icolleague.portal.VoiceManager;
import com.velnevik.icolleague2.actionlog.bean.ICActionBean;
import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.base.BaseQRCodeZxingActivity;
import com.velnevik.icolleague2.browserplugin.R;
import com.velnevik.icolleague2.browserplugin.activity.ICBrowserActivity;
import com.velnevik.icolleague2.browserplugin.entity.EMMJSMethod;
import com.velnevik.icolleague2.browserplugin.util.EMMBrowserUtil;
import com.velnevik.icolleague2.utils.AppManagerUtil;
import com.velnevik.icolleague2.utils.BitmapUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.DeviceUtils;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.JQEncrypt;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.PackageUtils;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.view.CustomDialog;
import com.velnevik.icolleague2.view.FingerprintDialog;
import com.velnevik.ui.pattern.LockCache;

import java.io.File;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import net.iharder.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the fingerprint dialog listener so the dialog started from tryUseFingerprint or
 * onRequestPermissionsResult reports back here. onConfirmed casts its object argument back to
 * EMMJSMethod to know which page request to answer.
 */
public class EMMDataPlugin extends EMMJSPlugin implements FingerprintDialog.FingerprintListener {
    /**
     * Request waiting for an answer from another screen. It is set by jqGetScannerResult,
     * pickImage, camera and jqOpenFingerprint, and read in onActivityResult and the fingerprint
     * paths. There is only one slot, so a second such call before the first returns replaces the
     * pending request.
     */
    private EMMJSMethod mJSMethod;

    /**
     * Wall-clock millis taken when startVoice begins recording; stopVoice subtracts it to get the
     * length in whole seconds. It holds zero until startVoice has run once.
     */
    private long startTime = 0L;
    /**
     * Random file name handed to VoiceManager.start; stopVoice appends it to the audio directory
     * path to tell the page where the recording is.
     */
    private String recordFileName;

    /**
     * Request code for the scanner screen, matched in onActivityResult. It must stay distinct from
     * 5 (image picker) and 6 (camera), which share the same switch.
     */
    private final int SCANNCER_REQUEST_CODE = 2001;

    /**
     * Platform strings that getDeviceInfo reports; getPlatform picks the second one only when
     * Build.MANUFACTURER equals the manufacturer string below exactly.
     */
    private final String ANDROID_PLATFORM = "Android";
    private final String AMAZON_PLATFORM = "amazon-fireos";
    private final String AMAZON_DEVICE = "Amazon";

    /**
     * Builder of the missing-permission dialog that is currently open, or null when none is.
     * showMissingPermissionDialog builds a dialog only while this is null, and that dialog's OK
     * button resets it to null.
     */
    private CustomDialog.Builder customBuilder;

    /**
     * Returns true when the chosen case finishes without throwing, and also for names no case
     * matches, since they fall through the switch. Any exception from a case, such as a
     * JSONException from a malformed param or a ClassCastException from a wrong element type, is
     * printed and yields false; most cases then send no callback, so the page is left waiting.
     * startVoice returns false early when recording is not allowed.
     */
    @Override
    public boolean execute(EMMJSMethod emmjsMethod) {
        boolean isValid = false;
        try {
            switch (emmjsMethod.getApiname()) {
                case "jqGetScannerResult":
                    mJSMethod = emmjsMethod;
                    // The scanned text comes back to onActivityResult under SCANNCER_REQUEST_CODE,
                    // where it is wrapped as qrcodeInfo and sent to the request stored just above.
                    Intent jqGetScannerResultIntent = new Intent(mContext, BaseQRCodeZxingActivity.class);
                    jqGetScannerResultIntent.putExtra("unNeedDealResult", true);
                    ctx.startActivityForResult(this, jqGetScannerResultIntent, SCANNCER_REQUEST_CODE);
                    break;
                case "jqLaunchApp":
                    // Param is a JSON object. Without an appCode key nothing is launched, and in
                    // either case no result is sent back to the page.
                    JSONObject jqLaunchAppJosn = new JSONObject(emmjsMethod.getParam());
                    if (jqLaunchAppJosn.has("appCode")) {
                        PackageUtils.launcherApp(mContext, jqLaunchAppJosn.getString("appCode"));
                    }
                    break;
                case "jqGetNetworkType":
                    // 获取网络连接类型
                    String netType = "UNKNOW";
                    // Wi-Fi is checked first, so it wins when both links are up; with neither, the
                    // default string is reported.
                    if (NetWorkUtil.isWifiConnected(mContext)) {
                        netType = "WIFI";
                    } else if (NetWorkUtil.isMobileConnected(mContext)) {
                        netType = "MOBILE";
                    }
                    JSONObject jqGetNetworkTypeResult = new JSONObject();
                    jqGetNetworkTypeResult.put("result", netType);
                    loadSuccess(emmjsMethod, jqGetNetworkTypeResult.toString());
                    break;
                case "jqInstalled":
                    // Acts only when the object has a url key, and never sends a result back to
                    // the page.
                    JSONObject jqInstalledJosn = new JSONObject(emmjsMethod.getParam());
                    if (jqInstalledJosn.has("url")) {
                        PackageUtils.executeInstallApp(jqInstalledJosn.getString("url"), mContext);
                    }
                    break;
                case "jqIsInstalled":
                    // Answers even when appCode is absent, reporting install false instead of
                    // failing the call.
                    JSONObject jqIsInstallJosn = new JSONObject(emmjsMethod.getParam());
                    JSONObject jqIsInstallResult = new JSONObject();
                    if (jqIsInstallJosn.has("appCode")) {
                        jqIsInstallResult.put("install", PackageUtils.isInstalled(mContext, jqIsInstallJosn.getString("appCode")));
                    } else {
                        jqIsInstallResult.put("install", false);
                    }
                    loadSuccess(emmjsMethod, jqIsInstallResult.toString());
                    break;
                case "jqGetLocalAppInfo":
                    // version is the installed version name of appCode. needUpdate is added only
                    // when the caller also passes a version to compare against, so the page must
                    // treat that key as optional; without appCode only install false is returned.
                    JSONObject jqGetLocalAppInfoJosn = new JSONObject(emmjsMethod.getParam());
                    JSONObject jqGetLocalAppInfoResult = new JSONObject();
                    if (jqGetLocalAppInfoJosn.has("appCode")) {
                        jqGetLocalAppInfoResult.put("install", PackageUtils.isInstalled(mContext, jqGetLocalAppInfoJosn.getString("appCode")));
                        jqGetLocalAppInfoResult.put("version", PackageUtils.getVersionName(mContext, jqGetLocalAppInfoJosn.getString("appCode")));
                        if (jqGetLocalAppInfoJosn.has("version")) {
                            jqGetLocalAppInfoResult.put("needUpdate", PackageUtils.needUpdate(PackageUtils.getVersionName(mContext, jqGetLocalAppInfoJosn.getString("appCode")), jqGetLocalAppInfoJosn.getString("version")));
                        }
                    } else {
                        jqGetLocalAppInfoResult.put("install", false);
                    }
                    loadSuccess(emmjsMethod, jqGetLocalAppInfoResult.toString());
                    break;
                case "jqGetWidth":
                    JSONObject jqGetWidthJosn = new JSONObject(emmjsMethod.getParam());
                    // Reads the page's width in dp and converts it to pixels for this screen; the
                    // answer is the bare number as text. A missing or non-numeric width throws,
                    // and execute returns false.
                    int width = jqGetWidthJosn.getInt("width");
                    width = DisplayUtil.dip2px(mContext, width);
                    loadSuccess(emmjsMethod, width + "");
                    break;
                case "getDeviceInfo":
                    loadSuccess(emmjsMethod, getDeviceInfo());
                    break;
                case "getXmasSession":
                    // Answers with an object holding the cached session under the key
                    // xmas_session; getSSO below returns the same text.
                    String session = CacheUtil.getInstance().getSession();
                    String temp = "{\"xmas_session\":\"" + session + "\"}";
                    loadSuccess(emmjsMethod, temp);
                    break;
                case "getSSO":
                    String xmasSession = CacheUtil.getInstance().getSession();
                    loadSuccess(emmjsMethod, "{\"xmas_session\":\"" + xmasSession + "\"}");
                    break;
                case "jqGetActionCode":
                    // Passes the cached action code straight through as the callback text, without
                    // wrapping it in JSON.
                    String actionCode = CacheUtil.getInstance().getICH5FromActionCode();
                    loadSuccess(emmjsMethod, actionCode);
                    break;
                case "jqAddActionLog":
                    // The inner try catches a bad log entry: it is printed and dropped, execute
                    // still returns true, and the page gets no callback either way.
                    try {
                        // Param is an array whose first element is the log object. Absent fields
                        // default to empty strings, and useTime defaults to the current millis as
                        // text.
                        JSONArray logArr = new JSONArray(emmjsMethod.getParam());
                        JSONObject logJson = logArr.getJSONObject(0);
                        String fromFunCode = "";
                        String funCode = "";
                        String appCode = "";
                        String useTime = System.currentTimeMillis() + "";
                        if (logJson.has("fromFunCode")) {
                            fromFunCode = logJson.getString("fromFunCode");
                        }
                        if (logJson.has("funCode")) {
                            funCode = logJson.getString("funCode");
                        }
                        if (logJson.has("appCode")) {
                            appCode = logJson.getString("appCode");
                        }
                        if (logJson.has("useTime")) {
                            useTime = logJson.getString("useTime");
                        }
                        // The constructor takes funCode first and fromFunCode second, which is not
                        // the order the fields are read above.
                        ICActionLogUtil.getInstance().addActionLog(new ICActionBean(funCode, fromFunCode, appCode, useTime));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "savadata":
                    // Param is an array [key, value]. Both elements are cast to String, so a
                    // number in either slot throws and execute returns false. An empty param sends
                    // no callback.
                    if (!TextUtils.isEmpty(emmjsMethod.getParam())) {
                        JSONArray jsonArr = new JSONArray(emmjsMethod.getParam());
                        String key = (String) jsonArr.get(0);
                        String value = (String) jsonArr.get(1);
                        CacheUtil.getInstance().saveAppData(key, value);
                        loadSuccess(emmjsMethod, mContext.getString(R.string.base_toast_save_success));
                    }
                    break;
                case "getdata":
                    // Param is [key]; the stored value is returned as the raw callback text.
                    if (!TextUtils.isEmpty(emmjsMethod.getParam())) {
                        JSONArray jsonArr = new JSONArray(emmjsMethod.getParam());
                        String key = (String) jsonArr.get(0);
                        loadSuccess(emmjsMethod, CacheUtil.getInstance().getAppData(key));
                    }
                    break;
                case "encrypt":
                    try {
                        // Param is [{"string": text}]. The helper's output goes back as plain
                        // text, and any failure, including a missing key, sends the localized
                        // failure message through loadError instead of leaving the page waiting.
                        JSONArray argsArr = new JSONArray(emmjsMethod.getParam());
                        JSONObject bizObject = argsArr.getJSONObject(0);
                        String encrypt = JQEncrypt.encrypt(bizObject.getString("string"));
                        loadSuccess(emmjsMethod, encrypt);
                    } catch (Exception e) {
                        e.printStackTrace();
                        loadError(emmjsMethod, mContext.getString(R.string.base_toast_encrypt_fail));
                    }
                    break;
                case "decrypt":
                    try {
                        // Same param shape and error handling as encrypt, using the decrypt helper
                        // and its own failure message.
                        JSONArray argsArr = new JSONArray(emmjsMethod.getParam());
                        JSONObject bizObject = argsArr.getJSONObject(0);
                        String decrypt = JQEncrypt.decrypt(bizObject.getString("string"));
                        loadSuccess(emmjsMethod, decrypt);
                    } catch (Exception e) {
                        e.printStackTrace();
                        loadError(emmjsMethod, mContext.getString(R.string.base_toast_decrypt_fail));
                    }
                    break;
                case "jqDecrypt":
                    try {
                        // Unlike decrypt, the param here is a plain object rather than an array,
                        // and the plaintext goes back as a JSON object when it parses as one.
                        JSONObject ruselutObject = new JSONObject(emmjsMethod.getParam());
                        String decrypt = JQEncrypt.decrypt(ruselutObject.getString("string"));
                        // When the decrypted text is not a JSON object, the raw string is returned
                        // instead, so the page may receive either form.
                        try {
                            JSONObject decryptresult = new JSONObject(decrypt);
                            loadSuccessJsonObject(emmjsMethod, decryptresult);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            loadSuccess(emmjsMethod, decrypt);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        loadError(emmjsMethod, mContext.getString(R.string.base_toast_decrypt_fail));
                    }
                    break;
                case "startVoice":
                    // checkAppOps shows a warning dialog when recording is denied. Returning false
                    // here skips both the success callback and the recorder start.
                    isValid = checkAppOps(mContext, AppOpsManager.OPSTR_RECORD_AUDIO, mContext.getString(R.string.base_dialog_no_record_permission));
                    if (!isValid) {
                        return false;
                    }
                    // The start time is taken and success reported before the recorder starts; the
                    // random file name is kept in the field so stopVoice can build the path.
                    startTime = System.currentTimeMillis();
                    loadSuccess(emmjsMethod, "{\"msg\":\"success\"}");
                    recordFileName = FileUtil.getRandomFileName();
                    VoiceManager.getInstance().start(recordFileName);
                    break;
                case "stopVoice":
                    // Elapsed seconds are truncated by integer division: 2999 ms gives 2, 3000 ms
                    // gives 3.
                    long time = (System.currentTimeMillis() - startTime) / 1000;
                    VoiceManager.getInstance().stop();
                    // Answer is an object with filepath, msg and time, where time is a JSON number
                    // rather than a string.
                    String stopVoiceResult = "{\"filepath\":\"" + FilePathUtil.getInstance().getAudioPath()
                            + recordFileName
                            + "\",\"msg\": \"success\",\"time\": " + time + "}";
                    loadSuccess(emmjsMethod, stopVoiceResult);
                    break;
                case "playVoice":
                    try {
                        // Param is [{"filepath": path}]. A missing file shows a toast instead of
                        // playing, and errors are printed. No callback is sent in any of these
                        // outcomes.
                        if (!TextUtils.isEmpty(emmjsMethod.getParam())) {
                            JSONArray jsonArr = new JSONArray(emmjsMethod.getParam());
                            JSONObject jsonObject = (JSONObject) jsonArr.get(0);
                            String path = (String) jsonObject.get("filepath");
                            File file = new File(path);
                            if (file.exists()) {
                                VoiceManager.getInstance().startPlay(path);
                            } else {
                                Toast.makeText(mContext, R.string.base_toast_audio_not_find, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "stopPlayVoice":
                    // Stops playback without answering the page.
                    VoiceManager.getInstance().stopPlay();
                    break;
                case "jqSetBrowserTopBarShow":
                    // Param is [flag]; the string "1" means show and anything else means hide.
                    // Inside the browser activity the setting goes straight to it; elsewhere it is
                    // broadcast locally for the hosting web fragment, with type 0 for the whole
                    // top bar.
                    JSONArray topBar = new JSONArray(emmjsMethod.getParam());
                    if (ctx.getActivity() instanceof ICBrowserActivity) {
                        ((ICBrowserActivity) ctx.getActivity()).setBrowserTopBarOrZoom("SET_APPBAR_SHOW", 0, TextUtils.equals((String) topBar.get(0), "1"));
                    } else {
                        Intent intent = new Intent();
                        intent.setAction(Constants.getAppstoreWebFragmentAction(mContext));
                        intent.putExtra("show", TextUtils.equals((String) topBar.get(0), "1"));
                        intent.putExtra("type", 0);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    }
                    break;
                case "jqSetBrowserForbidZoomControls":
                    // Same flag rule. Inside the browser activity the zoom action string is passed
                    // as the first argument where the top-bar cases pass SET_APPBAR_SHOW;
                    // elsewhere the flag travels as forbidZoomControls on a separate broadcast
                    // action.
                    JSONArray zoom = new JSONArray(emmjsMethod.getParam());
                    if (ctx.getActivity() instanceof ICBrowserActivity) {
                        ((ICBrowserActivity) ctx.getActivity()).setBrowserTopBarOrZoom(Constants.getZoomWebActivityAction(mContext), 0, TextUtils.equals((String) zoom.get(0), "1"));
                    } else {
                        Intent zoomIntent = new Intent();
                        zoomIntent.setAction(Constants.getZoomWebFragmentAction(mContext));
                        zoomIntent.putExtra("forbidZoomControls", TextUtils.equals((String) zoom.get(0), "1"));
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(zoomIntent);
                    }
                    break;
                case "jqSetBrowserTopBarCloseShow":
                    // Type 1 selects the close button; otherwise it follows the same flag rule and
                    // routing as the top-bar case.
                    JSONArray topBarClose = new JSONArray(emmjsMethod.getParam());
                    if (ctx.getActivity() instanceof ICBrowserActivity) {
                        ((ICBrowserActivity) ctx.getActivity()).setBrowserTopBarOrZoom("SET_APPBAR_SHOW", 1, TextUtils.equals((String) topBarClose.get(0), "1"));
                    } else {
                        Intent intent = new Intent();
                        intent.setAction(Constants.getAppstoreWebFragmentAction(mContext));
                        intent.putExtra("type", 1);
                        intent.putExtra("show", TextUtils.equals((String) topBarClose.get(0), "1"));
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    }
                    break;
                case "jqSetBrowserTopBarBackShow":
                    // Type 2 selects the back button; otherwise it follows the same flag rule and
                    // routing as the top-bar case.
                    JSONArray topBarBack = new JSONArray(emmjsMethod.getParam());
                    if (ctx.getActivity() instanceof ICBrowserActivity) {
                        ((ICBrowserActivity) ctx.getActivity()).setBrowserTopBarOrZoom("SET_APPBAR_SHOW", 2, TextUtils.equals((String) topBarBack.get(0), "1"));
                    } else {
                        Intent backintent = new Intent();
                        backintent.setAction(Constants.getAppstoreWebFragmentAction(mContext));
                        backintent.putExtra("type", 2);
                        backintent.putExtra("show", TextUtils.equals((String) topBarBack.get(0), "1"));
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(backintent);
                    }
                    break;
                case "jqGetICToken":
                    // The cached token goes back as plain text, not wrapped in JSON.
                    loadSuccess(emmjsMethod, CacheUtil.getInstance().getToken());
                    break;
                case "jqGetUserInfo":
                    // Builds the answer text by joining cached values into a JSON string;
                    // getUserInfo below returns the same fields except sessionID.
                    String uid = CacheUtil.getInstance().getUserId();
                    String username = CacheUtil.getInstance().getUserName();
                    String pwd = CacheUtil.getInstance().getPwd();
                    String sessionId = CacheUtil.getInstance().getSession();
                    String callbackStr = "{\"passWord\": \"" + pwd + "\",\"userId\": \"" + uid + "\",\"userName\": \"" + username + "\",\"sessionID\":\"" + sessionId + "\"}";
                    loadSuccess(emmjsMethod, callbackStr);
                    break;
                case "jqGetEncryptUserInfo":
                    // Same as getUserInfo except that the password goes through the encrypt helper
                    // first.
                    String userid = CacheUtil.getInstance().getUserId();
                    String userName = CacheUtil.getInstance().getUserName();
                    String password = CacheUtil.getInstance().getPwd();
                    String contene = "{\"passWord\": \"" + JQEncrypt.encrypt(password) + "\",\"userId\": \"" + userid + "\",\"userName\": \"" + userName + "\"}";
                    loadSuccess(emmjsMethod, contene);
                    break;
                case "jqGetUserDetailInfo":
                    // The cached ic_user_detail_info value must parse as a JSON object. If it does
                    // not, the JSONException ends the case and no callback is sent.
                    JSONObject jqGetUserDetailInfoObject = new JSONObject();
                    jqGetUserDetailInfoObject.put("xmas-session", CacheUtil.getInstance().getSession());
                    JSONObject json = new JSONObject(CacheUtil.getInstance().getAppData("ic_user_detail_info"));
                    jqGetUserDetailInfoObject.put("data", json);
                    loadSuccess(emmjsMethod, jqGetUserDetailInfoObject.toString());
                    break;
                case "getUserInfo":
                    String userInfo = "{\"passWord\": \"" + CacheUtil.getInstance().getPwd() + "\",\"userId\": \"" + CacheUtil.getInstance().getUserId() + "\",\"userName\": \"" + CacheUtil.getInstance().getUserName() + "\"}";
                    loadSuccess(emmjsMethod, userInfo);
                    break;
                case "call":
                    // Param is [number]. It starts a direct call to tel:number through
                    // ACTION_CALL, which needs the CALL_PHONE permission; without it startActivity
                    // throws and execute returns false.
                    JSONArray argsArr = new JSONArray(emmjsMethod.getParam());
                    String phone = (String) argsArr.get(0);
                    Intent callIntent = new Intent();
                    callIntent.setAction(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + phone));
                    mContext.startActivity(callIntent);
                    break;
                case "pickImage":
                    mJSMethod = emmjsMethod;
                    // Param is [flag, optional name]. "camera" opens the camera with that file
                    // name, and anything else opens the single-image picker. The answer arrives
                    // later in onActivityResult.
                    JSONArray pickImageArr = new JSONArray(emmjsMethod.getParam());
                    String flag = (String) pickImageArr.get(0);
                    String paramPicName = "";
                    if (pickImageArr.length() > 1) {
                        paramPicName = (String) pickImageArr.get(1);
                    }
                    if (TextUtils.equals(flag, "camera")) {
                        gotoCamera(paramPicName);
                    } else {
                        gotoChoiceImage(false);
                    }
                    break;
                case "camera":
                    mJSMethod = emmjsMethod;
                    // Opens the camera with a timestamp file name; the answer arrives in
                    // onActivityResult under request code 6.
                    gotoCamera("");
                    break;
                case "jqOpenFingerprint":
                    mJSMethod = emmjsMethod;
                    // Below API 23 nothing happens and the page is never answered.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        mFingerprintManager = (FingerprintManager) mContext.getSystemService(Context.FINGERPRINT_SERVICE);
                        tryUseFingerprint();
                    }
                    break;
                case "jqHasFingerprint":
                    // Answers with the text true or false, and reports false below API 23.
                    boolean hasFinger = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        mFingerprintManager = (FingerprintManager) mContext.getSystemService(Context.FINGERPRINT_SERVICE);
                        hasFinger = AppManagerUtil.hasFingerprint(mContext);
                    }
                    loadSuccess(emmjsMethod, hasFinger + "");
                    break;
                case "jqOpenContactDetail":
                    // Opens the contacts detail screen through an implicit action built from this
                    // app's package name. userId is forwarded under the extra key userid in lower
                    // case, while userCode keeps its name.
                    JSONObject jqOpenContactDetailJosn = new JSONObject(emmjsMethod.getParam());
                    Intent jqOpenContactDetailIntent = new Intent();
                    jqOpenContactDetailIntent.setAction(mContext.getPackageName() + ".action.CONTACTS_DETAIL_ACTION");
                    if (jqOpenContactDetailJosn.has("userId")) {
                        jqOpenContactDetailIntent.putExtra("userid", jqOpenContactDetailJosn.getString("userId"));
                    }
                    if (jqOpenContactDetailJosn.has("userCode")) {
                        jqOpenContactDetailIntent.putExtra("userCode", jqOpenContactDetailJosn.getString("userCode"));
                    }
                    mContext.startActivity(jqOpenContactDetailIntent);
                    break;
                case "jqSetWebHeight":
                    JSONObject jqSetWebHeightJosn = new JSONObject(emmjsMethod.getParam());
                    // Scales the page's CSS height by the WebView's current zoom scale and adds
                    // one pixel: a height of 300 at scale 2.0 gives (int) 600.0 + 1 = 601 pixels.
                    int height = jqSetWebHeightJosn.getInt("height");
                    ViewGroup.LayoutParams layoutParams = mWebView.getLayoutParams();
                    layoutParams.height = (int) (mWebView.getScale() * height) + 1;
                    mWebView.setLayoutParams(layoutParams);
                    break;
                case "jqAlertView":
                    // All four keys are required; getString throws on a missing one and no dialog
                    // is shown. The answer comes later from the dialog's buttons.
                    JSONObject jqAlertViewJosn = new JSONObject(emmjsMethod.getParam());

                    showJqAlertViewDialog(emmjsMethod,
                            jqAlertViewJosn.getString("title"),
                            jqAlertViewJosn.getString("content"),
                            jqAlertViewJosn.getString("canCleBtnText"),
                            jqAlertViewJosn.getString("sureBtnText")
                    );
                    break;
                case "jqSetNavBar":
                    // Outside the browser activity this call and the next are ignored without a
                    // callback.
                    if (ctx.getActivity() instanceof ICBrowserActivity) {
                        ((ICBrowserActivity) ctx.getActivity()).setNavBar(emmjsMethod.getParam());
                    }
                    break;
                case "jqSetNavSearchContent":
                    if (ctx.getActivity() instanceof ICBrowserActivity) {
                        ((ICBrowserActivity) ctx.getActivity()).setNavSearchContent(emmjsMethod.getParam());
                    }
                    break;
                case "jqOpenPage":
                    // Every key is optional, with defaults of empty string or false. Both
                    // spellings of the back-refresh key are accepted, and the first spelling wins
                    // when both are present.
                    JSONObject jqOpenpageJosn = new JSONObject(emmjsMethod.getParam());
                    String openPageUrl = "";
                    String openPageTitle = "";
                    String openPageAppCode = "";
                    String openPageType = "";
                    String closeText = "";

                    boolean hideClose = false;
                    boolean hideMore = false;
                    boolean hideBack = false;
                    String backRereshJsName = "";
                    boolean showNav = false;
                    if (jqOpenpageJosn.has("url")) {
                        openPageUrl = jqOpenpageJosn.getString("url");
                    }
                    if (jqOpenpageJosn.has("title")) {
                        openPageTitle = jqOpenpageJosn.getString("title");
                    }
                    if (jqOpenpageJosn.has("type")) {
                        openPageType = jqOpenpageJosn.getString("type");
                    }
                    if (jqOpenpageJosn.has("hideBack")) {
                        hideBack = jqOpenpageJosn.getBoolean("hideBack");
                    }
                    if (jqOpenpageJosn.has("hideClose")) {
                        hideClose = jqOpenpageJosn.getBoolean("hideClose");
                    }
                    if (jqOpenpageJosn.has("hideMore")) {
                        hideMore = jqOpenpageJosn.getBoolean("hideMore");
                    }
                    if (jqOpenpageJosn.has("appCode")) {
                        openPageAppCode = jqOpenpageJosn.getString("appCode");
                    }
                    if (jqOpenpageJosn.has("forceShowTopNav")) {
                        showNav = jqOpenpageJosn.getBoolean("forceShowTopNav");
                    }

                    if (jqOpenpageJosn.has("closeText")) {
                        closeText = jqOpenpageJosn.getString("closeText");
                    }
                    if (jqOpenpageJosn.has("backRereshJsName")) {
                        backRereshJsName = jqOpenpageJosn.getString("backRereshJsName");
                    } else if (jqOpenpageJosn.has("backRefreshJsName")) {
                        backRereshJsName = jqOpenpageJosn.getString("backRefreshJsName");
                    }

                    // Type "4" opens an online light app, using the back-refresh overload only
                    // when a name was given. Any other type opens a web activity from the app
                    // store controller, and nothing opens when no controller is registered.
                    if (TextUtils.equals(openPageType, "4")) {
                        if (TextUtils.isEmpty(backRereshJsName))
                            EMMBrowserUtil.openOnlineLightApp(mContext, openPageAppCode, openPageTitle, openPageUrl, hideBack, hideClose, hideMore, showNav, closeText);
                        else
                            EMMBrowserUtil.openOnlineLightApp(mContext, openPageAppCode, openPageTitle, openPageUrl, hideBack, hideClose, hideMore, showNav, backRereshJsName, closeText);
                    } else {
                        if (ICContext.getInstance().getAppStoreController() != null) {
                            Intent intent = ICContext.getInstance().getAppStoreController().openWebActivity(mContext, openPageUrl, openPageTitle);
                            intent.putExtra("OA_NAME", openPageTitle);
                            intent.putExtra("OA_APPCODE", openPageAppCode);
                            intent.putExtra("OA_URL", openPageUrl);
                            intent.putExtra("OA_FORCE_SHOW_TITLE", showNav);
                            if (TextUtils.isEmpty(backRereshJsName)) {
                                mContext.startActivity(intent);
                            } else {
                                // With a back-refresh name, the page is started for result with
                                // request code 5000 on the context cast to Activity, so mContext
                                // must be an Activity on this path or a ClassCastException ends
                                // the case.
                                intent.putExtra("backRereshJsName", backRereshJsName);
                                ((Activity) mContext).startActivityForResult(intent, 5000);
                            }
                        }
                    }
                    break;
                case "openpage":
                    // Positional array [url, title, appcode, type] where the trailing items are
                    // optional; an empty url opens nothing. Only type "4" goes to the light-app
                    // helper, and no back-refresh or nav options exist in this form.
                    JSONArray openpageArray = new JSONArray(emmjsMethod.getParam());
                    String loadUrl = openpageArray.get(0).toString();
                    String title = "";
                    String appcode = "";
                    String urlType = "";
                    if (!TextUtils.isEmpty(loadUrl)) {
                        if (openpageArray.length() > 3)
                            urlType = openpageArray.getString(3);
                        if (openpageArray.length() > 1) {
                            title = openpageArray.getString(1);
                        }
                        if (openpageArray.length() > 2) {
                            appcode = openpageArray.getString(2);
                        }
                        if (TextUtils.equals(urlType, "4")) {
                            EMMBrowserUtil.openOnlineLightApp(mContext, appcode, title, loadUrl);
                        } else {
                            if (ICContext.getInstance().getAppStoreController() != null) {
                                Intent intent = ICContext.getInstance().getAppStoreController().openWebActivity(mContext, loadUrl, title);
                                intent.putExtra("OA_NAME", title);
                                intent.putExtra("OA_APPCODE", appcode);
                                intent.putExtra("OA_URL", loadUrl);
                                mContext.startActivity(intent);
                            }
                        }
                    }
                    break;
            }
            // Reached by every case that finishes without throwing, including names no case
            // matches.
            isValid = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isValid;
    }

    /**
     * 获取设备信息
     *
     * @return
     */
    private String getDeviceInfo() {
        // Returns an empty string when any lookup throws, so the page gets an empty answer rather
        // than a partial object.
        String deviceJsonStr = "";
        try {
            JSONObject deviceJson = new JSONObject();
            // uuid is the Settings ANDROID_ID, while deviceId comes from the IMEI helper.
            deviceJson.put("uuid", Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
            deviceJson.put("deviceId", DeviceUtils.getIMEI());
            deviceJson.put("IP", DeviceUtils.getLocatIpAddress(mContext));
            deviceJson.put("version", android.os.Build.VERSION.RELEASE);
            deviceJson.put("platform", getPlatform());
            deviceJson.put("model", android.os.Build.MODEL);
            deviceJson.put("manufacturer", android.os.Build.MANUFACTURER);
            deviceJsonStr = deviceJson.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceJsonStr;
    }

    public boolean isAmazonDevice() {
        // Case-sensitive, exact comparison of Build.MANUFACTURER with the manufacturer string.
        return Build.MANUFACTURER.equals(AMAZON_DEVICE);
    }

    public String getPlatform() {
        // Chooses the platform value reported by getDeviceInfo.
        String platform;
        if (isAmazonDevice()) {
            platform = AMAZON_PLATFORM;
        } else {
            platform = ANDROID_PLATFORM;
        }

        return platform;
    }

    private void gotoChoiceImage(boolean typeMulti) {
        // Starts the picker under request code 5 with the in-picker camera hidden and an extra
        // requesting uncompressed images. typeMulti allows up to 9 images, otherwise one;
        // pickImage passes false.
        Intent intent = new Intent(mContext, MultiImageSelectorActivity.class);
        // 是否显示调用相机拍照
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, false);
        intent.putExtra("EXTRA_UNCOMPRESS_IMAGE", true);
        if (typeMulti) {
            intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 9);
            intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);
        } else {
            intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 1);
            intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_SINGLE);
        }

        ctx.startActivityForResult(this, intent, 5);
    }

    private void gotoCamera(String picName) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The default name is the current millis plus .jpg, for example 1700000000000.jpg. A given
        // picName replaces it, so reusing a name reuses the same file.
        String name = System.currentTimeMillis() + ".jpg";
        if (!TextUtils.isEmpty(picName)) {
            name = picName + ".jpg";
        }
        File photoFile = new File(FileUtil.getImageTempPath() + name);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        // The path is cached before launching because the camera only writes the file and returns
        // no path; onActivityResult case 6 reads it back from the cache.
        CacheUtil.getInstance().setCameraPhotoPath(photoFile.getAbsolutePath());
        ctx.startActivityForResult(this, intent, 6);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes each returned result by request code to the pending request in mJSMethod; codes
        // not listed, such as 5000, fall to the default case and are ignored here.
        switch (requestCode) {
            // Camera result. resultCode is not read; the answer is [path, base64 of the compressed
            // image]. If compression yields null, no callback is sent, but the pending request is
            // still cleared.
            case 6:
                try {
                    String path = CacheUtil.getInstance().getCameraPhotoPath();
                    byte[] compressbyte = BitmapUtil.getSmallBitmap(path);
                    if (compressbyte != null) {
                        String resultString = Base64.encodeBytes(compressbyte);
                        JSONArray jsonArr = new JSONArray();
                        jsonArr.put(path);
                        jsonArr.put(resultString);
                        loadSuccess(mJSMethod, jsonArr.toString());
                    }
                    mJSMethod = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                // Picker result, answered as a flat array alternating path and base64 data. The
                // loop bound is 1, so only the first selected path is processed: three selections
                // give [path0, data0].
                if (data != null) {
                    ArrayList<String> pathArr = data
                            .getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                    if (pathArr != null && pathArr.size() > 0) {
                        JSONArray jsonArr = new JSONArray();
                        int index = 1;
                        for (int i = 0; i < index; i++) {
                            try {
                                byte[] compressbyte = BitmapUtil.getSmallBitmap(pathArr.get(i));
                                if (compressbyte != null) {
                                    String resultString = Base64.encodeBytes(compressbyte);
                                    jsonArr.put(pathArr.get(i));
                                    jsonArr.put(resultString);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // If the first image fails to compress, an empty array is still sent
                        // before the pending request is cleared.
                        loadSuccess(mJSMethod, jsonArr.toString());
                        mJSMethod = null;
                    }
                }
                break;
            case SCANNCER_REQUEST_CODE:
                // 处理扫描结果
                if (null != data && mJSMethod != null) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("qrcodeInfo", data.getStringExtra("result"));
                        loadSuccess(mJSMethod, jsonObject.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 访问公共接口显示警告窗口
     */
    protected void showJqAlertViewDialog(final EMMJSMethod method, String title, String msg, String canCleBtnText, String sureBtnText) {
        // Builds a dialog that is set not to close on an outside touch and not to be cancelable.
        // The cancel button answers {"msg":"0"} and the confirm button {"msg":"1"}, each before
        // dismissing. It uses a local builder, separate from the customBuilder field.
        try {
            CustomDialog.Builder customBuilder = new CustomDialog.Builder(mContext);
            customBuilder.setTitle(title);
            customBuilder.setCanceledOnTounchOutside(false);
            customBuilder.setCanceled(false);
            customBuilder.setLayoutId(R.layout.custom_wrap_content_dialog);
            customBuilder.setMessage(msg);
            customBuilder.setNegativeButton(canCleBtnText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            loadSuccess(method, "{\"msg\":\"0\"}");
                            dialog.dismiss();
                        }
                    });
            customBuilder.setPositiveButton(sureBtnText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            loadSuccess(method, "{\"msg\":\"1\"}");
                            dialog.dismiss();
                        }
                    }).create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code passed to requestPermissions in tryUseFingerprint; onRequestPermissionsResult
     * ignores any other code.
     */
    private static final int PERMISSION_REQ_CODE_FP = 1;

    /**
     * Fetched from the system service by the fingerprint cases before use; it stays null until one
     * of them runs on API 23 or later.
     */
    private FingerprintManager mFingerprintManager;

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResult) {
        // Only the first grant result is checked, since a single permission is requested. On
        // grant, the dialog opens only if fingerprint data is already saved; otherwise a toast
        // asks the user to enable fingerprint.
        if (requestCode != PERMISSION_REQ_CODE_FP) {
            return;
        }

        if ((grantResult != null) && (grantResult.length > 0) && (grantResult[0] == PackageManager.PERMISSION_GRANTED)) {
            try {
                if (!TextUtils.isEmpty(CacheUtil.getInstance().getFingerprintData())) {
                    FingerprintDialog.build(false, mJSMethod, this).show(((FragmentActivity) mContext).getSupportFragmentManager(), "dialog_fp");
                } else {
                    Toast.makeText(mContext, R.string.util_toast_open_fingerprint, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @TargetApi(value = Build.VERSION_CODES.M)
    private boolean tryUseFingerprint() {
        // Checks run in order: the lock password type must be "3", then the permission, then
        // hardware and enrolled prints, then saved fingerprint data. A wrong lock type or missing
        // saved data shows a toast. Missing hardware or enrolled prints returns false with no
        // message.
        boolean handled = false;
        // 1 判断锁屏密码类型是否为 3
        if (!TextUtils.equals("3", LockCache.getLockPwdType(mContext))) {
            Toast.makeText(mContext, R.string.util_toast_open_fingerprint, Toast.LENGTH_SHORT).show();
        }
        // 2 判断是否有权限
        else if (mContext.checkSelfPermission(Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            ((Activity) mContext).requestPermissions(new String[]{Manifest.permission.USE_FINGERPRINT}, PERMISSION_REQ_CODE_FP);
            // The flow resumes in onRequestPermissionsResult once the user answers the permission
            // prompt.
            handled = true;
        }
        // 3 判断手机设备是否支持指纹，并且系统是否已录入指纹
        else if (mFingerprintManager.isHardwareDetected() && mFingerprintManager.hasEnrolledFingerprints()) {
            // 4 判断是否保存过指纹数据
            if (!TextUtils.isEmpty(CacheUtil.getInstance().getFingerprintData())) {
                FingerprintDialog.build(false, mJSMethod, this).show(((FragmentActivity) mContext).getSupportFragmentManager(), "dialog_fp");
                handled = true;
            } else {
                Toast.makeText(mContext, R.string.util_toast_open_fingerprint, Toast.LENGTH_SHORT).show();
                handled = false;
            }
        }
        return handled;
    }

    /**
     * Cancelling the fingerprint dialog sends nothing back to the page.
     */
    @Override
    public void onCanceled(boolean isFirstTime, Object oject) {

    }

    @Override
    public void onConfirmed(boolean isFirstTime, byte[] password, Object oject) {
        // Answers the text true to the request carried as the dialog's object argument; a null
        // argument sends nothing.
        if (oject != null) {
            EMMJSMethod emmjsMethod = (EMMJSMethod) oject;
            loadSuccess(emmjsMethod, "true");
        }
    }

    /**
     * Returns true when the app op is allowed. Below API 19, or when the lookup throws, result
     * keeps its initial MODE_ALLOWED and the check passes. Otherwise the warning dialog is shown
     * with permissionName and false is returned.
     */
    public boolean checkAppOps(Context context, String permission, String permissionName) {
        boolean isValid = true;
        int result = AppOpsManager.MODE_ALLOWED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                AppOpsManager ops = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
                // Outside a binder call, Binder.getCallingUid returns this process's own uid, so
                // the op is checked for this app.
                result = ops.checkOpNoThrow(permission, Binder.getCallingUid(), context.getPackageName());
            } catch (Exception ex) {
            }
        }
        if (result != AppOpsManager.MODE_ALLOWED) {
            showMissingPermissionDialog(permissionName);
        }
        isValid = result == AppOpsManager.MODE_ALLOWED;
        return isValid;
    }

    /**
     * 显示提示信息
     */
    protected void showMissingPermissionDialog(String permissionName) {
        // While a warning is open (builder non-null) this call does nothing, so the message is
        // chosen only when a new dialog is built. An empty name uses the generic message;
        // otherwise the name is put before the second message text.
        if (customBuilder == null) {
            customBuilder = new CustomDialog.Builder(mContext);
            customBuilder.setTitle(R.string.base_dialog_warnning);
            customBuilder.setCanceledOnTounchOutside(false);
            customBuilder.setCanceled(false);
            customBuilder.setLayoutId(R.layout.custom_wrap_content_dialog);
            if (TextUtils.isEmpty(permissionName)) {
                customBuilder.setMessage(R.string.base_dialog_notifyMsg);
            } else {
                customBuilder.setMessage(permissionName + mContext.getString(R.string.base_dialog_notifyMsg2));
            }
            customBuilder.setPositiveButton(R.string.base_label_sure,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Clearing the field lets the next denied check show a fresh dialog.
                            customBuilder = null;
                        }
                    }).create().show();
        }
    }
}
