/*
 * Holds one business entry of the gateway authentication reply: server and app names, a numeric
 * id, IP address, port and a run-state number. Each field has a plain getter and setter with no
 * checks. Until set, strings are null and numbers are 0. Serializable allows it to be written with
 * Java serialization.
 */
package com.velnevik.apptunnel.entity;

import java.io.Serializable;

/**
 * 网关认证返回的一个业务的配置(GatewayConfig数组中的一项)
 */
public class GatewayConfig implements Serializable {
    private String ServerName;
    private String AppName;
    private int ServerID;
    private String ServerIP;
    private int ServerPort;
    /**
     * Kept as a raw int, with no meaning assigned to its values here.
     */
    private int ServerRunstarte;

    public String getServerName() {
        return ServerName;
    }

    public void setServerName(String serverName) {
        ServerName = serverName;
    }

    public String getAppName() {
        return AppName;
    }

    public void setAppName(String appName) {
        AppName = appName;
    }

    public int getServerID() {
        return ServerID;
    }

    public void setServerID(int serverID) {
        ServerID = serverID;
    }

    public String getServerIP() {
        return ServerIP;
    }

    public void setServerIP(String serverIP) {
        ServerIP = serverIP;
    }

    public int getServerPort() {
        return ServerPort;
    }

    public void setServerPort(int serverPort) {
        ServerPort = serverPort;
    }

    public int getServerRunstarte() {
        return ServerRunstarte;
    }

    public void setServerRunstarte(int serverRunstarte) {
        ServerRunstarte = serverRunstarte;
    }

    @Override
    public String toString() {
        // Lists every field. Strings are quoted, so an unset name shows as ServerName='null'.
        return "GatewayConfig{" +
                "ServerName='" + ServerName + '\'' +
                ", AppName='" + AppName + '\'' +
                ", ServerID=" + ServerID +
                ", ServerIP='" + ServerIP + '\'' +
                ", ServerPort=" + ServerPort +
                ", ServerRunstarte=" + ServerRunstarte +
                '}';
    }
}
