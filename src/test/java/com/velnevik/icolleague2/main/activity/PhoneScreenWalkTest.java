/*
 * Walks a phone-sized app, drawn with native graphics, from launch to the main tabs by real touch
 * events, and checks each screen's layout on the way. touch first runs check on the whole window
 * and asserts with reaches that a touch at the view's centre would land on it. Only then does it
 * send a down and an up through the window's root. check walks the view tree and records in the
 * shared faults set each app-id control that has no size, lies off the window or is covered.
 * closeDialogs checks, then backs out of, any dialog that pops up between steps, and the faults
 * are asserted empty only at the end, so one run lists them all.
 */
package com.velnevik.icolleague2.main.activity;

import static com.velnevik.icolleague2.main.StartScreens.dialog;
import static com.velnevik.icolleague2.main.StartScreens.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.utils.CacheUtil;

import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The way in from the start on a 360 x 740 dp phone, drawn with native graphics, taken by touch: privacy dialog,
 * guide, sign-in, each bottom tab of the main screen and a screen that each tab opens. On every screen each control
 * or text the app's code looks up must have a size, lie on the screen (or in something that scrolls) and take a
 * touch at its centre itself.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class PhoneScreenWalkTest {

    @Test
    public void everyControlOnTheWayInFromTheStartIsOnTheScreenAndTakesATouch() throws Exception {
        Application app = TestSupport.setUp();
        launch();
        // The privacy dialog shown at launch is checked, then agreed to by touch.
        touchInDialog(com.velnevik.icolleague2.main.R.id.tongyi);

        Activity guide = TestSupport.startNext();
        ViewPager pages = guide.findViewById(com.velnevik.icolleague2.icinit.R.id.guide_vp);
        // Jumps to the guide's last page, where the start button is, instead of swiping through
        // the pages.
        pages.setCurrentItem(pages.getAdapter().getCount() - 1);
        touch(guide.findViewById(com.velnevik.icolleague2.icinit.R.id.guide_ib_start));

        Activity login = TestSupport.startNext();
        EditText user = login.findViewById(com.velnevik.icolleague2.icinit.R.id.username_edit_text);
        touch(user);
        user.setText("buyer01");
        EditText password = login.findViewById(com.velnevik.icolleague2.icinit.R.id.password_edit_text);
        touch(password);
        password.setText("Buyer@123");
        // Records the password field as the current focus, as a real tap would leave it.
        shadowOf(login).setCurrentFocus(password);
        touch(login.findViewById(com.velnevik.icolleague2.icinit.R.id.check_cb));
        touch(login.findViewById(com.velnevik.icolleague2.icinit.R.id.login_btn));
        // Waits up to 60 s until the login is cached and the login screen has closed, before
        // taking the main screen.
        TestSupport.waitUntil(() -> CacheUtil.getInstance().isLogin() && login.isFinishing(), 60);

        Activity main = TestSupport.startNext();
        assertEquals(app.getPackageName() + ".action.MAIN_ACTION", main.getIntent().getAction());
        // Gives the main screen 1.5 s to load its tabs and any dialogs it pops up; closeDialogs
        // then checks and dismisses them.
        TestSupport.idle(1500);
        closeDialogs();
        ViewPager tabsPager = main.findViewById(com.velnevik.icolleague2.R.id.viewpager);
        // The strip's first child holds one view per tab, in pager order.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(com.velnevik.icolleague2.R.id.sliding_tabs)).getChildAt(0);
        // Indexed by tab: a nonzero id is a control on that tab whose screen is opened and checked
        // too; 0, as for tabs 1 and 2, means only the tab itself is checked, and so are any tabs
        // past the fifth.
        int[] opens = {com.velnevik.icolleague2.R.id.monopoly_menu_bid_btn, 0, 0,
                com.velnevik.icolleague2.R.id.mine_view_wdzj, com.velnevik.icolleague2.R.id.appstore_search_tv};
        for (int tab = 0; tab < tabs.getChildCount(); tab++) {
            touch(tabs.getChildAt(tab));
            TestSupport.idle(1000);
            // A touch on tab i must switch the pager to page i.
            assertEquals("tab " + tab, tab, tabsPager.getCurrentItem());
            closeDialogs();
            check(main.getWindow().getDecorView());
            if (tab < opens.length && opens[tab] != 0) {
                touch(main.findViewById(opens[tab]));
                Activity opened = TestSupport.startNext();
                TestSupport.idle(1000);
                closeDialogs();
                check(opened.getWindow().getDecorView());
                // Closes the opened screen and lets the main screen come back before the next tab.
                opened.finish();
                TestSupport.idle(400);
            }
        }
        // Every fault found on every screen is reported in one message, one per line; an empty
        // join means there were none.
        assertEquals("controls out of reach", "", String.join("\n", faults));
    }

    /**
     * Insertion-ordered and without duplicates, so a control seen again when a screen is checked
     * twice is reported once, in the order found.
     */
    private static final Set<String> faults = new LinkedHashSet<>();

    /** Checks the dialogs on show, then closes them as a user would (back). */
    private static void closeDialogs() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                check(d.getWindow().getDecorView());
                // Back closes the dialog as a user would; the idle after the loop lets the
                // dismissals run.
                d.onBackPressed();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touchInDialog(int id) {
        Dialog d = dialog();
        check(d.getWindow().getDecorView());
        touch(d.findViewById(id));
    }

    /** Touches the centre of the view through its window, after checking that the touch reaches it. */
    private static void touch(View v) {
        assertNotNull("no such control", v);
        // Runs pending layout and posted work so the positions read below are current.
        TestSupport.idle(100);
        View root = v.getRootView();
        check(root);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The centre in window coordinates: a view at (20, 100) that is 40 x 30 px gives (40,
        // 115).
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        assertTrue(name(v) + " is not reached by a touch", reaches(v, root, (int) x, (int) y));
        long t = SystemClock.uptimeMillis();
        // Sent to the root so the touch goes through the normal ViewGroup routing to whatever lies
        // on top at that point.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each control or text that code looks up (it has an id of the app) and that shows has a size and its place. */
    private static void check(View root) {
        int w = root.getWidth();
        int h = root.getHeight();
        assertTrue("the window has no size", w > 0 && h > 0);
        // The walk starts outside any scroller, so the off-screen and covered checks apply from
        // the top down.
        check(root, root, w, h, false);
    }

    private static void check(View root, View v, int w, int h, boolean scrolls) {
        // An invisible or gone view hides its whole subtree, so nothing under it is checked.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only views with an id from the app's own resources that take clicks or show something
        // are judged; plain layout containers pass.
        if (v.getId() != View.NO_ID && isApps(v) && isControl(v)) {
            int[] at = new int[2];
            v.getLocationInWindow(at);
            if (v.getWidth() == 0 || v.getHeight() == 0) {
                faults.add(name(v) + " is 0 px");
            } else if (!scrolls && (at[0] < 0 || at[1] < 0 || at[0] + v.getWidth() > w || at[1] + v.getHeight() > h)) {
                faults.add(name(v) + " is off the screen at " + at[0] + "," + at[1]);
            } else if (!scrolls && v.isClickable() && !reaches(v, root, at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2)) {
                faults.add(name(v) + " is covered");
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Once inside a scroll view, an adapter view or a class whose name contains
            // PullToRefresh, every descendant counts as scrolling; the container itself is still
            // judged with the outer flag.
            boolean inner = scrolls || v instanceof ScrollView || v instanceof HorizontalScrollView
                    || v instanceof AdapterView || v.getClass().getName().contains("PullToRefresh");
            for (int i = 0; i < g.getChildCount(); i++) {
                View child = g.getChildAt(i);
                // In a ViewPager only the page whose left edge equals the scroll offset is on
                // show: with pages 720 px wide and page 1 current, scrollX 720 picks the child at
                // left 720, and the other pages are skipped.
                if (!(v instanceof ViewPager) || child.getLeft() == v.getScrollX()) {
                    check(root, child, w, h, inner);
                }
            }
        }
    }

    private static boolean isControl(View v) {
        // A control is anything clickable, a TextView with text, or an ImageView with a drawable.
        return v.isClickable() || v instanceof TextView && ((TextView) v).getText().length() > 0
                || v instanceof ImageView && ((ImageView) v).getDrawable() != null;
    }

    private static boolean isApps(View v) {
        try {
            // Ids made in code have no resource and throw, so they count as not the app's; ids
            // from other packages, such as the platform's, fail the package compare.
            return RuntimeEnvironment.getApplication().getPackageName().equals(v.getResources().getResourcePackageName(v.getId()));
        } catch (Resources.NotFoundException idOfCode) {
            return false;
        }
    }

    /** Whether a touch at (x, y) lands on the view (or inside it), as ViewGroup hands touches on: last drawn first. */
    private static boolean reaches(View v, View root, int x, int y) {
        // Finds the deepest clickable view under the point, then walks up its parents; a hit on v
        // or on any view inside v counts.
        View target = target(root, x, y);
        for (View p = target; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p == v) {
                return true;
            }
        }
        return false;
    }

    private static View target(View v, int x, int y) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // A point outside the view's bounds in window coordinates, or a view that is not visible,
        // means this branch cannot take the touch.
        if (v.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + v.getWidth() || y >= at[1] + v.getHeight()) {
            return null;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Children are tried last to first, since later children are drawn on top and get the
            // touch first.
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View hit = target(g.getChildAt(i), x, y);
                if (hit != null) {
                    return hit;
                }
            }
        }
        // A view that is not clickable and has no clickable child under the point gives null, so
        // the search goes on to the views below it.
        return v.isClickable() ? v : null;
    }

    private static String name(View v) {
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        // Builds the label from the view's context class, then the id's entry name (or the view's
        // class when it has no id), then any text.
        String id = v.getId() == View.NO_ID ? v.getClass().getSimpleName() : v.getResources().getResourceEntryName(v.getId());
        return v.getContext().getClass().getSimpleName() + ": " + id + text;
    }
}
