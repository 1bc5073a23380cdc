/*
 * Drives the hidden server settings under Robolectric. Five clicks on the login screen's root view
 * start the settings screen, which is then built from the intent the login screen started. The
 * test edits the cloud-disk fields and saves, then checks three results in order: the toast, the
 * text of server.xml in the app's files directory, and the values the ServerConfig singleton
 * reports.
 */
package com.velnevik.icolleague2.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.main.StartScreens;
import com.velnevik.icolleague2.utils.initdata.ServerConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The hidden server settings (five taps on the login screen) write server.xml and take effect. */
@RunWith(RobolectricTestRunner.class)
public class ICServerSetAcitvityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh Application from TestSupport, and StartScreens.topTask is given
        // its package name before any screen starts.
        app = TestSupport.setUp();
        StartScreens.topTask(app.getPackageName());
    }

    @Test
    public void savedAddressesAreWrittenToServerXmlAndUsed() throws Exception {
        Activity login = TestSupport.start(new Intent(app.getPackageName() + ".action.LOGIN_ACTION"));
        // Exactly five clicks are made; the class comment names this count as the gesture that
        // opens the settings.
        for (int i = 0; i < 5; i++) {
            login.findViewById(com.velnevik.icolleague2.icinit.R.id.rootView).performClick();
        }
        Intent next = StartScreens.nextStarted();
        // Building the activity from the started intent, not a new one, gives it the same extras
        // the login screen sent.
        Activity settings = Robolectric.buildActivity(ICServerSetAcitvity.class, next).setup().get();
        assertEquals("http://127.0.0.1", ((EditText) settings.findViewById(R.id.login_set_im_server)).getText().toString());

        ((EditText) settings.findViewById(R.id.login_set_cd_server)).setText("http://disk.example");
        ((EditText) settings.findViewById(R.id.login_set_cd_port)).setText("8088");
        settings.findViewById(R.id.save_btn).performClick();

        assertEquals(settings.getString(R.string.base_toast_save_success), ShadowToast.getTextOfLatestToast());
        String xml = new String(Files.readAllBytes(new File(app.getFilesDir(), "server.xml").toPath()), StandardCharsets.UTF_8);
        assertTrue(xml, xml.contains("<cloud-disk-host>disk.example</cloud-disk-host>"));
        assertTrue(xml, xml.contains("<im-server>127.0.0.1</im-server>"));
        // Checking the in-memory singleton as well as the file shows the new host and port are in
        // use right after the save.
        assertEquals("disk.example", ServerConfig.getInstance().cloudDiskHost);
        assertEquals("8088", ServerConfig.getInstance().cloudDiskPort);
    }
}
