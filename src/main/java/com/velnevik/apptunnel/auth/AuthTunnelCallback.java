package com.velnevik.apptunnel.auth;

/**
 * 隧道认证结果回调
 */
public interface AuthTunnelCallback {

    /**
     * 认证成功，网关配置已保存
     */
    void onSuccess();

    /**
     * 认证失败
     * @param errorCode 错误码(http状态码或AppTunnelStatusCode)
     * @param errorMsg  错误信息
     */
    void onError(int errorCode, String errorMsg);
}
