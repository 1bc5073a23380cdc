/*
 * Carries the result of one tunnel authentication request: the HTTP status, the ErrorCode and Type
 * read from the JSON reply, the parsed gateway list, the raw body and any exception caught along
 * the way. AuthTunnelTask fills it on its background thread and reads it back in handleResponse to
 * choose between onSuccess and onError.
 */
package com.velnevik.apptunnel.auth;

import com.velnevik.apptunnel.entity.GatewayConfig;

import java.io.Serializable;
import java.util.List;

public class AuthTunnelResponse implements Serializable {
    private String msg;
    /**
     * Stays 0 when the request fails before a status is read, and handleResponse treats 0 as a
     * non-200 result.
     */
    private int httpCode;
    private int errorCode;
    private int type;
    private int GatewayPort;
    private List<GatewayConfig> GatewayConfig;
    private String rawData;
    /**
     * Set for any exception caught in doInBackground. When a 200 reply has no gateways and no
     * matching Type, this field turns the reported error into a server connection error.
     */
    private Exception exception;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<GatewayConfig> getGatewayConfigs() {
        return GatewayConfig;
    }

    public void setGatewayConfigs(List<GatewayConfig> gatewayConfig) {
        GatewayConfig = gatewayConfig;
    }



    public String getRawData() {
        return rawData;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    @Override
    public String toString() {
        return "AuthTunnelResponse{" +
                "msg='" + msg + '\'' +
                ", httpCode=" + httpCode +
                ", errorCode=" + errorCode +
                ", type=" + type +
                ", GatewayPort=" + GatewayPort +
                ", GatewayConfig=" + GatewayConfig +
                ", rawData='" + rawData + '\'' +
                '}';
    }
}
