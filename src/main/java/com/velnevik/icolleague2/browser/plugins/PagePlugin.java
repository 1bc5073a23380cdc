/*
 * Handles page-navigation actions from web content: it opens URLs in new screens and fetches the
 * app menu over the network. execute returns false for an empty or unlisted action and true for
 * every listed one. Several actions (fingerprint, chat, menu show/hide) are accepted without doing
 * anything or calling back. openpage takes positional array arguments and jqOpenPage takes one
 * object with named keys; both build an Intent and start an activity. getAppMenu hands its request
 * object to executeRequest, which shows a progress dialog and sends a GetAppMenuRequest. Then, on
 * the UI thread, it dismisses the dialog and returns the response text.
 */
package com.velnevik.icolleague2.browser.plugins;

import android.content.Intent;
import android.text.TextUtils;

import com.velnevik.icolleague2.browser.activity.WebActivity;
import com.velnevik.icolleague2.cmp.appstore.service.request.GetAppMenuRequest;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;

import okhttp3.Response;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PagePlugin extends CordovaPlugin {
    public static final String TAG = "PagePlugin";

    @Override
    public boolean execute(String action, String args, CallbackContext callbackContext) throws JSONException {
        if (TextUtils.isEmpty(action)) {
            return false;
        }
        switch (action) {
            case "jqOpenFingerprint":
                return true;
            case "jqHasFingerprint":
                return true;
            case "openpage":
                //打开新的页面
                JSONArray openpageArray = new JSONArray(args);
                // Expects [url, title, appcode, type]; each later item is read only if the array
                // is long enough, so ["u","T"] gives title "T" and an empty appcode and type.
                String loadUrl = openpageArray.get(0).toString();
                if (!TextUtils.isEmpty(loadUrl)) {
                    Intent intent1 = null;
                    String title = "";
                    String appcode = "";

                    String type = "";

                    if(openpageArray.length()>3) {
                        type = openpageArray.getString(3);
                    }
                    if (openpageArray.length() > 1) {
                        title = openpageArray.getString(1);
                    }
                    if (openpageArray.length() > 2) {
                        appcode = openpageArray.getString(2);
                    }
                    // Type "4" builds the intent from the app store controller's EMM web view
                    // using only url and title, so appcode is unused in that case.
                    if (TextUtils.equals(type, "4")) {
                        intent1 = ICContext.getInstance().getAppStoreController().getEmmWebViewPluginIntent(this.cordova.getActivity(), loadUrl, title);
                    } else {
                        intent1 = new Intent(this.cordova.getActivity(), WebActivity.class);
                        intent1.putExtra("OA_NAME", title);
                        intent1.putExtra("OA_APPCODE", appcode);
                        intent1.putExtra("OA_URL", loadUrl);
                    }
                    // An empty url starts nothing, yet the action still returns true.
                    this.cordova.getActivity().startActivity(intent1);
                }
                return true;
            case "jqOpenChat":
                return true;
            case "showMenu":
                return true;
            case "hiddleMenu":
                return true;
            case "getAppMenu":
                if (!TextUtils.isEmpty(args)) {
                    try {
                        JSONArray jsonArray = new JSONArray(args);
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        // JSON errors are only printed, and no callback is sent for them.
                        executeRequest(callbackContext, jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            case "jqOpenPage":
                    // Expects
                    // [{"url":…,"title":…,"appCode":…,"type":…,"forceShowTopNav":true,"backRereshJsName":…}];
                    // each missing key keeps its empty or false default.
                    JSONArray openPageArray = new JSONArray(args);
                    JSONObject jqOpenpageJosn = openPageArray.getJSONObject(0);
                    String url="";
                    String openPageTitle = "";
                    String openPageAppCode = "";
                    String openPageType = "";
                    boolean openPageForceShowNavbar = false;
                    String openBackRereshJsName = "";
                    if(jqOpenpageJosn.has("url")){
                         url = jqOpenpageJosn.getString("url");
                    }
                if(jqOpenpageJosn.has("title")){
                      openPageTitle = jqOpenpageJosn.getString("title");
                }
                if(jqOpenpageJosn.has("appCode")){
                     openPageAppCode = jqOpenpageJosn.getString("appCode");
                }
                if(jqOpenpageJosn.has("type")){
                     openPageType = jqOpenpageJosn.getString("type");
                }
                if(jqOpenpageJosn.has("forceShowTopNav")){
                    openPageForceShowNavbar = jqOpenpageJosn.getBoolean("forceShowTopNav");
                }
                if(jqOpenpageJosn.has("backRereshJsName")){
                    openBackRereshJsName = jqOpenpageJosn.getString("backRereshJsName");
                }

                // Without an app store controller nothing opens, and the action still returns
                // true.
                if(ICContext.getInstance().getAppStoreController() != null){
                       Intent intent = ICContext.getInstance().getAppStoreController().getWebIntent(this.cordova.getActivity(), url, openPageAppCode, openPageTitle, openPageType);
                              intent.putExtra("OA_FORCE_SHOW_TITLE",openPageForceShowNavbar);
                        if(TextUtils.isEmpty(openBackRereshJsName)){
                            this.cordova.getActivity().startActivity(intent);
                        }else{
                            intent.putExtra("backRereshJsName",openBackRereshJsName);
                            // A non-empty backRereshJsName goes into the intent and the screen is
                            // started for a result with request code 5000, so the calling
                            // activity's result handling sees its return.
                            this.cordova.getActivity().startActivityForResult(intent,5000);
                        }
                }
                 return true;
            default:
        }
        return false;
    }
    private void executeRequest(CallbackContext callbackContext, JSONObject bizObject) {
        //显示等待对话框
        DialogUtil.getInstance().showProgressDialog(cordova.getActivity());
        GetAppMenuRequest request = new GetAppMenuRequest(bizObject);
        // The request also carries the callback context, besides the success callback below.
        request.setWebCallBack(callbackContext);
        NetWork.getInstance().sendRequest(request, new NetWorkCallback() {
            @Override
            public void success(final String responseString, Response response, Object... tag) {
                // The network callback switches to the UI thread before it touches the dialog or
                // replies to the page.
                cordova.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            DialogUtil.getInstance().cancelProgressDialog();
                            try {
                                callbackContext.success(responseString);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            @Override
            public void fail(int errorCode, String errorMsg, Object... tag) {
                cordova.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                    }
                });
            }
        });
    }

}
