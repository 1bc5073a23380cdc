/*
 * Posts form-encoded parameters to an auth URL on an AsyncTask background thread, turns the JSON
 * reply into an AuthTunnelResponse, and then reports on the UI thread through AuthTunnelCallback.
 * doInBackground opens an HTTP or HTTPS connection, writes the body, and parses ErrorCode, Type
 * and the GatewayConfig array; it never returns null. onPostExecute hands the result to
 * handleResponse. On success, handleResponse stores the gateways keyed by server name in
 * AppTunnelUtil before calling onSuccess; otherwise it calls onError.
 */
package com.velnevik.apptunnel.auth;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lanretia.log.DebugLogger;
import com.velnevik.apptunnel.AppTunnelUtil;
import com.velnevik.apptunnel.entity.AppTunnelStatusCode;
import com.velnevik.apptunnel.entity.GatewayConfig;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuthTunnelTask extends AsyncTask<String, Integer, AuthTunnelResponse> {
    private static String logTag = "AuthTunnelTask";
    private Map<String, String> params;
    private AuthTunnelCallback callback;
    private Context context;
    private String url;

    public AuthTunnelTask(Context context, String url, Map<String, String> datas, AuthTunnelCallback callback) {
        this.callback = callback;
        this.context = context;
        this.url = url;
        this.params = datas;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected AuthTunnelResponse doInBackground(String... params) {
        AuthTunnelResponse response = null;
        OutputStream out = null;
        InputStream in = null;
        HttpURLConnection conn = null;
        int responseCode;
        try {
            // HttpHelper.isHttps picks the HTTPS helper or the plain helper; both open the
            // connection for POST.
            if (HttpHelper.isHttps(url)) {
                conn = HttpHelper.getHttpsConnection(url, "POST", null);
            } else {
                conn = HttpHelper.getHttpConnection(url, "POST", null);
            }
            String postParam = HttpHelper.buildParams(this.params, "UTF-8");
            Log.i(logTag, "postParam length:" + postParam.length());
            out = conn.getOutputStream();
            out.write(postParam.getBytes("UTF-8"));
            out.flush();
            out.close();
            //从连接中读取响应信息
            responseCode = conn.getResponseCode();
            // Only status 200 leads to parsing. Any other status is logged and falls through to
            // the bare response built below.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = conn.getInputStream();
                String res = HttpHelper.readStream(inputStream);
                response = new AuthTunnelResponse();
                response.setRawData(res);
                response.setHttpCode(responseCode);
                // A body that is not a JSON object throws here and lands in the catch. The catch
                // keeps this response with its 200 code and raw body.
                JSONObject object = new JSONObject(res);
                // ErrorCode and Type are optional and stay 0 when absent.
                if (object.has("ErrorCode")) {
                    int errorCode = object.getInt("ErrorCode");
                    response.setErrorCode(errorCode);
                }
                if (object.has("Type")) {
                    int type = object.getInt("Type");
                    response.setType(type);
                }
                if (object.has("GatewayConfig")) {
                    JSONArray jsonArray = object.getJSONArray("GatewayConfig");
                    if (jsonArray != null) {
                        List<GatewayConfig> gatewayConfigs = new ArrayList<>();
                        // Every element must carry all six keys with the right types. One bad
                        // element throws JSONException and no gateway list is stored, although
                        // ErrorCode and Type are already set.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            GatewayConfig gatewayConfig = new GatewayConfig();
                            JSONObject keyObject = jsonArray.getJSONObject(i);
                            String serverName = keyObject.getString("serverName");
                            gatewayConfig.setServerName(serverName);
                            String appName = keyObject.getString("appName");
                            gatewayConfig.setAppName(appName);
                            int serverID = keyObject.getInt("serverID");
                            gatewayConfig.setServerID(serverID);
                            String serverIP = keyObject.getString("serverIP");
                            gatewayConfig.setServerIP(serverIP);
                            int serverPort = keyObject.getInt("serverPort");
                            gatewayConfig.setServerPort(serverPort);
                            int serverRunstarte = keyObject.getInt("serverRunstarte");
                            gatewayConfig.setServerRunstarte(serverRunstarte);
                            gatewayConfigs.add(gatewayConfig);
                        }
                        response.setGatewayConfigs(gatewayConfigs);
                    }
                }
            } else {
                Log.e(logTag, "responseCode:" + responseCode);
            }
            // Reached for non-200 statuses: the response then holds only the status code, with
            // null gateways and a null message.
            if (response == null) {
                response = new AuthTunnelResponse();
                response.setHttpCode(responseCode);
            }
        } catch (Exception e) {
            // The response already exists when the failure came after a 200 reply was stored. Its
            // httpCode then stays 200 and the exception is added to it.
            if (response == null) {
                response = new AuthTunnelResponse();
            }
            response.setException(e);
            // Rebuilds the form body only to log the failing URL and parameters through
            // DebugLogger.
            String postParam = HttpHelper.buildParams(this.params, "UTF-8");
            DebugLogger.log(3, "auth_task","url:" + url+ " params:"+postParam);
            response.setMsg("exception e.getMessage: " + e.getMessage()+"e.tostring: " + e.toString());
            e.printStackTrace();
        } finally {
            // Close failures are ignored so cleanup never replaces the result, and the connection
            // is disconnected on every path.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return response;
    }

    @Override
    protected void onPostExecute(AuthTunnelResponse authTunnelResponse) {
        handleResponse(authTunnelResponse);
    }

    /**
     * Runs on the UI thread. A 200 reply with gateways stores them and calls onSuccess. A 200
     * reply without gateways maps Type to a message; failing that, it reports ERROR_CONNECT_SERVER
     * if an exception was recorded, or else the HTTP code with an empty-config message. Any other
     * status passes httpCode and msg to onError. A non-200 reply therefore gives a null message,
     * and an exception thrown before the status was read gives code 0.
     */
    protected void handleResponse(AuthTunnelResponse response) {
        super.onPostExecute(response);
        if (response != null) {
            Log.i(logTag, response.getHttpCode() + response.getRawData());
        }
        if (response.getHttpCode() == HttpURLConnection.HTTP_OK) {
            List<GatewayConfig> configs = response.getGatewayConfigs();
            Log.i(logTag, response.toString());
            if (configs == null || configs.isEmpty()) {
                Log.e(logTag, response.toString());
                if (callback != null) {
                    Log.i(logTag, "response.getErrorCode" + response.getErrorCode());
                    // Type is checked before the exception. A disabled device, disabled app or
                    // failed session is therefore reported even when the gateway array later
                    // failed to parse.
                    if (response.getType() == AppTunnelStatusCode.TYPE_DEVEICE_CLOSE) {
                        callback.onError(response.getType(), "该设备安全隧道已被禁用");
                    }else if(response.getType() == AppTunnelStatusCode.TYPE_APP_CLOSE){
                        callback.onError(response.getType(), "该应用安全隧道已被禁用");
                    }else if(response.getType() == AppTunnelStatusCode.TYPE_SESSION_AUTH_FAIL){
                        callback.onError(response.getType(), "session认证失败");
                    }else if(response.getException() != null){//连接服务器异常
                        callback.onError(AppTunnelStatusCode.ERROR_CONNECT_SERVER, "连接服务器异常");
                    }else {
                        callback.onError(response.getHttpCode(), "配置文件为空");
                    }

                }
            } else {
                // Keyed by serverName; a later entry with the same name replaces an earlier one.
                Map<String, GatewayConfig> configMap = new HashMap<>();
                for (GatewayConfig config : configs) {
                    configMap.put(config.getServerName(), config);
                }
                // Published before onSuccess so the callback can already look gateways up by
                // server name.
                AppTunnelUtil.setConfigMap(configMap);
                Log.i(logTag, "callback " + (callback != null));
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        } else {
            Log.e(logTag, response.toString());
            if (callback != null) {
                callback.onError(response.getHttpCode(), response.getMsg());
            }
        }
    }
}
