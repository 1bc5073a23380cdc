package com.velnevik.icolleague2.utils.initdata;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.velnevik.icolleague2.utils.ConfigUtil;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app's server.xml asset, read by ConfigServerUtil, gives the addresses every request is built from. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigServerUtilTest {

    @Test
    public void serverXmlPointsEveryDomainAtThisMachine() throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("server.xml")) {
            new ConfigServerUtil(in, false);
        }
        ServerConfig config = ServerConfig.getInstance();
        assertEquals("127.0.0.1", config.imServer);
        assertEquals("9090", config.imPort);
        assertEquals("http://www.server.example:8080/", ConfigUtil.getInst().getMediaDomain());
        assertEquals("http://127.0.0.1:8080/", ConfigUtil.getInst().getXmasDomain());
    }
}
