/*
 * Base push-tap screen: it shows a splash layout, then sends the user on with the push message. A
 * subclass reads the message in onCreate and calls dealMessage. That call waits 1.5 s if a splash
 * image was set, logs the action, then calls dealMessageWithContent. Logged-in users get an
 * app-specific main action carrying the message. Everyone else gets the package's launcher
 * activity. Either way this activity finishes.
 */
package com.velnevik.icolleague2.push.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.widget.ImageView;

import com.huawei.android.hms.agent.R;
import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.utils.CacheUtil;

import java.util.List;

public class PushActionActivity extends Activity {
    private ImageView imageView;
    /**
     * Stays null unless the login branch fills it, and the fallback is chosen by that null check.
     */
    private Intent mainIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_launch);
        imageView = (ImageView) findViewById(R.id.splash_bg_iv);
        // getIdentifier returns 0 when the app has no drawable named bg_splash_new.
        int indentify = getResources().getIdentifier(getPackageName() + ":drawable/bg_splash_new", null, null);
        // Clearing imageView here is what makes dealMessage skip the delay and navigate at once.
        if (imageView == null || indentify == 0) {
            imageView = null;
        } else {
            imageView.setImageResource(indentify);
        }
    }

    /**
     * 处理消息
     *
     * @param message
     */
    protected void dealMessage(final String message) {
        if (imageView != null) {
            // The 1500 ms delay is posted on the image view, so the splash stays visible briefly
            // before navigation.
            imageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dealMessageWithContent(message);
                }
            }, 1500);
        } else {
            dealMessageWithContent(message);
        }
        // Runs right away, before the delayed navigation, so the log happens even while the splash
        // is showing.
        ICActionLogUtil.getInstance().addActionLogBykey("noticePageAction", "noticeLaunchAction");
    }

    /**
     * 已登录则带着推送消息跳转到主页，否则打开应用的启动页
     *
     * @param message
     */
    protected void dealMessageWithContent(String message) {
        if (CacheUtil.getInstance().isLogin()) {
            mainIntent = new Intent();
            mainIntent.setAction(getPackageName() + ".action.MAIN_ACTION");
            mainIntent.putExtra("from", "chat_icolleague2");
            mainIntent.putExtra("icpush", true);
            mainIntent.putExtra("icpush_message", message);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // CLEAR_TASK with NEW_TASK replaces the existing task, so the main screen starts fresh
            // with the push extras.
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        if (mainIntent == null) {
            // Reached when the user is not logged in, so no message is passed along.
            mainIntent = getLaunchIntent();
        }
        startActivity(mainIntent);
        // Finishing removes this trampoline screen, so Back does not return to it.
        this.finish();
    }

    private Intent getLaunchIntent() {
        Intent mainIntent = null;
        PackageInfo packageinfo = null;
        try {
            packageinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Queries the activities in this package that handle MAIN with LAUNCHER and takes the
        // first one returned as the start screen.
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(packageinfo.packageName);

        List<ResolveInfo> resolveinfoList = getPackageManager().queryIntentActivities(resolveIntent, 0);
        ResolveInfo resolveinfo = resolveinfoList.iterator().next();
        if (resolveinfo != null) {
            String packageName = this.getPackageName();
            String className = resolveinfo.activityInfo.name;
            ComponentName cn = new ComponentName(packageName, className);
            mainIntent = new Intent(Intent.ACTION_MAIN);
            mainIntent.setComponent(cn);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        return mainIntent;
    }

}
