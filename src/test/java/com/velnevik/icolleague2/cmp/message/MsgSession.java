package com.velnevik.icolleague2.cmp.message;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.cmp.message.service.core.MessageBizControl;
import com.velnevik.icolleague2.cmp.message.service.core.MessageNoticeService;
import com.velnevik.icolleague2.utils.CacheUtil;

import org.robolectric.Robolectric;

/** The app's start as far as the message screens go: the message service it starts, the log-in, the synced rooms. */
public final class MsgSession {

    private MsgSession() {
    }

    /**
     * Creates the message service the app started (a device runs a started service; Robolectric only records it),
     * logs in on the login screen and waits until the rooms of the IM sync are in the store.
     */
    public static Application startAndLogin(String user, String password) throws Exception {
        Application app = TestSupport.setUp();
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (MessageNoticeService.class.getName().equals(service.getComponent().getClassName())) {
                Robolectric.buildService(MessageNoticeService.class, service).create().startCommand(0, 1);
                break;
            }
        }
        android.app.Activity login = TestSupport.login(user, password);
        TestSupport.waitUntil(() -> CacheUtil.getInstance().isNetWorkAvailable() && !MessageBizControl.getInstance()
                .getUiControlBizServiceContext().getChatRoomControlBizService().getChatRoomControlLocalService()
                .getFragmentChatRoomList().isEmpty(), 30);
        while (shadowOf(app).getNextStartedActivity() != null || shadowOf(login).getNextStartedActivityForResult() != null) {
            // the main screen the login went on to: the tests start their screens themselves
        }
        return app;
    }

    /** The intent of the last screen of the class the app started (the ones before it are passed over). */
    public static Intent started(Class<?> screen) {
        Intent next;
        Intent found = null;
        StringBuilder seen = new StringBuilder();
        while ((next = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            seen.append(next).append(' ');
            if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                found = next;
            }
        }
        if (found == null) {
            throw new AssertionError("the app started no " + screen.getSimpleName() + " but " + seen);
        }
        return found;
    }

    /** Waits until the chat screen shows its history and has set up its input (it does so 200 ms after creation). */
    public static <T extends android.app.Activity> T openChat(T chat) {
        android.widget.ListView msgs = chat.findViewById(com.velnevik.icolleague2.message.R.id.msg_listView);
        TestSupport.waitUntil(() -> msgs.getAdapter() != null && msgs.getAdapter().getCount() > 0, 30);
        TestSupport.idle(400);
        return chat;
    }

}
