/*
 * Gives an activity's lifecycle calls a shared way to decide when to show the pattern lock.
 * onCreate must run first: it stores the context and registers a screen on/off receiver, which
 * onDestroy unregisters before clearing the context. onStop and screen-off record the time the app
 * went to the background and clear the static isForeground flag. onResume and screen-on then call
 * startOpenPatternLock, which checks the user's lock settings, any saved pattern and the timer
 * before calling the subclass's openPatternLock.
 */
package com.velnevik.icolleague2.base;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.ui.pattern.LockCache;
import com.velnevik.ui.pattern.PatternLockView;

import java.lang.ref.WeakReference;

/**
 * 
 * 行为定义,描述自定义的activity具有的通用方法,以及自定义的类中必须继承的抽象方法openPatternLock()
 * 
 */
public abstract class LockAbstractActivityHelper {
	public static final String TAG = "LockAbstractActivityHelper";
	/**
	 * Static, so every helper instance reads and writes the same foreground state.
	 */
	public static boolean isForeground = true;
	public Context context;
	private ScreenOnBroadcastReceiver screenOnReceiver;

	/**
	 * 建立时,执行的操作
	 * 
	 * @param context
	 *            Activity的context
	 */
	public void onCreate(Context context) {
		this.context = context;
		screenOnReceiver = new ScreenOnBroadcastReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		context.registerReceiver(screenOnReceiver, intentFilter);
	}

	/**
	 * 启动时,执行的操作
	 */
	public void onStart() {
	}

	/**
	 * 重回该Activity时,执行的操作
	 */
	public void onResume() {
		String lockUserId = LockCache.getLockUserId(context);
		// Also fires when ConfigUtil.isBackground was set; both flags are reset first, so later
		// resumes do not lock again.
		if (!isForeground || ConfigUtil.isBackground) {
			ConfigUtil.isBackground = false;
			isForeground = true;
			// The system-app flag is one-shot: when set, the lock is skipped once and the flag
			// cleared.
			boolean isSystemApp = LockCache.getIsSysApp(context, lockUserId);
			if (!isSystemApp) {
				startOpenPatternLock();
			} else {
				LockCache.setIsSysApp(context, lockUserId, false);
			}
		}
	}

	/**
	 * 停止时,执行的操作,如来电话或者按home键
	 */
	public void onStop() {
		// Only leaving the app counts; another activity of this app on top keeps the state
		// unchanged.
		if (!isOnForeground()) {
			isForeground = false;
			LockCache.saveOnBackgroundTime(context);
		}
	}

	/**
	 * 销毁时,执行的操作
	 */
	public void onDestroy() {
		if (screenOnReceiver != null)
			context.unregisterReceiver(screenOnReceiver);
		screenOnReceiver = null;
		context = null;
	}

	/**
	 * 判断是否位于前台
	 * 
	 * @return boolean,true则位于前台
	 */
	private boolean isOnForeground() {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = context.getPackageName();
		// The newest task counts as foreground if its base activity is in this package or its top
		// activity belongs to the phone app, so an incoming call screen is not treated as leaving.
		ActivityManager.RunningTaskInfo basetask = am.getRunningTasks(1).get(0);
		return basetask != null
				&& (basetask.baseActivity.getPackageName().equals(
						packageName) || basetask.topActivity
						.getPackageName().equals("com.android.phone"));
	}

	/**
	 * 开始弹出手势锁启动界面
	 */
	private void startOpenPatternLock() {
		String lockUserId = LockCache.getLockUserId(context);
		// Returns early when the pattern lock is off for the stored user, and again below when no
		// user id is stored.
		if (!LockCache.getOpenPattern(context, lockUserId)) {
			return;
		}
		long onBackgroundTime = LockCache.getOnBackgroundTime(context);
		long openPatternTime = LockCache.getOpenPatternTime(context);
		long newTime = System.currentTimeMillis();
		if (TextUtils.isEmpty(lockUserId)) {
			return;
		}
		boolean hasLockRecord = PatternLockView.hasLockRecord(context, lockUserId);
		if (hasLockRecord) {
			boolean openTimer = LockCache.isOpenTimer(context);
			if (openTimer) {
				// Example with openPatternTime 60000: going to background at 1000 and returning at
				// 62000 gives 61000 > 60000, so the lock opens and the time is cleared; returning
				// at 30000 does not. A cleared time of 0 never opens it.
				if (onBackgroundTime > 0
						&& (newTime - onBackgroundTime) > openPatternTime) {
					openPatternLock();
					LockCache.clearOnBackgroundTime(context);
				}
			} else {
				openPatternLock();
			}
		} else {
			// With no saved pattern, the lock always opens, letting the subclass send the user to
			// set one.
			openPatternLock();
		}
	}

	/** 打开相应的ACTION,子类需要负责实现此方法,约定action为"包名.action.LOCK_SET_ACTION" */
	public abstract void openPatternLock();

	/**
	 * 接受屏幕开关广播,静态类持有弱引用
	 * 
	 */
	public static class ScreenOnBroadcastReceiver extends BroadcastReceiver {
		/**
		 * Weak, so the registered receiver does not keep the helper alive.
		 */
		private final WeakReference<LockAbstractActivityHelper> mHelper;

		public ScreenOnBroadcastReceiver(
				LockAbstractActivityHelper mLockAbstractActivityHelper) {
			mHelper = new WeakReference<LockAbstractActivityHelper>(mLockAbstractActivityHelper);
		}

		@Override
		public void onReceive(Context ctx, Intent intent) {
			String action = intent.getAction();
			// Screen-on checks the lock only while still marked foreground.
			if (action.equals(Intent.ACTION_SCREEN_ON) && isForeground)
				mHelper.get().startOpenPatternLock();
			// Screen-off counts as going to the background and records the time, so the timer
			// check applies on the next resume.
			if (action.equals(Intent.ACTION_SCREEN_OFF) && isForeground) {
				isForeground = false;
				LockCache.saveOnBackgroundTime(ctx);
			}
		}
	}
}
