/*
 * Logs in, opens the follows screen directly and drives its header menu to check which settings
 * screen each entry starts. The menu is a PopupWindow read back from the Application's shadow.
 * Starts are read from the follows screen's shadow in order.
 */
package com.velnevik.icolleague2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.PopupWindow;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.common.activity.MineAttentionActivity;
import com.velnevik.icolleague2.common.activity.MineAttentionMjActivity;
import com.velnevik.icolleague2.common.activity.MineAttentionPzNewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The follows screen's top-right menu opens the variety and the company follow settings. */
@RunWith(RobolectricTestRunner.class)
public class AttMenuPopuwindowTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.setUp();
    }

    /**
     * Clicks header_bar_tv_more and returns the newest popup from the Application's shadow,
     * failing at once if the popup is not showing.
     */
    private PopupWindow openMenu(Activity follows) {
        follows.findViewById(R.id.header_bar_tv_more).performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        return menu;
    }

    @Test
    public void menuOpensBothFollowSettings() throws Exception {
        TestSupport.login("buyer01", "Buyer@123");
        // Logging in can record starts of its own, so the queue is cleared to keep the first start
        // read the follows screen's.
        shadowOf(app).clearNextStartedActivities();
        // as the mine tab opens the follows screen
        Activity follows = TestSupport.start(new Intent(app, MineAttentionActivity.class));

        PopupWindow menu = openMenu(follows);
        menu.getContentView().findViewById(R.id.mine_view_gzgl_pz).performClick();
        // Choosing an entry dismisses the menu as well as starting its screen.
        assertFalse(menu.isShowing());
        assertEquals(MineAttentionPzNewActivity.class.getName(),
                shadowOf(follows).getNextStartedActivity().getComponent().getClassName());

        TestSupport.idle(400); // the screen drops a second start within 300 ms (a double tap)
        openMenu(follows).getContentView().findViewById(R.id.mine_view_gzgl_mj).performClick();
        assertEquals(MineAttentionMjActivity.class.getName(),
                shadowOf(follows).getNextStartedActivity().getComponent().getClassName());
    }
}
