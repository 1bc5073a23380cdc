// Stand-in for com.xiaomi.mipush.sdk.ErrorCode (Xiaomi MiPush SDK, not served by any registry): the result code of success.
package com.xiaomi.mipush.sdk;

public final class ErrorCode {
    public static final int SUCCESS = 0;

    private ErrorCode() {
    }
}
