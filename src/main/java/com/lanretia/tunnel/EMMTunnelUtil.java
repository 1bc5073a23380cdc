/*
 * Static front for an app tunnel library. Every method except authTunnel forwards its arguments
 * straight to AppTunnelUtil and passes any result back unchanged. authTunnel instead goes through
 * TunnelAuthenticator, which adds the user name, token and device ID before calling the library.
 * The class holds no state and checks no order of calls, so any required sequence is up to the
 * callers.
 */
package com.lanretia.tunnel;

import android.content.Context;

import com.velnevik.apptunnel.AppTunnelUtil;
import com.velnevik.apptunnel.auth.AuthTunnelCallback;
import com.velnevik.apptunnel.entity.GatewayConfig;

import java.util.Map;

/**
 * 
 * 类作用描述 APP隧道接口类
 * 
 * 
 */
public class EMMTunnelUtil {

    /**
     * The constructor is private, so the class is used only through its static methods.
     */
    private EMMTunnelUtil() {

    }

    /**
     * 
     * 获取后台服务器项目命名对应项目绑定的端口号,如：ehr,soa,mos或者ncev5
     * businessName服务器项目命名，多个项目名称以"@"分开，如（ehr@soa@mos） 返回值业务绑定端口号
     */
    public static int getPortForBusinessName(String businessName) {
        // The name string, including any "@"-joined list, is passed on without being split here.
        return AppTunnelUtil.getPortForBusinessName(businessName);
    }

    /**
     * 获取当前请求URL对应项目的绑定的端口号
     * url是当前接口的请求地址如：http://app.example:8080/resources/list.json
     * 返回值：业务绑定端口号
     */
    public static int getBusinessBindPortByUrl(String url) {
        return AppTunnelUtil.getBusinessBindPortByUrl(url);
    }

    /**
     * 获取服务器项目命名对应项目的URI,如：ehr,soa,mos或者ncev5 businessName
     * 服务器项目命名，多个项目名称以"@"分开，如（ehr@soa@mos） 返回值项目URI
     */
    public static String getUrlForBusinessName(String businessName) {
        return AppTunnelUtil.getUrlForBusinessName(businessName);
    }

    /**
     * 初始化SDK获取服务器配置信息
     * 每次打开应用需要调用该方法初始化SDK，类似于刷新Tunnel配置信息，通常应该在Application 的onCreate中调用
     * 返回值：信息错误码 参考AppTunnelUtil/PORT_EMMIP_EXSIT
     */
    public static int initialization(Context cxt, String host, int port) {
        // Both overloads return the library's status code untouched, so callers must compare it
        // themselves.
        return AppTunnelUtil.initialization(cxt, host, port);
    }

    /**
     * 初始化SDK获取服务器配置信息 cxt 上下文信息 host 服务器IP port 服务器端口 appid 应用ID appver app的版本号
     * 返回值：错误码信息 参考AppTunnelUtil/PORT_EMMIP_EXSIT
     */
    public static int initialization(Context cxt, String host, int port, int appid, int appver) {
        // Works like the three-argument form but also passes the app id and the app version.
        return AppTunnelUtil.initialization(cxt, host, port, appid, appver);
    }

    /**
     * 启动隧道本地代理服务,在每次使用http进行请求前需先调用，启动TCP隧道服务
     * 返回值0为启动成功，参考AppTunnelUtil/PROXY_SERVE_STATE_ERROR
     */
    public static int startProxyServer(String businessName) {

        // The returned state is passed back without being checked, so callers must test it before
        // they send requests.
        return AppTunnelUtil.startProxyServer(businessName);

    }

    /**
     * 请求隧道授权 callback 授权回调函数
     */
    public static void authTunnel(Context context,AuthTunnelCallback callback) {
        // Unlike the other methods, authorisation goes through the TunnelAuthenticator singleton,
        // which builds the credential parameters before it calls AppTunnelUtil.authTunnel.
        TunnelAuthenticator.getInstance().authenticate(context,callback);
    }

    /**
     * 获取所有服务列表信息
     *
     * @return 返回服务信息"key"应用名称，”value“服务配置信息
     */
    public static Map<String, GatewayConfig> getConfigMap() {
        return AppTunnelUtil.getConfigMap();
    }

    /**
     * 设置所有服务列表信息
     */
    public static void setConfigMap(Map<String, GatewayConfig> mConfigMap) {
        AppTunnelUtil.setConfigMap(mConfigMap);
    }

    /**
     * 根据业务名称获取业务对应服务器状态 businessName业务名称 返回值具体业务对应的状态 1* 服务可用
     * 2* 未认证
     * <p/> 3* 认证 已超时或无效 4* 服务未配置
     */
    public static int getServerStateType(String businessName) {
        return AppTunnelUtil.getServerStateType(businessName);
    }

    /**
     * 重启本地代理（eg:当服务端配置文件信息发生变化时，重新创建本地代理）
     */
    public static int localProxyRecreate() {
        return AppTunnelUtil.localProxyRecreate();
    }

    /**
     * 更新隧道授权回调
     */
    public static void updateCallback(AuthTunnelCallback callback){
        AppTunnelUtil.updateCallback(callback);
    }

    /**
     * 设置重定向（需要配置执行一次即可满足业务需求）
     *
     * @param businessName
     *            配置真实的业务名称 ps：若传null则消除配置信息
     */
    public static boolean setNeedRedirectIPPort(String... businessName) {
        // Calling this with a bare null passes a null array rather than an array holding null, and
        // the whole array is forwarded as it is.
        return AppTunnelUtil.setNeedRedirectIPPort(businessName);
    }

    /**
     * 关闭tcp通道服务
     */
    public static void closeServer() {
        AppTunnelUtil.closeServer();
    }

    /**
     * 重启tcp通道服务
     */
    public static void restartServer() {
        AppTunnelUtil.restartServer();
    }

    /**
     * 设置代理ip和端口号
     *
     * @param proxyip
     *            代理ip
     * @param proxyport
     *            代理端口号
     */
    public static void setProxyAddr(String proxyip, int proxyport) {
        AppTunnelUtil.setProxyAddr(proxyip, proxyport);
    }

}
