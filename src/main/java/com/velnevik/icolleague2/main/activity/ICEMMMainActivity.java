/*
 * Puts the app store controller singleton into the shared ICContext when the activity is created.
 * The listener, EMM check, EMM data, EMM dialog, login-failure and after-login hooks all have
 * empty bodies here.
 */
package com.velnevik.icolleague2.main.activity;

import android.os.Bundle;

import com.velnevik.icolleague2.base.BaseMainFragmentActivity;
import com.velnevik.icolleague2.cmp.appstore.controller.impl.ICAppStoreController;
import com.velnevik.icolleague2.utils.context.ICContext;

public abstract class ICEMMMainActivity extends BaseMainFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate, so anything the base class reads from ICContext during
        // its own creation does not yet see this controller.
        ICContext.getInstance().setAppStoreController(ICAppStoreController.getInstance());
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void checkEmm() {

    }

    @Override
    protected void initEmmData() {

    }

    private void onLogin() {

    }

    protected void showICLoginFail(String message) {

    }

    @Override
    protected void showEmmDialog(String msg, int type) {

    }

    protected void initAfterLogin() {

    }
}
