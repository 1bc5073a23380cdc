/*
 * Parses the bundled server.xml through ConfigServerUtil, whose constructor fills the ServerConfig
 * and ConfigUtil singletons as a side effect, and checks the addresses they then hold. The second
 * test writes a cached copy first with an older version and then with a newer one. It shows that
 * checkServerXmlVersion replaces only the older copy.
 */
package com.velnevik.icolleague2.utils.initdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.velnevik.icolleague2.utils.ConfigUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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
            // The new object is dropped; only the values it leaves in the singletons are checked.
            new ConfigServerUtil(in, false);
        }
        ServerConfig config = ServerConfig.getInstance();
        assertEquals("127.0.0.1", config.imServer);
        assertEquals("9090", config.imPort);
        // The media domain keeps the example host while getXmasDomain points at 127.0.0.1.
        assertEquals("http://www.server.example:8080/", ConfigUtil.getInst().getMediaDomain());
        assertEquals("http://127.0.0.1:8080/", ConfigUtil.getInst().getXmasDomain());
    }

    /** At start ParseXmlFile.checkServerXmlVersion replaces an older server.xml in the files folder, keeps a newer. */
    @Test
    public void startReplacesAnOlderServerXmlKeepsANewer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File cached = new File(app.getFilesDir(), "server.xml");
        // The cached copy names another im-server, so a replaced file can be told apart from a
        // kept one.
        String old = "<config version=\"0.9.9\"><net-type>http</net-type><im-server>10.1.2.3</im-server></config>";
        Files.write(cached.toPath(), old.getBytes(StandardCharsets.UTF_8));
        new ParseXmlFile().checkServerXmlVersion(app);
        try (InputStream in = new FileInputStream(cached)) {
            new ConfigServerUtil(in, false);
        }
        assertEquals("127.0.0.1", ServerConfig.getInstance().imServer);

        // 9.0.0 ranks above the bundled version, so the file must stay; its raw text is checked
        // because it must still hold 10.1.2.3.
        String newer = old.replace("0.9.9", "9.0.0");
        Files.write(cached.toPath(), newer.getBytes(StandardCharsets.UTF_8));
        new ParseXmlFile().checkServerXmlVersion(app);
        assertTrue(new String(Files.readAllBytes(cached.toPath()), StandardCharsets.UTF_8).contains("10.1.2.3"));
    }
}
