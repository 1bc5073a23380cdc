/*
 * Bridges page script to native work by mapping action strings onto tasks. These tasks read cached
 * user, session, token and app data from CacheUtil, store key/value app data, and encrypt or
 * decrypt text through JQEncrypt. Others log page actions, open an image viewer, record and play
 * audio through VoiceManager, and broadcast browser UI changes over LocalBroadcastManager. execute
 * parses the JSON-array argument string for each action and answers through the CallbackContext;
 * an exception thrown inside the switch becomes an error callback carrying its message. startVoice
 * has to run before stopVoice, because the two share the recording start time and file name kept
 * in fields. Recording first checks the audio app-op, and when it is denied a single warning
 * dialog is shown.
 */
package com.velnevik.icolleague2.browser.plugins;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.velnevik.bean.BasePhotoBean;
import com.velnevik.icolleague.portal.VoiceManager;
import com.velnevik.icolleague2.actionlog.bean.ICActionBean;
import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.base.LookPicActivity;
import com.velnevik.icolleague2.browser.R;
import com.velnevik.icolleague2.browser.activity.WebActivity;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.JQEncrypt;
import com.velnevik.icolleague2.view.CustomDialog;

import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataPlugin extends CordovaPlugin {
    /**
     * Millisecond timestamp written by startVoice and read by stopVoice to work out the recording
     * length.
     */
    private long startTime = 0;
    /**
     * Random name picked in startVoice; stopVoice appends it to the audio directory to report
     * where the recording went.
     */
    private String recordFileName;
    /**
     * Non-null while the missing-permission dialog is up, so repeated denials do not stack
     * dialogs; the dialog's OK button sets it back to null.
     */
    private CustomDialog.Builder customBuilder;

    @Override
    public boolean execute(String action, String args, CallbackContext callbackContext) throws JSONException {
        // Only the denied branch of startVoice sets this to false; every other path returns true,
        // including the outer catch and actions the switch does not list.
        boolean returnValue = true;
        // Used only by jqSetBrowserTopBarShow; the other broadcasting actions build their own
        // Intent.
        Intent intent = new Intent();
        try {
            switch (action) {
                case "jqGetActionCode":
                    callbackContext.success(CacheUtil.getInstance().getICH5FromActionCode());
                    break;
                case "jqAddActionLog":
                    // Failures here are caught locally, so a malformed entry is only printed, and
                    // this action sends no callback on success or failure.
                    try{
                        //保存ich5_action_log
                        JSONArray jsonArr = new JSONArray(args);
                        JSONObject jqAddActionLogJson = jsonArr.getJSONObject(0);
                        String fromFunCode = "";
                        String funCode = "";
                        String appCode = "";
                        // Missing codes default to empty strings and a missing useTime to the
                        // current time in milliseconds as decimal text.
                        String useTime = System.currentTimeMillis()+"";
                        if(jqAddActionLogJson.has("fromFunCode")){
                            fromFunCode = jqAddActionLogJson.getString("fromFunCode");
                        }
                        if(jqAddActionLogJson.has("funCode")){
                            funCode = jqAddActionLogJson.getString("funCode");
                        }
                        if(jqAddActionLogJson.has("appCode")){
                            appCode = jqAddActionLogJson.getString("appCode");
                        }
                        if(jqAddActionLogJson.has("useTime")){
                            useTime = jqAddActionLogJson.getString("useTime");
                        }

                        ICActionLogUtil.getInstance().addActionLog(new ICActionBean(funCode,fromFunCode,appCode,useTime));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case "viewPicture":
                case "jqViewPicture":
                    // Expects args like [{"position":1,"pictures":[{"url":"…","thumUrl":"…"}]}];
                    // url and thumUrl are required, and a missing one throws into the outer catch
                    // as an error callback.
                    JSONArray jqViewPictureArray = new JSONArray(args);
                    JSONObject viewPictureJsonObject = (JSONObject) jqViewPictureArray.get(0);
                    int position = viewPictureJsonObject.getInt("position");// 当前要显示的图片的位置
                    JSONArray jsonarray = viewPictureJsonObject.getJSONArray("pictures");// 图片的url地址
                    int length = jsonarray.length();
                    ArrayList<BasePhotoBean> list = new ArrayList<BasePhotoBean>();
                    for (int i = 0; i < length; i++) {
                        BasePhotoBean bean = new BasePhotoBean();
                        bean.url = ((JSONObject) jsonarray.get(i)).getString("url");
                        bean.thumUrl = ((JSONObject) jsonarray.get(i)).getString("thumUrl");
                        if(((JSONObject) jsonarray.get(i)).has("isNetResource")) {
                            bean.isNetResource = ((JSONObject) jsonarray.get(i)).getBoolean("isNetResource");
                        } else {
                            // Without an explicit flag, a url starting with "http" (which includes
                            // "https") counts as a network resource; "/sdcard/a.jpg" gives false.
                            bean.isNetResource = bean.url.startsWith("http");
                        }
                        list.add(bean);
                    }
                    // No callback is sent; the viewer opens at the given index.
                    LookPicActivity.luanch(cordova.getActivity(),list,position,true);
                    break;
                case "getUserInfo":
                    String uid = CacheUtil.getInstance().getUserId();
                    String un = CacheUtil.getInstance().getUserName();
                    String pwd = CacheUtil.getInstance().getPwd();
                    // The reply is JSON text built by string concatenation with the keys passWord,
                    // userId and userName, each value inserted exactly as stored.
                    String temp = "{\n" + "    \"passWord\": \"" + pwd + "\",\n" + "    \"userId\": \"" + uid + "\",\n" + "    \"userName\": \"" + un + "\"\n" + "}";
                    callbackContext.success(temp);
                    returnValue = true;
                    break;
                case "jqGetEncryptUserInfo":
                    // User name and password are joined with "^^^^" before encryption; the
                    // "username" action below returns the same joined pair without encrypting it.
                    String encryptUserInfo = JQEncrypt.encrypt(CacheUtil.getInstance().getUserName()+"^^^^"+CacheUtil.getInstance().getPwd());
                    callbackContext.success(encryptUserInfo);
                    returnValue = true;

                    break;
                case "jqGetUserDetailInfo":

                    JSONObject jqGetUserDetailInfoObject = new JSONObject();
                    jqGetUserDetailInfoObject.put("xmas-session", CacheUtil.getInstance().getSession());
                    // The cached value for ic_user_detail_info must be JSON object text, or the
                    // JSONObject constructor throws and the outer catch sends an error.
                    jqGetUserDetailInfoObject.put("data", new JSONObject(CacheUtil.getInstance().getAppData("ic_user_detail_info")));

                    callbackContext.success(jqGetUserDetailInfoObject.toString());
                    returnValue = true;

                    break;
                case "username":
                    String username = CacheUtil.getInstance().getUserName();
                    String userpwd = CacheUtil.getInstance().getPwd();
                    callbackContext.success(username + "^^^^" + userpwd);
                    returnValue = true;
                    break;
                case "terminal":
                    // 终端 mine_air_station
                    String terminal = CacheUtil.getInstance().getValueByKey("mine_air_station");
                    // replaceAll takes a regex, but '#' has no special meaning in it, so "A####B"
                    // becomes "A^^^^B".
                    terminal = terminal.replaceAll("####", "^^^^");
                    callbackContext.success(terminal);
                    returnValue = true;
                    break;
                case "getdata":
                    // Expects ["key"]; with empty args no callback is sent, though the action
                    // still returns true.
                    if (!TextUtils.isEmpty(args)) {
                        JSONArray jsonArr = new JSONArray(args);
                        String getDataKey = (String) jsonArr.get(0);
                        callbackContext.success(CacheUtil.getInstance().getAppData(getDataKey));
                    }
                    returnValue = true;
                    break;
                case "jqGetICToken":
                    callbackContext.success(CacheUtil.getInstance().getToken());
                    returnValue = true;
                    break;
                case "savadata":
                    // Expects ["key","value"]; both elements are cast to String, so a non-string
                    // element throws ClassCastException and ends in the outer error callback.
                    if (!TextUtils.isEmpty(args)) {
                        JSONArray jsonArr = new JSONArray(args);
                        String savaDataKey = (String) jsonArr.get(0);
                        String savaDataValue = (String) jsonArr.get(1);
                        CacheUtil.getInstance().saveAppData(savaDataKey, savaDataValue);
                        callbackContext.success(cordova.getActivity().getString(R.string.base_toast_success));
                    }

                    returnValue = true;
                    break;
                case "encrypt":
                case "decrypt":
                    // 加解密
                    JSONArray jsonArr = new JSONArray(args);
                    String strResultMsg = cordova.getActivity().getString(R.string.base_toast_unknow_error);

                    if (jsonArr != null && jsonArr.length() > 0) {
                        JSONObject bizObject = jsonArr.getJSONObject(0);
                        if (bizObject != null) {
                            String strSource = "";
                            String encryptType = "XMAS";
                            try {
                                // JSONObject.get throws JSONException for a missing key, and that
                                // is caught below, so a missing "string" leaves the source empty
                                // and a missing "type" keeps XMAS.
                                if (bizObject.get("string") != null) {
                                    strSource = bizObject.getString("string");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            try {
                                if (bizObject.get("type") != null) {
                                    encryptType = bizObject.getString("type");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            // 目前只有一套加密方案，使用的是XMAS方式
                            if (TextUtils.equals(encryptType, "XMAS")) {
                                if (TextUtils.equals("decrypt", action)) {
                                    // 解密
                                    try {
                                        strResultMsg = JQEncrypt.decrypt(strSource);
                                        callbackContext.success(strResultMsg);
                                        returnValue = true;

                                        // This break leaves the whole switch and skips the error
                                        // reply below, so reaching the error reply means no
                                        // success was sent.
                                        break;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // Every Exception from decrypt is caught here, while the
                                        // encrypt branch catches only RuntimeException, so other
                                        // exception types from encrypt reach the outer catch
                                        // instead.
                                        strResultMsg = cordova.getActivity().getString(R.string.base_toast_decrypt_fail);
                                    }
                                } else if (TextUtils.equals("encrypt", action)) {
                                    try {
                                        strResultMsg = JQEncrypt.encrypt(strSource);
                                        callbackContext.success(strResultMsg);
                                        returnValue = true;

                                        break;
                                    } catch (RuntimeException e) {
                                        e.printStackTrace();
                                        strResultMsg = cordova.getActivity().getString(R.string.base_toast_encrypt_fail);
                                    }
                                }
                            }
                        }
                    }

                    // Failures reply as {"msg":"…"}; a failed decrypt, for example, carries the
                    // decrypt-fail string.
                    String strError = "{\"msg\":\"" + strResultMsg + "\"}";
                    callbackContext.error(strError);
                    returnValue = true;
                    break;
                case "getSSO":
                    String xmassession = CacheUtil.getInstance().getSession();
                    // The session value is inserted into the JSON text as stored, under the key
                    // xmas_session.
                    String ssoJson = "{\"xmas_session\":\"" + xmassession + "\"}";
                    callbackContext.success(ssoJson);
                    returnValue = true;
                    break;
                case "startVoice":
                    Activity activity = cordova.getActivity();
                    // When the op is denied, checkAppOps shows the warning dialog itself, before
                    // this branch runs.
                    boolean hasPermission = checkAppOps(activity, "android:record_audio", cordova.getActivity().getString(R.string.base_dialog_no_record_permission));

                    if (!hasPermission) {
                        // When permission is denied, no callback is sent here and execute reports
                        // false.
                        returnValue = false;
                    } else {
                        // The start time and file name must be set here, because stopVoice reads
                        // them; success is sent before recording actually starts.
                        startTime = System.currentTimeMillis();
                        callbackContext.success("{\"msg\":\"success\"}");
                        recordFileName = FileUtil.getRandomFileName();
                        VoiceManager.getInstance().start(recordFileName);
                        returnValue = true;
                    }

                    break;
                case "stopVoice":
                    long endTime = System.currentTimeMillis();
                    // Whole seconds by integer division: a start at 1000 ms and a stop at 3999 ms
                    // gives 2.
                    long tme = (endTime - startTime) / 1000;

                    VoiceManager.getInstance().stop();
                    // The path is the audio directory string with the startVoice file name
                    // appended directly, followed by "success" and the computed seconds.
                    String stopVoiceResult = "{\"filepath\":\"" + FilePathUtil.getInstance().getAudioPath() + recordFileName + "\""
                            + ",\"msg\": \"success\"" + ",\"time\": " + tme + "}";
                    callbackContext.success(stopVoiceResult);
                    returnValue = true;
                    break;
                case "playVoice":
                    if (!TextUtils.isEmpty(args)) {
                        JSONArray jsonArray = new JSONArray(args);
                        JSONObject jsonObject = (JSONObject) jsonArray.get(0);
                        // Expects [{"filepath":"…"}]; the value is cast to String and passed as-is
                        // to the player, and no callback is sent.
                        String path = (String) jsonObject.get("filepath");
                        VoiceManager.getInstance().startPlay(path);
                    }
                    returnValue = true;
                    break;
                case "stopPlayVoice":
                    VoiceManager.getInstance().stopPlay();
                    returnValue = true;
                    break;
                case "jqSetBrowserForbidZoomControls":
                    //设置浏览器是否显示布局控制按钮
                    JSONArray forbidZoomControlsArr = new JSONArray(args);
                    Intent forbidZoomControlsIntent = new Intent();
                    // When the Cordova interface is the WebActivity itself, the broadcast uses the
                    // activity's zoom action; otherwise it uses the fragment's.
                    if(cordova instanceof WebActivity){
                        forbidZoomControlsIntent.setAction(Constants.getZoomWebActivityAction(cordova.getActivity()));
                    }else{
                        forbidZoomControlsIntent.setAction(Constants.getZoomWebFragmentAction(cordova.getActivity()));
                    }
                    // Only the exact string "1" forbids zoom controls; any other value allows
                    // them.
                    forbidZoomControlsIntent.putExtra("forbidZoomControls", TextUtils.equals((String) forbidZoomControlsArr.get(0),"1"));
                    LocalBroadcastManager.getInstance(cordova.getActivity()).sendBroadcast(forbidZoomControlsIntent);

                    break;
                case "jqSetBrowserTopBarShow":
                        //设置顶部条显示或隐藏
                        JSONArray showArr = new JSONArray(args);
                        intent.setAction(Constants.getAppstoreWebActivityAction(cordova.getActivity()));
                        intent.putExtra("show",TextUtils.equals((String) showArr.get(0),"1"));
                        // Type 0 marks the top bar; the close-button action uses type 1 on the
                        // same broadcast action, so the receiver tells them apart by type.
                        intent.putExtra("type",0);
                        LocalBroadcastManager.getInstance(cordova.getActivity()).sendBroadcast(intent);
                        returnValue = true;
                    break;
                case "jqSetBrowserTopBarCloseShow":
                    //设置顶部关闭按钮显示或隐藏
                    JSONArray closeshowArr = new JSONArray(args);
                    Intent closeShowIntent = new Intent();
                    closeShowIntent.setAction(Constants.getAppstoreWebActivityAction(cordova.getActivity()));
                    closeShowIntent.putExtra("type",1);
                    closeShowIntent.putExtra("show",TextUtils.equals((String) closeshowArr.get(0),"1"));
                    LocalBroadcastManager.getInstance(cordova.getActivity()).sendBroadcast(closeShowIntent);
                    returnValue = true;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // String.valueOf turns a null exception message into the text "null" instead of
            // passing null.
            callbackContext.error(String.valueOf(e.getMessage()));
        }
        return returnValue;
    }

    /**
     * 检测权限
     *
     * @return boolean
     */
    public boolean checkAppOps(Context context, String op, String text) {
        // The result is false only when the op's mode is something other than MODE_ALLOWED; below
        // API 19, or when the lookup throws, mode stays MODE_ALLOWED and the result is true.
        boolean flag = true;
        int mode = AppOpsManager.MODE_ALLOWED;
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                mode = appOps.checkOpNoThrow(op, Binder.getCallingUid(),
                        context.getPackageName());
            } catch (Exception e) {
                // flag is already true here, so a failed lookup counts as permission granted.
                flag = true;
            }
        }

        if (mode != AppOpsManager.MODE_ALLOWED) {
            // The warning dialog is shown before false is returned to the caller.
            showMissingPermissionDialog(text);
            flag = false;
        }
        return flag;
    }

    protected void showMissingPermissionDialog(String text) {

        // Skips building a second dialog while one is still open.
        if (customBuilder == null) {
            customBuilder = new CustomDialog.Builder(cordova.getActivity());
            customBuilder.setTitle(R.string.base_dialog_warnning);
            customBuilder.setCanceledOnTounchOutside(false);
            customBuilder.setCanceled(false);
            customBuilder.setLayoutId(R.layout.custom_wrap_content_dialog);
            if (TextUtils.isEmpty(text)) {
                customBuilder.setMessage(R.string.base_dialog_notifyMsg);
            } else {
                // Custom text is followed by the second notify string; empty or null text uses the
                // generic message instead.
                customBuilder.setMessage(text + cordova.getActivity().getString(R.string.base_dialog_notifyMsg2));
            }

            customBuilder.setPositiveButton(R.string.base_label_sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Clearing the builder lets the next denial show a fresh dialog.
                    customBuilder = null;
                }

            });
            customBuilder.create().show();
        }
    }
}
