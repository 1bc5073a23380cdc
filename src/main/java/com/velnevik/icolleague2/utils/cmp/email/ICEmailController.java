package com.velnevik.icolleague2.utils.cmp.email;

import android.content.Context;

/**
 * The e-mail module as ICContext hands it out (getmICEmailController).
 */
public interface ICEmailController {

    /** 注销时清除所有邮箱帐号 */
    void clearAllEmailAccount(Context context);
}
