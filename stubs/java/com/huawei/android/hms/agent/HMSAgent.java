// Stand-in for com.huawei.android.hms.agent.HMSAgent (Huawei HMS agent, not served by any registry).
// Push.getToken makes a token for this install (kept in the app's preferences), hands it to the app the way HMS
// does — a broadcast to the app's own package with action "com.huawei.android.push.intent.REGISTRATION" and the
// token in the extra "token" — and then answers the handler with code 0. No push message is ever invented.
package com.huawei.android.hms.agent;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.huawei.android.hms.agent.common.HMSAgentLog;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.huawei.hms.support.api.push.TokenResult;

import java.util.UUID;

public final class HMSAgent {
    public static final String ACTION_REGISTRATION = "com.huawei.android.push.intent.REGISTRATION";
    private static final String PREFS = "hms_agent_stand_in";

    private static Application sApplication;
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private HMSAgent() {
    }

    public static boolean init(Application application) {
        sApplication = application;
        HMSAgentLog.i("init");
        return true;
    }

    public static final class Push {
        private static boolean sReceiveNotifyMsg = true;

        private Push() {
        }

        public static void getToken(final GetTokenHandler handler) {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (sApplication == null) {
                        HMSAgentLog.e("getToken: agent not initialised");
                        if (handler != null) {
                            handler.onResult(-1, null);
                        }
                        return;
                    }
                    String token = tokenOf(sApplication);
                    Intent intent = new Intent(ACTION_REGISTRATION);
                    intent.setPackage(sApplication.getPackageName());
                    intent.putExtra("token", token);
                    sApplication.sendBroadcast(intent);
                    HMSAgentLog.i("get token: " + token);
                    if (handler != null) {
                        handler.onResult(0, new TokenResult(token));
                    }
                }
            });
        }

        public static void enableReceiveNotifyMsg(boolean enable) {
            // Only stores the flag, which nothing here reads; the real agent asks HMS to turn
            // notification messages on or off.
            sReceiveNotifyMsg = enable;
        }

        public static void deleteToken(String token) {
            if (sApplication != null) {
                prefs(sApplication).edit().remove("token").apply();
            }
            HMSAgentLog.i("delete token " + token);
        }

        private static synchronized String tokenOf(Context context) {
            SharedPreferences prefs = prefs(context);
            String token = prefs.getString("token", null);
            if (token == null) {
                // A random hex string kept in preferences serves as the token here; real HMS push
                // gets its token from Huawei's servers.
                token = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("token", token).apply();
            }
            return token;
        }

        private static SharedPreferences prefs(Context context) {
            return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        }
    }
}
