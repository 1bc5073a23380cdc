package com.velnevik.ui.pattern;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.velnevik.icolleague2.utils.CacheUtil;

/**
 * Lock (PIN, gesture, fingerprint, password) state in its own SharedPreferences: the locked user,
 * the lock type, and per user the lock password, the remaining tries and the open/closed flags;
 * plus the time the app went to the background, which decides when the lock screen comes back.
 */
public class LockCache {
	private static final String PREFS_NAME = "ic_lock_cache";

	private static final String KEY_LOCK_USER_ID = "lock_user_id";
	private static final String KEY_LOCK_PWD_TYPE = "lock_pwd_type";
	private static final String KEY_LOCK_LAUNCHER = "lock_launcher";
	private static final String KEY_OPEN_TIMER = "open_timer";
	private static final String KEY_BACKGROUND_TIME = "on_background_time";
	private static final String KEY_PASSWORD = "password_";
	private static final String KEY_CLOSE_PIN = "close_pin_";
	private static final String KEY_OPEN_PATTERN = "open_pattern_";
	private static final String KEY_SYS_APP = "sys_app_";
	private static final String KEY_LOCK_COUNT = "lock_count_";

	/** Default lock type: gesture. */
	public static final String DEFAULT_LOCK_TYPE = "0";
	/** Tries allowed before the lock falls back to login. */
	public static final int DEFAULT_LOCK_COUNT = 3;
	/** Minutes in the background after which the lock shows again, unless pin.xml sets another. */
	private static final int DEFAULT_OPEN_PATTERN_MINUTES = 2;

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void saveLockUserId(String userId, Context context) {
		prefs(context).edit().putString(KEY_LOCK_USER_ID, userId).apply();
	}

	public static String getLockUserId(Context context) {
		return prefs(context).getString(KEY_LOCK_USER_ID, "");
	}

	/**
	 * "0" gesture, "1" number PIN, "2" dynamic password, "3" fingerprint, "4" account password.
	 * Never null.
	 */
	public static String getLockPwdType(Context context) {
		String type = prefs(context).getString(KEY_LOCK_PWD_TYPE, DEFAULT_LOCK_TYPE);
		return TextUtils.isEmpty(type) ? DEFAULT_LOCK_TYPE : type;
	}

	public static void setLockPwdType(Context context, String type) {
		prefs(context).edit().putString(KEY_LOCK_PWD_TYPE, type).apply();
	}

	public static void savePassword(Context context, String userId, String password) {
		prefs(context).edit().putString(KEY_PASSWORD + userId, password).apply();
	}

	public static String getPassword(Context context, String userId) {
		return prefs(context).getString(KEY_PASSWORD + userId, "");
	}

	/**
	 * Drops the user's lock password and restores the full number of tries.
	 */
	public static void resetPassWord(Context context, String userId) {
		prefs(context).edit().remove(KEY_PASSWORD + userId).remove(KEY_LOCK_COUNT + userId).apply();
	}

	/**
	 * Drops every lock record (all users).
	 */
	public static void clearData(Context context) {
		prefs(context).edit().clear().apply();
	}

	public static void saveLockLauncher(Context context, boolean launcher) {
		prefs(context).edit().putBoolean(KEY_LOCK_LAUNCHER, launcher).apply();
	}

	public static void clearLauncher(Context context) {
		prefs(context).edit().remove(KEY_LOCK_LAUNCHER).apply();
	}

	public static void setIsClosePin(Context context, String userId, boolean isClose) {
		prefs(context).edit().putBoolean(KEY_CLOSE_PIN + userId, isClose).apply();
	}

	public static boolean getIsClosePin(Context context, String userId) {
		return prefs(context).getBoolean(KEY_CLOSE_PIN + userId, false);
	}

	public static void saveOpenPattern(Context context, String userId, boolean open) {
		prefs(context).edit().putBoolean(KEY_OPEN_PATTERN + userId, open).apply();
	}

	public static boolean getOpenPattern(Context context, String userId) {
		return prefs(context).getBoolean(KEY_OPEN_PATTERN + userId, false);
	}

	public static void setIsSysApp(Context context, String userId, boolean isSysApp) {
		prefs(context).edit().putBoolean(KEY_SYS_APP + userId, isSysApp).apply();
	}

	public static boolean getIsSysApp(Context context, String userId) {
		return prefs(context).getBoolean(KEY_SYS_APP + userId, false);
	}

	/**
	 * Remaining tries of the user; 3 when none were used.
	 */
	public static int getLockCount(Context context, String userId) {
		return prefs(context).getInt(KEY_LOCK_COUNT + userId, DEFAULT_LOCK_COUNT);
	}

	public static void saveLockCount(Context context, int count, String userId) {
		prefs(context).edit().putInt(KEY_LOCK_COUNT + userId, count).apply();
	}

	public static void saveOpenTimer(Context context, boolean open) {
		prefs(context).edit().putBoolean(KEY_OPEN_TIMER, open).apply();
	}

	public static boolean isOpenTimer(Context context) {
		return prefs(context).getBoolean(KEY_OPEN_TIMER, false);
	}

	/**
	 * Records now as the time the app went to the background.
	 */
	public static void saveOnBackgroundTime(Context context) {
		prefs(context).edit().putLong(KEY_BACKGROUND_TIME, System.currentTimeMillis()).apply();
	}

	/**
	 * 0 when not set.
	 */
	public static long getOnBackgroundTime(Context context) {
		return prefs(context).getLong(KEY_BACKGROUND_TIME, 0L);
	}

	public static void clearOnBackgroundTime(Context context) {
		prefs(context).edit().putLong(KEY_BACKGROUND_TIME, 0L).apply();
	}

	/**
	 * Milliseconds in the background after which the lock shows again: the minutes of pin.xml's
	 * launch-open-pin defaultTime (kept as "ic-launch-open-pin-time"), else 2 minutes.
	 */
	public static long getOpenPatternTime(Context context) {
		int minutes = DEFAULT_OPEN_PATTERN_MINUTES;
		try {
			String time = CacheUtil.getInstance().getAppDataUnClear("ic-launch-open-pin-time");
			if (!TextUtils.isEmpty(time)) {
				minutes = Integer.parseInt(time.trim());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return minutes * 60L * 1000L;
	}
}
