package com.velnevik.icolleague2.cmp.appstore.activity;

import static com.velnevik.icolleague2.cmp.appstore.AppStoreUi.row;
import static com.velnevik.icolleague2.cmp.appstore.AppStoreUi.rowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.baoyz.swipemenulistview.interfaces.OnMenuItemClickListener;
import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.browser.activity.WebActivity;
import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.controller.impl.ICAppStoreController;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.ICAppStoreDbUtil;
import com.velnevik.icolleague2.utils.cmp.appstore.AppMsgVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The app message box: messages as the IM delivers them to the store, listed by time and by app. */
@RunWith(RobolectricTestRunner.class)
public class AppMsgListActivityTest {

    private final String tag = Long.toString(System.nanoTime());

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        com.velnevik.icolleague2.cmp.appstore.AppStoreUi.login("buyer01", "Buyer@123");
        // the store sync after login fills the app tables
        ICAppStoreController.getInstance().requestAttentionAppList();
        TestSupport.waitUntil(() -> ICAppStoreDbUtil.getInstance().queryAppInfoByCode("xhb_market") != null, 30);
    }

    /** A message as ThirdPartyMessageTool hands it to the store when the IM delivers one. */
    private void deliver(String id, String appCode, String appName, String title) {
        AppMsgVo m = new AppMsgVo();
        m.setMessageId(id);
        m.setTitle(title);
        m.setBody("正文 " + title);
        m.setAppCode(appCode);
        m.setAppName(appName);
        m.setModuleCode(appCode);
        m.setModuleName(appName);
        m.setIsVisible(true);
        m.setSendTime(System.currentTimeMillis());
        m.setDetailId("d" + id);
        ICAppStoreController.getInstance().processAppMsg(m);
    }

    private static void swipeDelete(SwipeMenuListView list, int position) {
        OnMenuItemClickListener l = ReflectionHelpers.getField(list, "mOnMenuItemClickListener");
        l.onMenuItemClick(position, null, 0);
    }

    @Test
    public void byTimeOpensTheTargetAndDeletesBySwipe() throws Exception {
        deliver("a" + tag, "xhb_market", "行情资讯", "热卷行情 " + tag);
        deliver("b" + tag, "xhb_market", "行情资讯", "冷轧行情 " + tag);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        AppMsgListActivity box = TestSupport.start(ICAppStoreController.getInstance().openAppMsgListActivity(from, 100));
        SwipeMenuListView list = box.findViewById(R.id.swipe_menu_listview);
        TestSupport.waitUntil(() -> rowOf(list, "热卷行情 " + tag) >= 0 && rowOf(list, "冷轧行情 " + tag) >= 0, 30);

        int i = rowOf(list, "热卷行情 " + tag);
        list.performItemClick(row(list, i), i, i);
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("OA_URL").endsWith("apps/market/index.html#/detail/da" + tag));

        swipeDelete(list, rowOf(list, "冷轧行情 " + tag));
        TestSupport.waitUntil(() -> rowOf(list, "冷轧行情 " + tag) < 0, 30);
        assertNull(ICAppStoreDbUtil.getInstance().queryMessageByMessageId("b" + tag));
    }

    @Test
    public void byAppGroupsMessagesAndDeletesAnAppsMessagesBySwipe() throws Exception {
        deliver("c" + tag, "xhb_credit", "信用查询", "授信通知 " + tag);
        deliver("d" + tag, "xhb_credit", "信用查询", "评级通知 " + tag);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        AppMsgListActivity box = TestSupport.start(ICAppStoreController.getInstance().openAppMsgListActivity(from, 101));
        SwipeMenuListView list = box.findViewById(R.id.swipe_menu_listview);
        TestSupport.waitUntil(() -> rowOf(list, "信用查询") >= 0, 30);

        swipeDelete(list, rowOf(list, "信用查询"));
        TestSupport.waitUntil(() -> rowOf(list, "信用查询") < 0, 30);
        assertNull(ICAppStoreDbUtil.getInstance().queryMessageByMessageId("c" + tag));
        assertNull(ICAppStoreDbUtil.getInstance().queryMessageByMessageId("d" + tag));
    }
}
