/*
 * String keys for the tags the server pushes to the client: service hosts and ports, per-service
 * network types, encrypted data and key codes for two mail-style services, a general network type
 * and the login method. Every member is a public static final String with no logic. The string
 * value, not the constant name, identifies a tag, so editing a value changes which pushed tag it
 * matches.
 */
package com.velnevik.icolleague2.utils.initdata;

/**
 * 对应服务端推送给移动端的标签名的常量类
 *
 */
public class ServerTagConstants {
    //服务地址
    public static final String IM_SERVER        = "im-server";
    public static final String IM_PORT          = "im-port";
    public static final String HTTP_PORT        = "http-port";
    public static final String IMAGE_PORT       = "image-port";
    public static final String HTTPS_SSL      	= "https-ssl";
    public static final String EMM_SERVER       = "emm-serverhost";
    public static final String EMM_MDM_PORT     = "emm-mdmservice-port";
    public static final String EMM_API_PORT       = "emm-apiport";
    public static final String EMM_GATEWAY_HTTP_PORT       = "emm-gateway-http-port";
    public static final String EMM_GATEWAY_SOCKET_PORT       = "emm-gateway-socket-port";

    /**
     * The icmail group pairs an encrypted-data tag with a key-code tag, and adds host, port and
     * network-type tags.
     */
    public static final String ICMAIL_ENCRYPTDATA = "icmail-encryptdata";
    public static final String ICMAIL_KEYCODE   = "icmail-keycode";

    public static final String ICMAIL_PORT    = "icmail-port";
    public static final String ICMAIL_HOST    = "icmail-host";
    public static final String ICMAIL_NET_TYPE  = "icmail-net-type";

    /**
     * Tunnel and cloud-disk entries give host and port; cloud-disk and xiaoyu also carry their own
     * network-type tag, apart from the general net-type tag.
     */
    public static final String EMM_TUNNEL_HOST    = "emm-tunnel-host";
    public static final String EMM_TUNNEL_PORT    = "emm-tunnel-port";
    public static final String CLOUD_DISK_HOST    = "cloud-disk-host";
    public static final String CLOUD_DISK_PORT    = "cloud-disk-port";
    public static final String CLOUD_DISK_NET_TYPE  = "cloud-disk-net-type";
    
    public static final String XIAOYU_HOST    	= "xiaoyu-host";
    public static final String XIAOYU_PORT    	= "xiaoyu-port";
    public static final String XIAOYU_NET_TYPE  = "xiaoyu-net-type";
    

    /**
     * The xmas group has the same five-tag shape as the icmail group: encrypted data, key code,
     * port, host and network type.
     */
    public static final String XMAS_ENCRYPTDATA = "xmas-encryptdata";
    public static final String XMAS_KEYCODE     = "xmas-keycode";
    public static final String XMAS_PORT      	= "xmas-port";
    public static final String XMAS_HOST      	= "xmas-host";
    public static final String XMAS_NET_TYPE    = "xmas-net-type";

    //网络类型
    public static final String NET_TYPE         = "net-type";


    /*登录方式*/
    public static final String LOGIN_IN_METHOD  = "loginInMethod";
}
