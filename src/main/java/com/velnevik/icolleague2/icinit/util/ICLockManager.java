/*
 * Keeps one process-wide list of lock-action listeners, each told of every lock state change, and
 * builds the sheet where the user picks a different unlock method. Listeners are added, removed
 * and cleared on the shared instance from getInstance(), and notifyAllListener() calls them in the
 * order they were registered. showChangeLockTypeDialog() reads the configured pin list, turns each
 * known id into a menu entry and reports the choice as a numeric code string through the
 * LockCallback.
 */
package com.velnevik.icolleague2.icinit.util;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.velnevik.icolleague2.icinit.R;
import com.velnevik.icolleague2.icinit.fragment.LockCallback;
import com.velnevik.icolleague2.icinit.listenter.LockActionListener;
import com.velnevik.icolleague2.utils.AppManagerUtil;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.initdata.PinItem;
import com.velnevik.icolleague2.view.ActionSheet;

import java.util.ArrayList;
import java.util.List;

/**
 * 锁屏管理类
 *
 */
public class ICLockManager {
   
   /**
    * Created on the first getInstance() call; being public and non-final, it can also be read or
    * replaced directly.
    */
   public static ICLockManager instance;
   /**
    * Duplicates are allowed, so a listener added twice is called twice per notification.
    */
   private ArrayList<LockActionListener> listeners = new ArrayList<>();
   
   private ICLockManager() {}
   
   /**
    * 获取一个ICLockManager单例
    * @return ICLockManager
    */
   public static ICLockManager getInstance() {
      // The first call creates the manager, and later calls return that same object.
      if(instance == null){
         instance = new ICLockManager();
      }
      return instance;
   }
   
   /**
    * 当锁屏状态发生改变时，通知监听器进行统一处理
    * @param lockStatus 锁屏状态值
    */
   public void notifyAllListener(ICLockStatus lockStatus){
      // The size is read again on each pass, so a listener appended during notification is also
      // called in this round.
      for (int i = 0; i < listeners.size(); i++) {
         LockActionListener listener = listeners.get(i);
         if (listener != null) {
            listener.onLockAction(lockStatus);
         }
      }
   }
   
   /**
    * 添加锁屏动作监听器
    * @param listener 监听器实例
    * @return 是否添加成功，listener为null时返回false
    */
   public boolean addLockActionListener(LockActionListener listener) {
      if (listener == null) {
         return false;
      }
      // ArrayList.add always returns true, so false comes only from a null listener.
      return listeners.add(listener);
   }
   
   /**
    * 移除指定锁屏动作监听器
    * @param listener 监听器实例
    * @return 是否移除成功，listener为null时返回false
    */
   public boolean removeLockActionListener(LockActionListener listener) {
      if (listener == null) {
         return false;
      }
      // Removes only the first matching entry, so a listener registered twice stays registered
      // once.
      return listeners.remove(listener);
   }
   
   /**
    * 移除所有已注册的锁屏动作监听器
    */
   public void clearLockActionListener() {
      listeners.clear();
   }



   /**
    * 显示切换解锁方式的对话框
    * @param activity 当前界面
    * @param callBack 选择解锁方式后的回调
    */
   public void showChangeLockTypeDialog(final Activity activity, LockCallback callBack) {
      ActionSheet sheet = new ActionSheet(activity);
      // A null or empty list leaves the sheet with no entries, but the sheet is still shown below.
      List<PinItem> list = InitConfig.getInstance().pinList;
      if (list != null && !list.isEmpty()) {
         for (PinItem pinItem : list) {
            // Each known id becomes one entry, in list order, and ids that match no case add
            // nothing. The codes passed on are fingerprint "3", gesture "0", number "1" and
            // password "4".
            switch (pinItem.id) {
               case "icolleague2.0-fingerprint":
                  // A blank configured name falls back to the localized label resource.
                  sheet.addMenuItem(TextUtils.isEmpty(pinItem.name) ? activity.getString(R.string.init_label_fingerprint) : pinItem.name,
                                    new View.OnClickListener() {
                                       @Override
                                       public void onClick(View v) {
                                          // Fingerprint comes from config, but the choice goes
                                          // through only when AppManagerUtil.hasFingerprint
                                          // reports support. Otherwise a short toast is shown and
                                          // the callback is skipped.
                                          if (AppManagerUtil.hasFingerprint(activity)) {
                                             if (callBack != null) {
                                                callBack.changetonum("3");
                                             }
                                          } else {
                                             Toast.makeText(activity, R.string.util_toast_not_support_fingerprint, Toast.LENGTH_SHORT).show();
                                          }
                                       }
                                    });
                  break;
               case "icolleague2.0-gesturepwd":
                  sheet.addMenuItem(TextUtils.isEmpty(pinItem.name) ? activity.getString(R.string.init_label_gesturepwd) : pinItem.name,
                                    new View.OnClickListener() {
                                       @Override
                                       public void onClick(View view) {
                                          // With a null callBack, clicking the entry does nothing.
                                          if (callBack != null) {
                                             callBack.changetonum("0");
                                          }
                                       }
                                    });
                  break;
               case "icolleague2.0-numberpwd":
                  sheet.addMenuItem(TextUtils.isEmpty(pinItem.name) ? activity.getString(R.string.init_label_numberpwd) : pinItem.name,
                                    new View.OnClickListener() {
                                       @Override
                                       public void onClick(View view) {
                                          if (callBack != null) {
                                             callBack.changetonum("1");
                                          }
                                       }
                                    });
                  break;
               case "icolleague2.0-password":
                  sheet.addMenuItem(TextUtils.isEmpty(pinItem.name) ? activity.getString(R.string.init_label_password) : pinItem.name,
                                    new View.OnClickListener() {
                                       @Override
                                       public void onClick(View view) {
                                          if (callBack != null) {
                                             callBack.changetonum("4");
                                          }
                                       }
                                    });
                  break;
            }
         }
      }
      sheet.show();
   }
}
