/*
 * Keeps one shared tunnel state object and drives a native local proxy through it. Initialisation
 * stores the tunnel IP and port, builds the "ip:port" address, starts the native proxy and
 * registers the auth business under that address. Authentication turns a path into a loopback URL
 * whose port comes from the native layer, runs an AuthTunnelTask on a bounded pool, and records
 * the success time and flag. Business proxies are started from the gateway config map, and each
 * success adds a loopback redirect entry that is pushed as one string to SandboxJNI. The handler
 * and restartServer reuse the URL, params and callback stored by the last authTunnel call.
 */
package com.velnevik.apptunnel;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.lanretia.log.DebugLogger;
import com.velnevik.apptunnel.auth.AuthTunnelCallback;
import com.velnevik.apptunnel.auth.AuthTunnelTask;
import com.velnevik.apptunnel.entity.AppTunnelStatusCode;
import com.velnevik.apptunnel.entity.GatewayConfig;
import com.velnevik.apptunnel.jni.AppTunnelNative;
import com.leagsoft.SandboxJNI.SandboxJNI;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 隧道统一管理类
 */
public class AppTunnelManager {

    /**
     * 隧道统一管理类，单例类
     */
    private static volatile AppTunnelManager instance = null;

    /**
     * 隧道ip地址
     */
    private String tunnelIp;
    /**
     * 隧道地址
     */
    private String tunnelAddress;

    /**
     * 隧道port
     */
    private int tunnelPort;
    /**
     * 隧道协议版本
     */
    private int tunnelVersion;

    /**
     * 鉴权url
     */
    private String authUrl;

    /**
     * 鉴权参数
     */
    private Map<String, String> authParams;
    /**
     * 鉴权成功回调
     */
    private AuthTunnelCallback authCallback;

    /**
     * 消息处理
     */
    private Handler handler;

    /**
     * 上次鉴权成功时间
     */
    private long lastAuthTime;
    /**
     * 业务名称配置信息
     */
    private Map<String, GatewayConfig> gatewayConfigMap;

    /**
     * 业务名称列表
     */
    private Set<String> businessNameSet;

    /**
     * hook列表
     */
    private static volatile Map<String, String> redirectMap = null;





    /**
     * 鉴权任务线程池
     */
    private final int corePoolSize = 5;// 核心线程池大小
    private final int maxPoolSize = 20;// 最大线程池大小
    private final int keepAliveSeconds = 1;// 线程池中超过corePoolSize数目的空闲线程最大存活时间
    private final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>(10);
    /**
     * With a core of 5, a maximum of 20 and a queue of 10, a sixth concurrent task waits in the
     * queue. The pool grows past 5 threads only once 10 tasks are waiting. With 20 threads busy
     * and 10 queued, the next submit is rejected by ThreadPoolExecutor's default handler with
     * RejectedExecutionException.
     */
    private final ThreadPoolExecutor executor =
            new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveSeconds, TimeUnit.SECONDS, taskQueue);


    /**
     * Runs once, from getInstance. It fixes the auth business name and creates the Handler,
     * redirect map, config map and business-name set, so later methods can treat these as non-null
     * unless setConfigMap replaces the config map.
     */
    private AppTunnelManager() {
        authBusinessName = "TunnleAuthentication";//$NON-NLS-1$
        authSuccess = false;//true 鉴权成功 ，false 鉴权未成功
        tunnelVersion = 0;//协议版本，默认为0
        // new Handler() with no Looper argument binds to the creating thread's Looper. The first
        // getInstance call must therefore come from a thread with a Looper, such as the main
        // thread, or this constructor throws.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Three status codes are passed to the stored authCallback's onError. Any other
                // message what triggers a new authentication with the stored URL, params and
                // callback.
                switch (msg.what) {
                    case AppTunnelStatusCode.ERROR_APP_LIMIT:
                        if (null != authCallback) {
                            authCallback.onError(AppTunnelStatusCode.ERROR_APP_LIMIT, "");
                        }
                        break;
                    case AppTunnelStatusCode.ERROR_SESSION_LIMIT:
                        if (null != authCallback) {
                            authCallback.onError(AppTunnelStatusCode.ERROR_SESSION_LIMIT, "");
                        }
                        break;
                    case AppTunnelStatusCode.TYPE_APP_CLOSE:
                        if (null != authCallback) {
                            authCallback.onError(AppTunnelStatusCode.TYPE_APP_CLOSE, "该应用安全隧道已被禁用");//$NON-NLS-1$
                        }
                        break;
                    default:
                        // Retries only when an earlier authTunnel call stored a non-empty URL and
                        // non-null params, and it passes the context stored by initialization.
                        if (!TextUtils.isEmpty(getInstance().authUrl) && getInstance().authParams != null) {
                            authTunnel(context, getInstance().authUrl, getInstance().authParams, getInstance().authCallback);
                        } else {
                            // 只记录参数名，不记录参数值
                            Log.i("AppTunnel", "handleMessage fail mAuthUrl:" + getInstance().authUrl + " mAuthParams" + (getInstance().authParams == null ? null : getInstance().authParams.keySet()));
                        }

                        break;
                }
            }
        };
        // The field is static, but it is reset only here. setNeedRedirectIPPort only ever adds
        // entries, so each hook push contains every business redirected so far.
        redirectMap = new HashMap<>();
        gatewayConfigMap = new HashMap<>();
        // A TreeSet keeps names unique and in natural String order, so restartServer starts each
        // recorded business once, in that order.
        businessNameSet = new TreeSet<>();
    }

    /**
     * 静态方法
     *
     * @return 返回单例对象
     */

    protected static AppTunnelManager getInstance() {
        // Double-checked locking. The volatile field makes a fully built instance visible to other
        // threads, and the second check inside the lock stops two threads that both saw null from
        // each creating a manager.
        if (instance == null) {
            synchronized (AppTunnelManager.class) {
                if (instance == null) {
                    instance = new AppTunnelManager();
                }
            }
        }
        return instance;
    }


    /**
     * Asks the native layer for the local port bound to an "ip:port" string. getAuthUrl and
     * setNeedRedirectIPPort use it when the SDK type is 0.
     */
    protected int getBusinessBindPortByUrl(String url) {
        return AppTunnelNative.getBusinessBindPortByUrl(url);
    }


    /**
     * 初始化隧道
     *
     * @param context  上下文
     * @param tunnelIp 服务地址
     * @param tunnelPort 服务端口
     */
    protected int initialization(Context context, String tunnelIp, int tunnelPort) {
        // The IP and port must be stored before sendGatewayConfig runs, because it refuses to send
        // with an empty IP or a zero port. The native proxy is also initialised and given the
        // address before the auth business is registered.
        this.tunnelIp = tunnelIp;
        this.tunnelPort = tunnelPort;
        Log.i("AppTunnel", " *********** initialization：" + this.tunnelIp + ":" + this.tunnelPort);//$NON-NLS-1$
        tunnelAddress = new StringBuilder(tunnelIp).append(":").append(tunnelPort).toString();
        this.context = context;
        // The caller gets the native init result back; whether the auth proxy started is only
        // logged.
        int state = AppTunnelNative.localProxyInit();
        setProxyAddr(tunnelIp, tunnelPort);
        //启动认证代理
        if (sendGatewayConfig(authBusinessName, "auth", tunnelAddress, 0) == AppTunnelStatusCode.START_PROXY_SERVER_SUCCESS) {
            Log.i("AppTunnel", "隧道认证代理启动");//$NON-NLS-1$
        } else {
            Log.i("AppTunnel", "隧道认证代理启动失败");//$NON-NLS-1$
        }
        return state;
    }

    /**
     * Follows the same sequence as initialization, but first hands the protocol version and SDK
     * type to the native layer. The version is also kept in tunnelVersion so authTunnel can
     * re-apply it after a native re-init. The SDK type is read back from native code by getAuthUrl
     * and setNeedRedirectIPPort.
     */
    protected int initializationWithVersion(Context context, String tunnelIp, int tunnelPort, int protocalVersion, int tunnelSDKTYPE)
    {
        this.tunnelIp = tunnelIp;
        this.tunnelPort = tunnelPort;
        Log.i("AppTunnel", " *********** initialization：" + this.tunnelIp + ":" + this.tunnelPort);//$NON-NLS-1$
        tunnelAddress = new StringBuilder(tunnelIp).append(":").append(tunnelPort).toString();
        this.context = context;
        int state = AppTunnelNative.localProxyInit();

        //设置隧道版本
        tunnelVersion = protocalVersion;
        AppTunnelNative.setProxyTunnleVersion(protocalVersion);
        AppTunnelNative.setProxyTunnleSDKTYPE(tunnelSDKTYPE);

         setProxyAddr(tunnelIp, tunnelPort);
        //启动认证代理
        if (sendGatewayConfig(authBusinessName, "auth", tunnelAddress, 0) == AppTunnelStatusCode.START_PROXY_SERVER_SUCCESS) {
            Log.i("AppTunnel", "隧道认证代理启动");//$NON-NLS-1$
        } else {
            Log.i("AppTunnel", "隧道认证代理启动失败");//$NON-NLS-1$
        }
        return state;
    }

    protected String getAuthUrl(String url) {
        StringBuilder buffer;
        if(AppTunnelNative.getProxyTunnleSDKTYPE()==0)
        {
            buffer=new StringBuilder("http://127.0.0.1:").append(getBusinessBindPortByUrl(tunnelAddress)).append(url);
        }
        else {
            buffer=new StringBuilder("http://127.0.0.1:").append(getPortForBusinessName(authBusinessName)).append(url);

        }
        return buffer.toString();
    }

    /**
     * Callers post status codes here. handleMessage decides which codes reach the callback and
     * which trigger re-authentication.
     */
    public Handler getHandler() {
        return handler;
    }

    /**
     * Returns START_PROXY_SERVER_SUCCESS when the native layer reports 1, START_PROXY_SERVER_FAIL
     * on any other native result and CONFIG_NULL when businessName has no config. Only on success
     * is the redirect hook set and the name kept for restartServer.
     */
    protected int startProxyServer(String businessName) {

        int state;
        GatewayConfig data = getConfigMap().get(businessName);
        if (data != null) {
            StringBuilder buffer;
            // The config's "serverIP:serverPort" is sent as the server URL, alongside the tunnel
            // IP and port and the config's server ID.
            buffer = new StringBuilder(data.getServerIP()).append(":").append(String.valueOf(data.getServerPort()));//$NON-NLS-1$
            Log.i("AppTunnel", "businessName:" + businessName + " appName" + data.getAppName() + " serverName mTunnelIp:" + tunnelIp + " serverUrl:" + buffer.toString() + " mTunnelport:" + tunnelPort + "  config.getServerID():" + data.getServerID());//$NON-NLS-1$
            state = AppTunnelNative.LGWSendConfigInfo(businessName, data.getAppName(), tunnelIp, buffer.toString(), data.getServerIP(), data.getServerPort(), tunnelPort, 0, data.getServerID());
            if (state == 1) {
                setNeedRedirectIPPort(businessName);
                businessNameSet.add(businessName);
                state = AppTunnelStatusCode.START_PROXY_SERVER_SUCCESS;
            } else {
                state = AppTunnelStatusCode.START_PROXY_SERVER_FAIL;
            }
        } else {
            state = AppTunnelStatusCode.CONFIG_NULL;
        }
        return state;
    }

    protected boolean setNeedRedirectIPPort(String... businessName) {

        int i;
        if (businessName == null) {
            return false;
        }
        // AppTunnelUtil.getConfigMap forwards to this same singleton, so this is the map
        // startProxyServer reads.
        if (AppTunnelUtil.getConfigMap().isEmpty()) {
            return false;
        }       //构建hook列表
        for (i = 0; i < businessName.length; i++) {
            GatewayConfig data = AppTunnelUtil.getConfigMap().get(businessName[i]);
            if (data != null) {
                StringBuilder buffer = new StringBuilder(data.getServerIP()).append(":").append(data.getServerPort());
                StringBuilder resultBuffer;
                if(AppTunnelNative.getProxyTunnleSDKTYPE()==0)
                {
                    resultBuffer = new StringBuilder("127.0.0.1:").append(AppTunnelUtil.getBusinessBindPortByUrl(buffer.toString()));
                }
                else {
                    resultBuffer = new StringBuilder("127.0.0.1:").append(AppTunnelUtil.getPortForBusinessName(businessName[i]));
                }
                // A later business with the same server address overwrites the earlier local port.
                redirectMap.put(buffer.toString(), resultBuffer.toString());
            }
        }
        //正式设置hook
        StringBuilder stringBuffer = new StringBuilder();
        for (String key : redirectMap.keySet()) {
            stringBuffer.append(key).append("@").append(redirectMap.get(key)).append(";");//$NON-NLS-1$
        }
        // An empty map leaves the builder empty, so nothing is pushed. Otherwise the trailing ";"
        // is cut off before the native call.
        if (stringBuffer.length() > 1) {
            String string = stringBuffer.substring(0, stringBuffer.length() - 1);
            Log.i("AppTunnel", " *********** hook：" + string);//$NON-NLS-1$
            DebugLogger.log(3, "AppTunnel", "setNeedRedirectIPPort: " + string);//$NON-NLS-1$
            SandboxJNI.setNeedRedirectIPPort(string);
        }
        return true;
    }


    /**
     * Registers a business directly from a server URL rather than from a GatewayConfig, passing
     * the tunnel IP and port where startProxyServer passes the config's server IP and port.
     * initialization and authTunnel use it for the auth business, with the tunnel address and
     * server ID 0.
     */
    protected int sendGatewayConfig(String businessName, String appName, String serverUrlString, int serverID) {

        Log.i("AppTunnel", "businessName:" + businessName + " appName:" + appName + " mTunnelIp:" + tunnelIp + " serverUrl:" + serverUrlString + " mTunnelport:" + tunnelPort + "  config.getServerID():" + serverID);//$NON-NLS-1$
        int state;

        // Needs a non-empty name, URL and tunnel IP and a non-zero tunnel port; otherwise
        // START_PROXY_SERVER_FAIL is returned without calling native code, so initialization must
        // run first.
        if (!TextUtils.isEmpty(businessName) && !TextUtils.isEmpty(serverUrlString) && !TextUtils.isEmpty(tunnelIp) && tunnelPort != 0) {
            state = AppTunnelNative.LGWSendConfigInfo(businessName, appName, tunnelIp, serverUrlString, tunnelIp, tunnelPort, tunnelPort, 0, serverID);
            Log.i("AppTunnel", "startProxyServer state" + state);//$NON-NLS-1$
            // Only native result 1 counts as success. Any other native value is written to the
            // debug log and then replaced by START_PROXY_SERVER_FAIL.
            if (state == 1) {
                state = AppTunnelStatusCode.START_PROXY_SERVER_SUCCESS;
            } else {
                DebugLogger.log(3, "AppTunnel", "state:" + state + " startProxyServerForAuth LGWSendConfigInfo=" + state + " businessName:" + businessName + " serverUrl:" + serverUrlString + "mTunnelIp:" + tunnelIp + " mTunnelport:" + tunnelPort + " serverID:" + serverID);
                state = AppTunnelStatusCode.START_PROXY_SERVER_FAIL;
            }
        } else {
            state = AppTunnelStatusCode.START_PROXY_SERVER_FAIL;
            DebugLogger.log(3, "AppTunnel", "startProxyServerForAuth businessName:" + businessName + " serverUrl:" + serverUrlString + "mTunnelIp:" + tunnelIp + " mTunnelport:" + tunnelPort + " serverID:" + serverID);
        }
        return state;
    }

    /**
     * Only native code is told. The business set, redirect map and auth flag keep their values, so
     * restartServer can start the same names again.
     */
    protected void closeServer() {
        AppTunnelNative.closeServer();
    }

    /**
     * Re-authenticates with the stored URL and params, then starts every business recorded by
     * earlier successful startProxyServer calls. authTunnel stores any non-null callback, so this
     * restart callback becomes authCallback. Later handler messages then reach it until
     * updateCallback or another authTunnel call replaces it.
     */
    protected void restartServer() {
        if (null != businessNameSet) {
            Log.i("AppTunnel", " *********** restartServer");//$NON-NLS-1$
            authTunnel(context, authUrl, authParams, new AuthTunnelCallback() {
                @Override
                public void onSuccess() {
                    lastAuthTime = System.currentTimeMillis();
                    authSuccess = true;
                    Log.i("AppTunnel", " *********** restartServer authTunnel:success");//$NON-NLS-1$
                    Log.i("AppTunnel", " *********** restartServer authTunnel mServerNameSet:" + businessNameSet.toString());//$NON-NLS-1$
                    Log.i("AppTunnel", " *********** restartServer authTunnel mConfigMap:" + gatewayConfigMap.size());//$NON-NLS-1$
                    // Businesses are started in set order. A name whose config is no longer in the
                    // map yields CONFIG_NULL; that result is only logged, and the name stays in
                    // the set.
                    for (String businessName : businessNameSet) {
                        int state = startProxyServer(businessName);
                        Log.i("AppTunnel", " *********** restartServer " + businessName + ":state:" + state);//$NON-NLS-1$
                    }

                }
                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.i("AppTunnel", " *********** restartServer authTunnel:fail");
                    // A failure only clears the flag: no business is started and no other callback
                    // is told.
                    authSuccess = false;

                }
            });
        }

    }

    /**
     * A null callback keeps the previously stored authCallback. The URL and params are overwritten
     * on every call, even with null, and handleMessage and restartServer reuse these values.
     */
    protected void authTunnel(Context context, String url, Map<String, String> params, final AuthTunnelCallback callback) {
        if (callback != null) {
            authCallback = callback;
        }
        authUrl = url;
        authParams = params;
        // 只记录参数名，不记录参数值
        Log.i("AppTunnel", "隧道认证代理启动" + authUrl + " mAuthParams:" + (authParams == null ? null : authParams.keySet()));//$NON-NLS-1$
        String authUrlWithPort;
        // When the native layer reports state 0 for the auth business, the proxy is re-initialised
        // and the stored protocol version re-applied before the auth business is sent again. If
        // that fails, only the callback given here gets START_AUTH_PROXY_SERVER_FAIL, and no
        // request is made.
        if (getServerStateType(authBusinessName) == 0) {
            AppTunnelNative.localProxyInit();
            AppTunnelNative.setProxyTunnleVersion(tunnelVersion);
            //启动认证代理
            if (sendGatewayConfig(authBusinessName, "auth", tunnelAddress, 0) == AppTunnelStatusCode.START_PROXY_SERVER_SUCCESS) {
                Log.i("AppTunnel", "隧道认证代理启动");//$NON-NLS-1$
                authUrlWithPort = getAuthUrl(url);
            } else {
                Log.i("AppTunnel", "隧道认证代理启动:" + false);//$NON-NLS-1$
                if (callback != null) {
                    callback.onError(AppTunnelStatusCode.START_AUTH_PROXY_SERVER_FAIL, "隧道认证代理启动失败");//$NON-NLS-1$
                }
                return;
            }
        } else {
            authUrlWithPort = getAuthUrl(url);
        }
        Log.i("AppTunnel", "url:" + authUrlWithPort);//$NON-NLS-1$
        // The task gets a wrapper that sets the time and flag, then forwards the result to the
        // callback passed to this call, not to the stored authCallback. With a null callback, the
        // result only updates the time or flag.
        AuthTunnelTask asyncTask =
                new AuthTunnelTask(context, authUrlWithPort, params, new AuthTunnelCallback() {
                    @Override
                    public void onSuccess() {
                        lastAuthTime = System.currentTimeMillis();
                        authSuccess = true;
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        authSuccess = false;
                        if (callback != null) {
                            callback.onError(errorCode, errorMsg);
                        }
                    }
                });
        // From API level 11 the task runs on this class's bounded pool; below that, execute() is
        // used.
        if (Build.VERSION.SDK_INT >= 11) {
            asyncTask.executeOnExecutor(executor);
        } else {
            asyncTask.execute();
        }
    }

    protected Map<String, GatewayConfig> getConfigMap() {
        return gatewayConfigMap;
    }

    /**
     * Replaces the map reference itself. startProxyServer, setNeedRedirectIPPort and restartServer
     * read whichever map is held when they run.
     */
    protected void setConfigMap(Map<String, GatewayConfig> mConfigMap) {
        this.gatewayConfigMap = mConfigMap;
    }

    /**
     * 获取 当前隧道业务管理器状态
     *
     * @return int server状态type
     */
    protected int getServerStateType(String businessName) {

        // The value comes from native code. authTunnel treats 0 for the auth business as a sign
        // that the proxy needs to be set up again.
        return AppTunnelNative.getServerStateType(businessName);
    }

    /**
     * Being static, this works without an instance. It only forwards the address and leaves
     * tunnelIp and tunnelPort unchanged, and those are the fields sendGatewayConfig checks.
     */
    public static void setProxyAddr(String TunnelIp, int TunnelPort) {
        AppTunnelNative.setProxyAddr(TunnelIp, TunnelPort);
    }

    protected int localProxyRecreate() {

        return AppTunnelNative.localProxyRecreate();
    }

    /**
     * Unlike authTunnel, this stores the callback even when it is null; handleMessage checks for
     * null before use.
     */
    protected void updateCallback(AuthTunnelCallback callback) {
        this.authCallback = callback;
    }

    protected boolean isAuthSuccess() {
        return authSuccess;
    }

    /**
     * 隧道认证业务名称
     */
    private String authBusinessName;
    /**
     * 隧道认证安全标志
     */
    private boolean authSuccess;
    /**
     * 上下文
     */
    private Context context;


    /**
     * Both checks reflect only the values stored by an initialization call; a zero port counts as
     * empty, the same test sendGatewayConfig applies.
     */
    public boolean isServerIpEmpty() {
        return TextUtils.isEmpty(tunnelIp);
    }

    public boolean isServerPortEmpty() {
        return tunnelPort == 0;
    }

    protected int getPortForBusinessName(String businessName) {
        int result = AppTunnelNative.getBusinessBindPort(businessName);
        return result;
    }

    protected String getUrlForBusinessName(String businessName) {
        int port = AppTunnelNative.getBusinessBindPort(businessName);
        String url = "http://127.0.0.1:"  + port;
        return url;
    }

}
