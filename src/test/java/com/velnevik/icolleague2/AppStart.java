package com.velnevik.icolleague2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start with Robolectric as its host (run by ./start, not part of the test suite): starts the stand-in
 * servers, grants the permissions the manifest asks for, launches the MAIN/LAUNCHER activity of the manifest, lets
 * the app go on by itself and follows each activity it starts, printing each screen's class and visible texts.
 * On the first run the steps a user must take (agreeing to the privacy dialog, paging through the guide to its
 * start button) are taken for them; with -Dstart.user and -Dstart.password, so is logging in on the login screen
 * the app shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private static final int MAX_SCREENS = 10;
    private static final int WAIT_SECONDS = 20;

    @Test
    public void start() throws Exception {
        Application app = TestSupport.setUp();
        PackageManager pm = app.getPackageManager();
        Intent next = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        for (int screen = 1; next != null && screen <= MAX_SCREENS; screen++) {
            ResolveInfo target = pm.resolveActivity(next, 0);
            String name = next.getComponent() != null ? next.getComponent().getClassName()
                    : target != null ? target.activityInfo.name : null;
            if (name == null) {
                System.out.println("[start] no activity in the manifest answers " + next);
                return;
            }
            next.setClassName(app, name);
            Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), next).setup().get();
            next = follow(app, activity, screen);
        }
    }

    /** Lets the app run until it starts another activity (returned) or stops by itself; prints the screen. */
    private static Intent follow(Application app, Activity activity, int screen) {
        Intent next = null;
        boolean agreed = false;
        for (int i = 0; i < WAIT_SECONDS * 10 && next == null; i++) {
            TestSupport.idle(100);
            next = shadowOf(app).getNextStartedActivity();
            if (next == null && !agreed) {
                agreed = agreePrivacy(activity);
            }
            if (next == null && i == 20) {
                finishGuide(activity);
                logIn(activity);
            }
        }
        print(activity, screen);
        return next;
    }

    private static boolean agreePrivacy(Activity activity) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View agree = dialog.isShowing() ? dialog.findViewById(com.velnevik.icolleague2.main.R.id.tongyi) : null;
            if (agree != null) {
                printDialog(dialog);
                System.out.println("[start] agreeing to the privacy dialog");
                agree.performClick();
                return true;
            }
        }
        return false;
    }

    private static void logIn(Activity activity) {
        String user = System.getProperty("start.user", "");
        if (user.isEmpty() || activity.findViewById(com.velnevik.icolleague2.icinit.R.id.login_btn) == null) {
            return;
        }
        print(activity, 0);
        System.out.println("[start] logging in as " + user);
        TestSupport.loginOn(activity, user, System.getProperty("start.password", ""));
    }

    private static void finishGuide(Activity activity) {
        ViewPager pages = activity.findViewById(com.velnevik.icolleague2.icinit.R.id.guide_vp);
        if (pages == null || pages.getAdapter() == null) {
            return;
        }
        print(activity, 0);
        System.out.println("[start] paging through the guide and tapping its start button");
        pages.setCurrentItem(pages.getAdapter().getCount() - 1);
        TestSupport.idle(200);
        View start = activity.findViewById(com.velnevik.icolleague2.icinit.R.id.guide_ib_start);
        if (start != null && start.isShown()) {
            start.performClick();
        }
    }

    private static void print(Activity activity, int screen) {
        System.out.println("[start] screen " + screen + ": " + activity.getClass().getName());
        printTexts(activity.getWindow().getDecorView(), "  ");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                printDialog(dialog);
            }
        }
    }

    private static void printDialog(Dialog dialog) {
        System.out.println("  [dialog]");
        printTexts(dialog.getWindow().getDecorView(), "    ");
    }

    private static void printTexts(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println(indent + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
