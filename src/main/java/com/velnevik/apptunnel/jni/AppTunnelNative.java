/*
 * Bridges Java and the native proxy library. Static native methods configure and start the local
 * proxy, set its address and type, and query ports and server states. The plain static methods
 * pass status codes, log text and link-limit errors to Java-side handling; status codes go as
 * empty messages to the handler held by AppTunnelUtil. The static block loads crypto, ssl and
 * proxy, in that order, when the class is first initialised, before any native method can be
 * bound.
 */
package com.velnevik.apptunnel.jni;

import android.util.Log;

import com.lanretia.log.DebugLogger;
import com.velnevik.apptunnel.AppTunnelUtil;
import com.velnevik.apptunnel.entity.AppTunnelStatusCode;

public class AppTunnelNative {
    public static native void closeServer();

    public static native void setProxyAddr(String addr, int port);

    public static native void setProxyTunnleVersion(int vaule);

    public static native int localProxyInit();

    public static native int localProxyRecreate();

    public static native int getServerStateType(String appName);

    public static native int LGWSendConfigInfo(String acceName, String serverName, String ip, String CADemoUrl, String CertDemoUrl, int port, int certCheckMode, int cryptoCheckMode, int configType);


    public static native int getBusinessBindPort(String serverName);

    public static native int getBusinessBindPortByUrl(String url);

    public static native int localProxyAuthInfoInit(String userId, String appId, String signature, String url);

    public static native int getProxyTunnleSDKTYPE();

    public static native void setProxyTunnleSDKTYPE(int type);

    public static void notifyAndroid(int status) {
        // The status becomes the message's what code, so the handler tells events apart by these
        // numbers.
        AppTunnelUtil.getHandler().sendEmptyMessage(status);
        Log.i("AppTunnelNative", "notifyAndroid "+status);
    }

    public static void writeAndroidLog(String msg) {
        DebugLogger.log(1, "AppTunnelNative", "" + msg);
    }
    /**
     * 通道限制
     */
    public static void notifyErrorLinkLimit(String msg, int errorCode) {
        // Error codes other than 2 and 3 leave status at 0, so for example errorCode 5 sends
        // message 0 to the handler.
        int status = 0;
        switch (errorCode){
            case 2:
                status = AppTunnelStatusCode.ERROR_APP_LIMIT;
                break;
            case 3:
                status = AppTunnelStatusCode.ERROR_SESSION_LIMIT;
                break;
        }
        AppTunnelUtil.getHandler().sendEmptyMessage(status);
        Log.i("AppTunnelNative", "notifyErrorLinkLimit " + msg+" "+errorCode);
    }

    static {
        System.loadLibrary("crypto");
        System.loadLibrary("ssl");
        System.loadLibrary("proxy");
    }
}
