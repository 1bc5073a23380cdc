/*
 * Checks that a message arriving while the app is in the background raises a notification, and
 * that the notification leads into the right chat. The test logs in and makes the activity manager
 * report the app's process as background. It then has a seller account post into the group room
 * and polls the notification manager shadow until notification id 0 carries the text. Finally it
 * sends the notification's content intent, starts the ChatActivity intent that this produces, and
 * checks the chat id and the message list.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.cmp.message.ImPeer;
import com.velnevik.icolleague2.cmp.message.MsgSession;
import com.velnevik.icolleague2.cmp.message.MsgUi;
import com.velnevik.icolleague2.message.R;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class MessageNotificationTest {

    @Test
    public void aMessageInTheBackgroundRaisesANotificationThatOpensTheChat() throws Exception {
        Context app = MsgSession.startAndLogin("buyer01", "Buyer@123");
        // the app's process as a device reports it once the user has left the app
        ActivityManager.RunningAppProcessInfo proc = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        proc.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        // The singleton list replaces whatever processes the shadow reported, so this package is
        // the only entry and it sits at background importance.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(proc));

        // The remainder keeps at most five digits of nanoTime, for example 123456789 gives 56789,
        // which is enough to tell this message from stored ones.
        String text = "下午三点开标 " + System.nanoTime() % 100000;
        try (ImPeer seller = new ImPeer("seller01", "Seller@123")) {
            seller.say("c900001", text);
        }
        ShadowNotificationManager notices = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // String.valueOf turns a missing text into the string null rather than throwing, so the
        // poll keeps going until id 0 exists and its text contains the message.
        TestSupport.waitUntil(() -> notices.getNotification(0) != null
                && String.valueOf(notices.getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT)).contains(text), 30);
        Notification n = notices.getNotification(0);
        assertTrue(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)).contains("竞价交流群"));

        // Sending the PendingIntent records an activity start, which MsgSession.started then
        // returns so that TestSupport.start can bring the chat up.
        n.contentIntent.send();
        ChatActivity chat = TestSupport.start(MsgSession.started(ChatActivity.class));
        assertEquals("c900001", chat.getIntent().getStringExtra("chatId"));
        MsgSession.openChat(chat);
        assertTrue(MsgUi.rowOf(chat.findViewById(R.id.msg_listView), text) >= 0);
    }
}
