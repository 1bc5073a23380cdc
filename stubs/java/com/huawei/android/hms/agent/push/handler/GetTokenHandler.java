// Stand-in for com.huawei.android.hms.agent.push.handler.GetTokenHandler (Huawei HMS agent, not served by any
// registry). rtnCode 0 means the token request went through.
package com.huawei.android.hms.agent.push.handler;

import com.huawei.hms.support.api.push.TokenResult;

public interface GetTokenHandler {
    void onResult(int rtnCode, TokenResult tokenRes);
}
