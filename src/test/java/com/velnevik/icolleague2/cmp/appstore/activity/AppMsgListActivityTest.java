/*
 * Drives the app message box under Robolectric and checks row clicks, swipe deletion and clearing
 * against the store's message table. The box is opened either from the message list's app message
 * room or through the store controller with app id 101. Each test waits with TestSupport.waitUntil
 * until the rows it needs appear, finding them by text through AppStoreUi.rowOf. It then asserts
 * on the screen and on ICAppStoreDbUtil lookups by message id, so a delete is proved both in the
 * list and in storage.
 */
package com.velnevik.icolleague2.cmp.appstore.activity;

import static com.velnevik.icolleague2.cmp.appstore.AppStoreUi.row;
import static com.velnevik.icolleague2.cmp.appstore.AppStoreUi.rowOf;
import static com.velnevik.icolleague2.cmp.appstore.AppStoreUi.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.baoyz.swipemenulistview.interfaces.OnMenuItemClickListener;
import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.base.BaseReadTxtActivity;
import com.velnevik.icolleague2.browser.activity.WebActivity;
import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.controller.impl.ICAppStoreController;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.ICAppStoreDbUtil;
import com.velnevik.icolleague2.cmp.message.MsgSession;
import com.velnevik.icolleague2.cmp.message.MsgUi;
import com.velnevik.icolleague2.cmp.message.activity.MessageMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The app message box: the app messages the IM server delivers after the login, listed by time and by app. */
@RunWith(RobolectricTestRunner.class)
public class AppMsgListActivityTest {

    @Before
    public void setUp() throws Exception {
        // Every test needs a logged-in IM session before it opens the box, since the rows it waits
        // for only come after this login.
        MsgSession.startAndLogin("buyer02", "Buyer@456");
    }

    /**
     * Reads the list's private menu listener by reflection and calls it directly, as a swipe menu
     * tap would, with menu index 0 as the delete item; the menu argument is null, so the listener
     * must not use it.
     */
    private static void swipeDelete(SwipeMenuListView list, int position) {
        OnMenuItemClickListener l = ReflectionHelpers.getField(list, "mOnMenuItemClickListener");
        l.onMenuItemClick(position, null, 0);
    }

    @Test
    public void boxOpenedFromTheMessageListOpensTargetsAndDeletesBySwipe() throws Exception {
        // the "mine" page's message board entry, then its app message room
        MessageMainActivity main = TestSupport.start(new Intent(RuntimeEnvironment.getApplication(), MessageMainActivity.class).putExtra("title", "留言板"));
        ListView rooms = main.findViewById(com.velnevik.icolleague2.message.R.id.fragment_message_swipe_listview);
        // The room list fills only after the session loads its chats, so the row is looked up only
        // once it exists.
        TestSupport.waitUntil(() -> MsgUi.rowOf(rooms, "应用消息") >= 0, 30);
        // Clicking the room only records a start intent; MsgSession.started fetches the intent for
        // AppMsgListActivity and TestSupport.start brings the activity up from it.
        MsgUi.click(rooms, MsgUi.rowOf(rooms, "应用消息"));
        AppMsgListActivity box = TestSupport.start(MsgSession.started(AppMsgListActivity.class));
        SwipeMenuListView list = box.findViewById(R.id.swipe_menu_listview);
        // Both rows must be present before going on, because later steps look rows up again by
        // text instead of keeping positions that a delete would shift.
        TestSupport.waitUntil(() -> rowOf(list, "热卷价格周报") >= 0 && rowOf(list, "系统维护通知") >= 0, 30);
        // In this time-ordered view each message row also shows the name of its app, here 行情资讯 on
        // 热卷价格周报.
        assertTrue(texts(row(list, rowOf(list, "热卷价格周报"))).contains("行情资讯"));

        int i = rowOf(list, "热卷价格周报");
        // performItemClick takes the row view, its position and an id; the position doubles as the
        // id here.
        list.performItemClick(row(list, i), i, i);
        Intent web = MsgSession.started(WebActivity.class);
        // A message with a link opens WebActivity with the full detail URL in OA_URL.
        assertEquals("http://www.server.example:8080/apps/market/index.html#/detail/101", web.getStringExtra("OA_URL"));
        i = rowOf(list, "系统维护通知");
        list.performItemClick(row(list, i), i, i);
        // This message opens the text reader instead, carrying the message content in its content
        // extra.
        assertTrue(MsgSession.started(BaseReadTxtActivity.class).getStringExtra("content").startsWith("平台将于今晚"));

        swipeDelete(list, rowOf(list, "授信额度已更新"));
        TestSupport.waitUntil(() -> rowOf(list, "授信额度已更新") < 0, 30);
        // The check on the table matters as well as the list: am2 is the record behind the 授信额度已更新
        // row, and it must be gone from storage too.
        assertNull(ICAppStoreDbUtil.getInstance().queryMessageByMessageId("am2"));
    }

    @Test
    public void byAppGroupsMessagesAndDeletesAnAppsMessagesBySwipe() throws Exception {
        // A bare activity is built only to serve as the caller the controller needs to build its
        // intent.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Opening through the controller with app id 101 gives the grouped view, whose rows are
        // apps such as 信用查询 and not single messages.
        AppMsgListActivity box = TestSupport.start(ICAppStoreController.getInstance().openAppMsgListActivity(from, 101));
        SwipeMenuListView list = box.findViewById(R.id.swipe_menu_listview);
        TestSupport.waitUntil(() -> rowOf(list, "信用查询") >= 0, 30);

        swipeDelete(list, rowOf(list, "信用查询"));
        TestSupport.waitUntil(() -> rowOf(list, "信用查询") < 0, 30);
        // Swiping an app row deletes that app's messages, so am2, one of 信用查询's messages, must be
        // gone from the table.
        assertNull(ICAppStoreDbUtil.getInstance().queryMessageByMessageId("am2"));
    }

    @Test
    public void clearAfterPickingAnAppClearsOnlyThatAppsMessages() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        AppMsgListActivity box = TestSupport.start(ICAppStoreController.getInstance().openAppMsgListActivity(from, 101));
        SwipeMenuListView list = box.findViewById(R.id.swipe_menu_listview);
        TestSupport.waitUntil(() -> rowOf(list, "信用查询") >= 0 && rowOf(list, "行情资讯") >= 0, 30);

        int i = rowOf(list, "信用查询");
        list.performItemClick(row(list, i), i, i);
        // Clicking the row picks the app; the 400 idle lets the screen settle before the header
        // button is tapped.
        TestSupport.idle(400);
        box.findViewById(R.id.header_bar_tv_more).performClick();
        // The header button opens a confirm dialog; ShadowDialog.getLatestDialog returns it and
        // dialogSure confirms the clear.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogSure).performClick();
        assertNull(ICAppStoreDbUtil.getInstance().queryMessageByMessageId("am2"));
        // Only the picked app's messages go: am2 of 信用查询 is removed while am1 of 行情资讯 stays.
        assertNotNull("行情资讯's 热卷价格周报 is kept", ICAppStoreDbUtil.getInstance().queryMessageByMessageId("am1"));
    }
}
