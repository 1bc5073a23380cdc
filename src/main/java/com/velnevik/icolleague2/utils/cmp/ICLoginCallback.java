package com.velnevik.icolleague2.utils.cmp;

/**
 * Result of a login through a module controller (IM login).
 */
public interface ICLoginCallback {

    void loginSuccess();

    void loginFail(String message);
}
