/*
 * Starts the application through TestSupport.setUp and checks the state the process start leaves
 * behind. That state covers the IM server address and port read from configuration, the chosen web
 * base URL, and the login type stored in app data. It also covers the message controller in the
 * shared context, the first service the app started, and the lock timer flag.
 */
package com.velnevik.icolleague2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.ServerConfig;
import com.velnevik.ui.pattern.LockCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The process start: configuration read, environment chosen, message service and controllers ready. */
@RunWith(RobolectricTestRunner.class)
public class ICApplicationTest {

    @Test
    public void processStartReadsTheConfigurationAndStartsTheMessageService() throws Exception {
        Application app = TestSupport.setUp();
        assertTrue(app instanceof ICApplication);
        // The IM host and port come from the configuration the application reads at start.
        assertEquals("127.0.0.1", ServerConfig.getInstance().imServer);
        assertEquals("9090", ServerConfig.getInstance().imPort);
        // Not the test host (10.60.26.2): the production address of the xhb pages.
        assertEquals("https://portal.example/xhb/", ICApplication.HTTPURL);
        // The login type is stored as the string "1" in app data during start.
        assertEquals("1", CacheUtil.getInstance().getAppData("ic_app_login_type"));
        assertNotNull(ICContext.getInstance().getMessageController());
        // Returns, and removes, the oldest service start the shadow recorded, so the notice
        // service must be the first one the app started.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("com.velnevik.icolleague2.cmp.message.service.core.MessageNoticeService",
                service.getComponent().getClassName());
        assertTrue(LockCache.isOpenTimer(app));
    }
}
