package com.velnevik.icolleague2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServers;

/**
 * The app's start with Robolectric as its host (run by ./start, not part of the test suite): starts the stand-in
 * servers, grants the permissions
 * the manifest asks for, launches the MAIN/LAUNCHER activity of the manifest, lets the app go on by itself and
 * follows each activity it starts, printing each screen's class and visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private static final int MAX_SCREENS = 10;
    private static final int WAIT_SECONDS = 30;

    @Test
    public void start() throws Exception {
        StubServers.start();
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        PackageInfo info = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) {
            shadowOf(app).grantPermissions(info.requestedPermissions);
        }
        Intent next = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        for (int screen = 0; next != null && screen < MAX_SCREENS; screen++) {
            ResolveInfo target = pm.resolveActivity(next, 0);
            String name = next.getComponent() != null ? next.getComponent().getClassName()
                    : target != null ? target.activityInfo.name : null;
            if (name == null) {
                System.out.println("[start] no activity in the manifest answers " + next);
                return;
            }
            Class<? extends Activity> cls;
            try {
                cls = Class.forName(name).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println("[start] " + name + " is not built yet (see README, not yet built)");
                return;
            }
            next.setClassName(app, name);
            Activity activity = Robolectric.buildActivity(cls, next).setup().get();
            next = null;
            for (int i = 0; i < WAIT_SECONDS * 10 && next == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                next = shadowOf(app).getNextStartedActivity();
            }
            System.out.println("[start] screen " + (screen + 1) + ": " + activity.getClass().getName());
            printTexts(activity.getWindow().getDecorView(), "  ");
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialog.getOwnerActivity() == activity) {
                    System.out.println("  [dialog]");
                    printTexts(dialog.getWindow().getDecorView(), "    ");
                }
            }
        }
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
