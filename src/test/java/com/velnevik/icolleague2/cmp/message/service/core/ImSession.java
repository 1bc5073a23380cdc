package com.velnevik.icolleague2.cmp.message.service.core;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.utils.CacheUtil;

import org.robolectric.Robolectric;

/** The app's start as far as the IM engine goes: the message service it starts, the log-in, online. */
final class ImSession {

    private ImSession() {
    }

    /**
     * Creates the message service the app started at its start (a device runs a started service; Robolectric only
     * records it), logs in on the login screen and waits until the engine is online (sync answered, type 8 seen).
     */
    static Application startAndLogin(String user, String password) throws Exception {
        Application app = TestSupport.setUp();
        Intent service = shadowOf(app).getNextStartedService();
        while (service != null && !MessageNoticeService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(app).getNextStartedService();
        }
        assertNotNull("the app started no message service", service);
        Robolectric.buildService(MessageNoticeService.class, service).create().startCommand(0, 1);
        TestSupport.login(user, password);
        TestSupport.waitUntil(() -> CacheUtil.getInstance().isNetWorkAvailable(), 30);
        return app;
    }
}
