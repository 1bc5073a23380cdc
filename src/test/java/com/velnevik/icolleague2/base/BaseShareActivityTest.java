/*
 * Covers content shared into the app from other apps, through the activities the manifest
 * resolves. Logged out, a shared text first sends the share screen to the login screen with a
 * fromShare flag. After the login, the share screen is started again with subject and text joined
 * by "@", and then it forwards the content to the chat share screen. Logged in, several shared
 * files are forwarded, and only the paths that can be read are kept.
 */
package com.velnevik.icolleague2.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.main.StartScreens;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Text shared into the app from another app: login first, then the app's share screen gets the text. */
@RunWith(RobolectricTestRunner.class)
public class BaseShareActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.setUp();
        StartScreens.topTask(app.getPackageName());
    }

    @Test
    public void sharedTextAsksForLoginThenReachesTheShareScreen() throws Exception {
        // The subject and text are joined later as subject@text in shareContent.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, "竞价公告")
                .putExtra(Intent.EXTRA_TEXT, "http://www.portal.example/notice/200001.html");
        // TestSupport.start resolves the implicit ACTION_SEND through the manifest, so this checks
        // which screen the app registers for shared text.
        Activity share = TestSupport.start(send);
        assertEquals("com.velnevik.icolleague2.cmp.message.activity.ChatShareToActivity", share.getClass().getName());

        // The share screen starts the login screen at once, since no session exists yet.
        Intent toLogin = StartScreens.nextStarted();
        assertEquals(app.getPackageName() + ".action.LOGIN_ACTION", toLogin.getAction());
        assertTrue(toLogin.getBooleanExtra("fromShare", false));
        Activity login = TestSupport.start(toLogin);
        StartScreens.typeLogin(login, "buyer01", "Buyer@123", true);
        // The login screen finishes only after the session exists; it then starts the share screen
        // again.
        TestSupport.waitUntil(() -> login.isFinishing(), 30);

        Intent toShare = StartScreens.nextStarted();
        assertEquals("com.velnevik.icolleague2.cmp.message.activity.ChatShareToActivity", toShare.getComponent().getClassName());
        assertTrue(toShare.getBooleanExtra("fromShare", false));
        // The joined value is "竞价公告" + "@" + the URL.
        assertEquals("竞价公告@http://www.portal.example/notice/200001.html",
                new JSONObject(toShare.getStringExtra("filePathJson")).getString("shareContent"));

        // Logged in now, the share screen hands the text on to the chat share screen.
        TestSupport.start(toShare);
        // This time the session exists, so the share screen goes straight on to the chat share
        // screen instead of the login.
        Intent toChats = StartScreens.nextStarted();
        assertEquals("com.velnevik.icolleague2.cmp.message.activity.ChatShareFileActivity", toChats.getComponent().getClassName());
        assertEquals("竞价公告@http://www.portal.example/notice/200001.html",
                new JSONObject(toChats.getStringExtra("filePathJson")).getString("shareContent"));
    }

    @Test
    public void sharedFilesReachTheShareScreenWhenTheLastCannotBeRead() throws Exception {
        StartScreens.loggedIn("buyer01", "Buyer@123");
        // Lets the main looper and background threads run after the login before the share starts.
        TestSupport.idle(400);
        File quote = new File(app.getFilesDir(), "报价单.txt");
        // Writes real bytes, so the first shared file exists and can be read.
        Files.write(quote.toPath(), "报价".getBytes("UTF-8"));
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(
                        Uri.fromFile(quote), Uri.parse("content://com.other.app.files/shared/2"))));
        TestSupport.start(send);

        Intent toChats = StartScreens.nextStarted();
        assertEquals("com.velnevik.icolleague2.cmp.message.activity.ChatShareFileActivity", toChats.getComponent().getClassName());
        JSONObject json = new JSONObject(toChats.getStringExtra("filePathJson"));
        assertTrue("no filePath in " + json, json.has("filePath"));
        // filePath holds a JSON array text with the readable file alone, for example
        // ["…/报价单.txt"], and the unreadable Uri is dropped.
        assertEquals(new JSONArray().put(quote.getPath()).toString(), json.getString("filePath"));
    }
}
