/*
 * Opens the web-view plugin page the way a shared chat link does, passing as an extra the
 * more-menu items that ParseXmlFile reads. It then uses tap to choose menu items by title. The
 * copy item must close the menu at once and put the URL on the clipboard. The collect item closes
 * it only later, shows the success toast and leaves a matching entry in the stubserver Store.
 */
package com.velnevik.icolleague2.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.base.R;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.MoreMenuItemBean;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** A shared page opened from a chat: its "more" menu copies the link and adds it to the user's collection. */
@RunWith(RobolectricTestRunner.class)
public class BaseMoreMenuPopuwindowTest {

    private static final String URL = "http://www.server.example:8080/news/share-menu-test.html";

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.setUp();
    }

    /** Taps the page's "more" button and the menu item with this title. */
    private PopupWindow tap(Activity page, String title) {
        page.findViewById(R.id.header_bar_btn_more).performClick();
        // The popup is found as the latest one the application shadow recorded, which is the menu
        // the tap just opened.
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        ListView items = menu.getContentView().findViewById(R.id.listview);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Titles are compared with MoreMenuItemBean.name, so they must equal the parsed names
            // exactly.
            if (title.equals(((MoreMenuItemBean) items.getAdapter().getItem(i)).name)) {
                // getView with a null convert view builds a fresh row for the click; the position
                // doubles as the id.
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                return menu;
            }
        }
        // A missing title fails the test here instead of clicking nothing.
        throw new AssertionError("no menu item " + title);
    }

    @Test
    public void moreMenuCopiesAndCollectsTheSharedLink() throws Exception {
        // Login comes first, because the collection entry is later matched against the user id
        // that CacheUtil then holds.
        TestSupport.login("buyer01", "Buyer@123");
        // as ChatLeftShareHolderView opens a shared link
        Intent intent = ICContext.getInstance().getAppStoreController().getEmmWebViewPluginIntent(app, URL, "分享的页面");
        intent.putExtra("OA_FROM", "webShare");
        intent.putExtra("OA_FORCE_SHOW_TITLE", true);
        intent.putExtra("OA_CONTENT_DES", "一条分享");
        intent.putExtra("moreItemMenus", new ParseXmlFile().getMoreMenuOperateItmeBean(app));
        Activity page = TestSupport.start(intent);

        assertFalse(tap(page, "复制链接").isShowing());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(URL, String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()));

        PopupWindow menu = tap(page, "收藏");
        // Collecting closes the menu only after some delay, unlike copying, so this polls instead
        // of asserting at once.
        TestSupport.waitUntil(() -> !menu.isShowing(), 20);
        assertEquals(app.getString(R.string.base_toast_collected_success), ShadowToast.getTextOfLatestToast());
        String userId = CacheUtil.getInstance().getUserId();
        boolean stored = false;
        // The list is locked while it is read, since the store may add to it from another thread.
        synchronized (Store.get().collections) {
            for (JsonObject c : Store.get().collections) {
                // Any single entry with this user id and the page's file name in its content is
                // enough.
                stored |= userId.equals(c.get("userId").getAsString()) && c.get("content").getAsString().contains("share-menu-test.html");
            }
        }
        assertTrue(Store.get().collections.toString(), stored);
    }
}
