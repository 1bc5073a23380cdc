/*
 * Holds integer status codes shared by the tunnel code. The 10000-range values are reported by
 * this code itself, for example through AuthTunnelCallback.onError or through the handler used in
 * AppTunnelNative. handleResponse compares the Type field of the auth reply against
 * TYPE_DEVEICE_CLOSE, TYPE_APP_CLOSE and TYPE_SESSION_AUTH_FAIL.
 */
package com.velnevik.apptunnel.entity;

public class AppTunnelStatusCode {
    /**
     * 启动代理服务器成功
     */
    public static final int START_PROXY_SERVER_SUCCESS = 10000;
    /**
     * 启动代理服务器失败
     */
    public static final int START_PROXY_SERVER_FAIL = 10001;
    /**
     * 参数为null
     */
    public static final int PARAMS_NULL = 10002;
    /**
     * 代理服务器配置文件为null
     */
    public static final int CONFIG_NULL = 10003;
    /**
     * 代理服务器配置未找到
     */
    public static final int CONFIG_NOT_FOUND = 10004;
    public static final int START_AUTH_PROXY_SERVER_FAIL = 10005;
    /**
     * 连接服务器异常
     */
    public static final int ERROR_CONNECT_SERVER = 10006;
    /**
     * 应用安全隧道达到上限
     */
    public static final int ERROR_APP_LIMIT = 10007;
    /**
     * 会话安全隧道达到上限
     */
    public static final int ERROR_SESSION_LIMIT = 10008;



    /**
     * 该设备安全隧道已被禁用
     */
    public static final int TYPE_DEVEICE_CLOSE = 1100;
    /**
     * session认证失败
     */
    public static final int TYPE_SESSION_AUTH_FAIL = 6001;
    /**
     * 应用安全隧道被禁用
     */
    public static final int TYPE_APP_CLOSE = 6004;
    /**
     * 业务服务器关闭
     */
    public static final int TYPE_BUSINESS_SERVER_CLOSE = 6003;
}
