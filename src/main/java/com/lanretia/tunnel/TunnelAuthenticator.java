/*
 * Lazily created singleton that reads the current user name, token and device ID from
 * EMMInternalUtil. It hands them, with a fixed validation path, to AppTunnelUtil.authTunnel, and
 * the outcome reaches the caller through the supplied callback.
 */
package com.lanretia.tunnel;

import android.content.Context;

import com.lanretia.sandbox.EMMInternalUtil;
import com.velnevik.apptunnel.AppTunnelUtil;
import com.velnevik.apptunnel.auth.AuthTunnelCallback;

import java.util.HashMap;
import java.util.Map;

public class TunnelAuthenticator {
    // 当前类名称
    private static final String TAG = TunnelAuthenticator.class.getSimpleName();
    /**
     * This field is volatile so that the double-checked lock in getInstance publishes a fully
     * built instance to other threads.
     */
    private static volatile TunnelAuthenticator instance = null;

    private TunnelAuthenticator() {

    }

    protected static TunnelAuthenticator getInstance() {
        if (null == instance) {
            synchronized (TunnelAuthenticator.class) {
                // The second check inside the lock stops two threads that both saw null from
                // creating two instances.
                if (null == instance) {
                    instance = new TunnelAuthenticator();
                }
            }
        }
        return instance;
    }

    protected void authenticate(Context context, AuthTunnelCallback callback) {

        String strusername = EMMInternalUtil.getUsername(context);
        String tokenId = EMMInternalUtil.getToken(context);
        String uidmobiledevid = EMMInternalUtil.getDeviceID(context);

        Map<String, String> params = new HashMap<String, String>();
        params.put("strusername", strusername);
        params.put("tokenId", tokenId);
        params.put("uidmobiledevid", uidmobiledevid);
        AppTunnelUtil.authTunnel(context, "/RestService/securityController/validateIdentityReturnInfo.json", params,
                callback);

    }

}
