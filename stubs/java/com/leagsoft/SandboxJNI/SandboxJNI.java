// Stand-in for com.leagsoft.SandboxJNI.SandboxJNI (Leagsoft sandbox, native; not served by any registry).
// The native hook that sends the app's connections for "ip:port" to a local tunnel port cannot load here; the
// stand-in keeps the redirect table it is given ("ip:port@127.0.0.1:p;...") and logs it.
package com.leagsoft.SandboxJNI;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SandboxJNI {
    private static final Map<String, String> sRedirects = new LinkedHashMap<String, String>();

    private SandboxJNI() {
    }

    public static synchronized void setNeedRedirectIPPort(String redirects) {
        sRedirects.clear();
        if (redirects != null) {
            for (String entry : redirects.split(";")) {
                int at = entry.indexOf('@');
                if (at > 0) {
                    sRedirects.put(entry.substring(0, at), entry.substring(at + 1));
                }
            }
        }
        Log.i("SandboxJNI", "redirects: " + sRedirects);
    }
}
