// Stand-in for com.huawei.hms.support.api.push.TokenResult (Huawei HMS push SDK, not served by any registry).
// The result of a token request: the token the stand-in made.
package com.huawei.hms.support.api.push;

public class TokenResult {
    private final String token;

    public TokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
