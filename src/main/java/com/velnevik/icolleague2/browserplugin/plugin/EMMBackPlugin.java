/*
 * Handles JavaScript calls by API name: finishing the browser activity, returning shared content
 * to the caller, or saving back-button handler names in the web view's temporary settings map.
 */
package com.velnevik.icolleague2.browserplugin.plugin;

import android.app.Activity;
import android.content.Intent;

import com.velnevik.icolleague2.browserplugin.activity.ICBrowserActivity;
import com.velnevik.icolleague2.browserplugin.entity.EMMJSMethod;

import org.json.JSONObject;

public class EMMBackPlugin extends EMMJSPlugin {
    @Override
    public boolean execute(EMMJSMethod emmjsMethod) {
        try {
            // Switching on a null API name throws NullPointerException, which the catch turns into
            // false.
            switch (emmjsMethod.getApiname()) {
                case "back":
                    final Activity context = ctx.getActivity();
                    if (context instanceof ICBrowserActivity) {
                        Intent intent = new Intent();
                        intent.putExtra("backRereshJsName",
                                ((ICBrowserActivity) context).getBackRereshJsName());
                        context.setResult(Activity.RESULT_OK, intent);
                        context.finish();
                    }
                    break;
                case "sharedToChat":
                    // The raw parameter string goes back as "content" and the host activity
                    // finishes, whatever its type.
                    Intent intent = new Intent();
                    intent.putExtra("content", emmjsMethod.getParam());
                    ctx.getActivity().setResult(Activity.RESULT_OK, intent);
                    ctx.getActivity().finish();
                    break;
                case "jqSetClickBackBtnHandle":
                    //设置按钮返回、物理返回监听器
                    if (mWebView != null) {
                        // The parameter must be a JSON object; a parse failure is caught and makes
                        // execute return false. Only keys that are present are stored.
                        JSONObject jsonObject = new JSONObject(emmjsMethod.getParam());
                        if (jsonObject.has("btnBack")) {
                            mWebView.getEMMSettings().getTempMap().put("btnBack", jsonObject.getString("btnBack"));
                        }
                        if (jsonObject.has("keyBack")) {
                            mWebView.getEMMSettings().getTempMap().put("keyBack", jsonObject.getString("keyBack"));
                        }
                    }
                    break;
                default:
                    break;
            }
            // Each case reaches here, unknown names included, so true means only that no exception
            // was thrown.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
