/*
 * Static entry points for callers outside the package. Each method fetches the shared
 * AppTunnelManager, forwards its arguments unchanged and returns the result. Nothing is stored
 * here, so all state lives in the one manager instance. The first call of any method creates that
 * instance, which needs a thread with a Looper because the manager builds a Handler.
 */
package com.velnevik.apptunnel;

import android.content.Context;
import android.os.Handler;

import com.velnevik.apptunnel.auth.AuthTunnelCallback;
import com.velnevik.apptunnel.entity.GatewayConfig;

import java.util.Map;

/**
 * 向外暴露的接口类
 */
public class AppTunnelUtil {
    /**
     * 日志标签
     */
    private static final String TAG = AppTunnelUtil.class.getSimpleName();

    /**
     * Private, so the class is used only through its static methods.
     */
    private AppTunnelUtil() {

    }

    public static int getBusinessBindPortByUrl(String url) {
        return AppTunnelManager.getInstance().getBusinessBindPortByUrl(url);
    }

    public static int initialization(Context context, String tunnelIp, int tunnelPort) {
        return AppTunnelManager.getInstance().initialization(context, tunnelIp, tunnelPort);
    }

    /**
     * This overload also sets the protocol version and SDK type. The SDK type decides whether
     * local ports are looked up by address or by business name.
     */
    public static int initialization(Context context, String tunnelIp, int tunnelPort, int protocalVersion, int tunnelSDKTYPE)
    {
        return AppTunnelManager.getInstance().initializationWithVersion(context, tunnelIp, tunnelPort, protocalVersion, tunnelSDKTYPE);
    }

    public static String getAuthUrl(String url) {
        return AppTunnelManager.getInstance().getAuthUrl(url);
    }

    /**
     * 根据业务名称启动相应的业务
     */
    public static int startProxyServer(String businessName) {
        return AppTunnelManager.getInstance().startProxyServer(businessName);
    }

    /**
     * 进行安全隧道认证
     */
    public static void authTunnel(Context context, String url, Map<String, String> params, AuthTunnelCallback callBack) {
        // A null callBack keeps the callback already stored in the manager.
        AppTunnelManager.getInstance().authTunnel(context, url, params, callBack);
    }

    public static void updateCallback(AuthTunnelCallback callBack) {
        AppTunnelManager.getInstance().updateCallback(callBack);
    }

    /**
     * Returns the manager's live map, not a copy, so changes made through it are seen by
     * startProxyServer and setNeedRedirectIPPort.
     */
    public static Map<String, GatewayConfig> getConfigMap() {
        return AppTunnelManager.getInstance().getConfigMap();
    }

    public static void setConfigMap(Map<String, GatewayConfig> mConfigMap) {
        AppTunnelManager.getInstance().setConfigMap(mConfigMap);
    }

    /**
     * 获取 当前业务服务器状态
     */
    public static int getServerStateType(String businessName) {
        return AppTunnelManager.getInstance().getServerStateType(businessName);
    }


    /**
     * 根据业务名称设置需要被重定向的ip和端口
     */
    public static boolean setNeedRedirectIPPort(String... businessNames) {
        // The manager calls back into this class for its config and port lookups, so both routes
        // reach the same instance.
        return AppTunnelManager.getInstance().setNeedRedirectIPPort(businessNames);
    }

    /**
     * SDK SO 重新启动本地代理
     */
    public static int localProxyRecreate() {
        return AppTunnelManager.getInstance().localProxyRecreate();
    }

    public static Handler getHandler() {
        return AppTunnelManager.getInstance().getHandler();
    }

    public static void closeServer() {
        AppTunnelManager.getInstance().closeServer();
    }

    /**
     * Reuses the URL and params stored by the last authTunnel call.
     */
    public static void restartServer() {
        AppTunnelManager.getInstance().restartServer();
    }

    public static void setProxyAddr(String ip, int port) {
        // Calls the static manager method through the instance, so getInstance still runs and
        // creates the manager on first use.
        AppTunnelManager.getInstance().setProxyAddr(ip, port);
    }

    public static boolean isAuthSuccess() {
        return AppTunnelManager.getInstance().isAuthSuccess();
    }

    public static boolean isServerIpEmpty() {
        return AppTunnelManager.getInstance().isServerIpEmpty();
    }

    public static boolean isServerPortEmpty() {
        return AppTunnelManager.getInstance().isServerPortEmpty();
    }

    public static int getPortForBusinessName(String businessName) {
        return AppTunnelManager.getInstance().getPortForBusinessName(businessName);
    }

    public static String getUrlForBusinessName(String businessName) {
        return AppTunnelManager.getInstance().getUrlForBusinessName(businessName);
    }
}
