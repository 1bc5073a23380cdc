/*
 * Opens the push-tap screens from hand-built Intents and checks where they forward the message.
 * HuaWei taps carry the JSON payload as the encoded param query of an icpush URI. XiaoMi taps
 * carry it as a MiPushMessage extra under key_message, read from its param entry. Each test idles
 * the looper 1600 ms before reading starts, so the push screen's delayed forwarding can run. The
 * chat and text tests then run the main screen, because the message is acted on only there.
 */
package com.velnevik.icolleague2.push.activity;

import static com.velnevik.icolleague2.main.StartScreens.drainStarted;
import static com.velnevik.icolleague2.main.StartScreens.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.base.BaseReadTxtActivity;
import com.velnevik.icolleague2.main.StartScreens;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A tapped push notification opens the main screen with the message when logged in, else the app's start. */
@RunWith(RobolectricTestRunner.class)
public class PushActionActivityTest {

    /**
     * JSON payload whose action "1" with data.chatId the first test expects to end in a chat
     * opened for c900001.
     */
    private static final String CHAT_MESSAGE = "{\"action\":\"1\",\"data\":{\"chatId\":\"c900001\"}}";

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.setUp();
        StartScreens.topTask(app.getPackageName());
    }

    @Test
    public void tappedNotificationOpensTheChatItNames() throws Exception {
        StartScreens.loggedIn("buyer01", "Buyer@123");
        // Uri.encode escapes the quotes and braces, so the whole JSON survives as the single param
        // value.
        Intent tap = new Intent(app, HuaWeiPushNotityDetailActivity.class)
                .setData(Uri.parse("icpush://" + app.getPackageName() + "/notify?param=" + Uri.encode(CHAT_MESSAGE)));
        Activity push = Robolectric.buildActivity(HuaWeiPushNotityDetailActivity.class, tap).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));

        Intent toMain = nextStarted();
        assertEquals(app.getPackageName() + ".action.MAIN_ACTION", toMain.getAction());
        // The main screen receives the icpush flag and the raw JSON unchanged. The chat is only
        // started once the main screen itself runs.
        assertTrue(toMain.getBooleanExtra("icpush", false));
        assertEquals(CHAT_MESSAGE, toMain.getStringExtra("icpush_message"));
        assertTrue(push.isFinishing());

        TestSupport.start(toMain);
        Intent toChat = StartScreens.startedTo(com.velnevik.icolleague2.cmp.message.activity.ChatActivity.class);
        assertEquals("c900001", toChat.getStringExtra("chatId"));
    }

    @Test
    public void tappedAppMessageIsShownAsText() throws Exception {
        StartScreens.loggedIn("buyer01", "Buyer@123");
        // Action "3" with type APP_MESSAGE nests a title and HTML content, which the test expects
        // on a reading screen.
        String notice = "{\"action\":\"3\",\"data\":{\"type\":\"APP_MESSAGE\",\"data\":"
                + "{\"title\":\"系统通知\",\"content\":\"<p>今晚22:00系统维护</p>\"}}}";
        Intent tap = new Intent(app, HuaWeiPushNotityDetailActivity.class)
                .setData(Uri.parse("icpush://" + app.getPackageName() + "/notify?param=" + Uri.encode(notice)));
        Robolectric.buildActivity(HuaWeiPushNotityDetailActivity.class, tap).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        // The main screen has to be run for the reading screen to be started.
        TestSupport.startNext();

        Intent toRead = StartScreens.startedTo(BaseReadTxtActivity.class);
        Activity read = TestSupport.start(toRead);
        assertEquals("系统通知", ((TextView) read.findViewById(com.velnevik.icolleague2.base.R.id.header_bar_tv_title)).getText().toString());
        WebView page = read.findViewById(com.velnevik.icolleague2.base.R.id.webview);
        // The HTML reaches the WebView unchanged through loadDataWithBaseURL, so the markup is
        // rendered rather than escaped.
        assertEquals("<p>今晚22:00系统维护</p>", shadowOf(page).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void tappedNotificationWhenLoggedOutOpensTheAppsStart() throws Exception {
        // No login happens in this test, so the tap goes to the splash with the launcher category
        // instead of the main screen.
        MiPushMessage message = new MiPushMessage();
        message.setExtra(Collections.singletonMap("param", CHAT_MESSAGE));
        Intent tap = new Intent(app, XiaoMiPushNotityDetailActivity.class).putExtra("key_message", message);
        Activity push = Robolectric.buildActivity(XiaoMiPushNotityDetailActivity.class, tap).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));

        Intent next = nextStarted();
        assertEquals("com.velnevik.icolleague2.main.activity.SplashActivity", next.getComponent().getClassName());
        assertTrue(next.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertTrue(push.isFinishing());
    }
}
