package com.velnevik.icolleague2.cmp.mycontacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.cmp.message.MsgUi;
import com.velnevik.icolleague2.cmp.message.service.core.MessageBizControl;
import com.velnevik.icolleague2.cmp.message.service.core.MessageNoticeService;
import com.velnevik.icolleague2.cmp.message.service.core.NetWork;
import com.velnevik.icolleague2.utils.CacheUtil;

import org.robolectric.Robolectric;

/** The contact screens as a user drives them: the chooser/target the app just opened, picking rows, handing the result back. */
public final class ContactsUi {

    private ContactsUi() {
    }

    /**
     * Runs the message service the app started (a device runs a started service; Robolectric only records it),
     * logs in on the login screen and waits until the IM engine is online with the rooms of its sync stored.
     */
    public static void startAndLogin(String user, String password) throws Exception {
        Application app = TestSupport.setUp();
        // a device starts each run in a fresh process: the IM connection of an earlier test (Robolectric keeps
        // static state) ends with it
        NetWork.getInstance().disConnect();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MessageNoticeService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(MessageNoticeService.class, service).create().startCommand(0, 1);
        TestSupport.login(user, password);
        TestSupport.waitUntil(() -> CacheUtil.getInstance().isNetWorkAvailable(), 30);
        TestSupport.waitUntil(() -> !MessageBizControl.getInstance()
                .getUiControlBizServiceContext().getChatRoomControlBizService().getChatRoomControlLocalService()
                .getFragmentChatRoomList().isEmpty(), 30);
        // the screens the login opened are not followed here
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
    }

    /** The contact screen the caller just opened for a result, started and with the row showing the name loaded. */
    public static Activity opened(String name) throws Exception {
        Activity screen = TestSupport.startNext();
        TestSupport.waitUntil(() -> row(screen, name) >= 0, 30);
        return screen;
    }

    public static ListView list(Activity screen) {
        return screen.findViewById(R.id.mycontacts_lv);
    }

    /** The position of the row whose name is exactly the text (rooms named after several members don't count), or -1. */
    public static int row(Activity screen, String name) {
        ListView list = list(screen);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) v.findViewById(R.id.mycontacts_item_name_tv)).getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the row of that name. */
    public static void tap(Activity screen, String name) {
        int row = row(screen, name);
        assertTrue("no row " + name + " in " + MsgUi.rows(list(screen)), row >= 0);
        MsgUi.click(list(screen), row);
    }

    /** Hands the finished contact screen's result to the screen that opened it, as the system does. */
    public static void returnTo(Activity caller, Activity screen) {
        assertTrue(screen.isFinishing());
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** The visible text view whose text contains the text, or null. */
    public static TextView findText(View v, String text) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView found = findText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
