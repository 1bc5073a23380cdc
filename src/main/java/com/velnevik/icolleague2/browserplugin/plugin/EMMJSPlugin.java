/*
 * Serves as the base for JavaScript-bridge plugins. initialize binds the browser host, its
 * activity and the web view, and it must be called before execute or any callback helper, since
 * those use the fields without null checks. Subclasses implement execute and report back by
 * calling a JavaScript callback named in the method. The callback receives the invoke ID and a
 * result, both escaped as JavaScript string literals.
 */
package com.velnevik.icolleague2.browserplugin.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.webkit.ValueCallback;

import com.velnevik.icolleague2.browserplugin.EMMBrowserInterface;
import com.velnevik.icolleague2.browserplugin.EMMWebView;
import com.velnevik.icolleague2.browserplugin.entity.EMMJSMethod;

import org.json.JSONObject;

public abstract class EMMJSPlugin {
    public String id;

    public Context mContext;

    public EMMBrowserInterface ctx;

    public EMMWebView mWebView;

    public void initialize(EMMBrowserInterface ctx, EMMWebView webview) {
        // A second initialize is caught here only when assertions are enabled; otherwise the
        // fields are silently overwritten.
        assert this.ctx == null;
        this.ctx = ctx;
        this.mContext = ctx.getActivity();
        this.mWebView = webview;
    }

    public abstract boolean execute(EMMJSMethod method);

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResult) {

    }

    public void loadSuccess(EMMJSMethod method, String result) {
        if (method != null && method.getOncallback() != null) {
            // evaluateJavascript exists from API 19 (KITKAT); older devices fall back to loading a
            // javascript: URL.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mWebView.evaluateJavascript(
                        "javascript:" + method.getOncallback() + "(" + toJsString(method.getInvokeID()) + "," + toJsString(result) +
                                ")", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                                //此处为 js 返回的结果
                            }
                        });
            } else {
                mWebView.loadUrl(
                        "javascript:" + method.getOncallback() + "(" + toJsString(method.getInvokeID()) + "," + toJsString(result) + ")");
            }

        }
    }


    /**
     * The JSONObject goes in through its toString() output, so the callback receives an object
     * literal rather than a string.
     */
    public void loadSuccessJsonObject(EMMJSMethod method, JSONObject jsonResult) {
        if (method != null && method.getOncallback() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mWebView.evaluateJavascript(
                        "javascript:" + method.getOncallback() + "(" + toJsString(method.getInvokeID()) + "," + jsonResult +
                                ")", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                                //此处为 js 返回的结果
                            }
                        });
            } else {
                mWebView.loadUrl(
                        "javascript:" + method.getOncallback() + "(" + toJsString(method.getInvokeID()) + "," + jsonResult + ")");
            }

        }
    }

    public void loadError(EMMJSMethod method, String result) {
        if (method != null && method.getErrorcallback() != null) {
            // The result is wrapped as {"msg": result}, then the whole JSON text is quoted again.
            // For result x, the callback gets the ID and the string "{\"msg\":\"x\"}". Percent
            // signs are escaped because loadUrl decodes percent escapes in javascript: URLs.
            mWebView.loadUrl("javascript:" + method.getErrorcallback() + "(" + toJsString(method.getInvokeID()) + ","
                    + (toJsString("{\"msg\":" + JSONObject.quote(String.valueOf(result)) + "}") + ")").replace("%", "%25"));
        }
    }

    /**
     * JSONObject.quote does not escape the Unicode line and paragraph separators, which older
     * JavaScript engines treat as line breaks inside string literals. Escaping them keeps the
     * generated call parseable.
     */
    private static String toJsString(Object value) {
        return JSONObject.quote(String.valueOf(value))
                .replace(String.valueOf((char) 0x2028), "\\u2028")
                .replace(String.valueOf((char) 0x2029), "\\u2029");
    }
}
