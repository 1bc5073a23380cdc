/*
 * Declares the personal-center actions a registered implementation must provide; every method
 * returns void, so effects come only from that implementation.
 */
package com.velnevik.icolleague2.utils.cmp.mine;

import android.content.Context;

/**
 * 描述：个人中心 我控制类
 */
public interface IMineController {

  void updateMineInfo();

  void getUserInfo();

  /**
   * 退出IC账号，关闭二维码
   */
  void logout();

  void openMineSetActivity();

  void openMyCollectionActivity(Context context);

  void sendUpdateRequest();

  void launchMineCard(Context context, String userId);

  void cancelUpdateDialog();
}
