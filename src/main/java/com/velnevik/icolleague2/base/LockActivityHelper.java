/*
 * Starts the pattern lock screen by an implicit intent whose action is the package name plus a
 * suffix: the verify action when the user has a saved pattern, otherwise the set action.
 */
package com.velnevik.icolleague2.base;

import android.content.Intent;
import android.text.TextUtils;

import com.velnevik.ui.pattern.LockCache;
import com.velnevik.ui.pattern.PatternLockView;

/**
 *
 * 手势锁启动Activity描述(进入手势锁还是设置手势锁)
 * 
 *
 */
public class LockActivityHelper extends LockAbstractActivityHelper {

	boolean openPassword = true;

	@Override
	public void openPatternLock() {
		String lockUserId = LockCache.getLockUserId(context);
		if(openPassword){
			Intent intent = new Intent();
			// Does nothing unless a user id is stored and that user has the pattern lock on; start
			// failures are printed and ignored.
			if (!TextUtils.isEmpty(lockUserId) && LockCache.getOpenPattern(context, lockUserId)) {
				boolean hasLockRecord = PatternLockView.hasLockRecord(context,
						lockUserId);
				try {
					if (hasLockRecord) {
						intent.setAction(context.getPackageName()
								+ ".action.LOCK_VERIFY_ACTION");
					} else {
						intent.setAction(context.getPackageName()
								+ ".action.LOCK_SET_ACTION");
					}
					LockCache.saveLockLauncher(context, false);
					context.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} 
		}
	}

}
