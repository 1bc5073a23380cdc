package com.velnevik.icolleague2.utils.cmp.mycontacts;

/**
 * 类描述：联系人枚举
 */
public enum ContactType {
  /**
   * Explicit codes starting at 1, read through getVal(), so they are ordinal() + 1.
   */
  COMMON_USE(1), // 常用联系人
  DEPARTMENT(2), // 我的部门
  GROUP(3),// 我的群组
  DISCUSS(4),// 我的讨论组
  COMPANY(5), // 公司联系人
  PUBLIC(6); // 我的关注

  private int value = 0;

  private ContactType(int value) {
    this.value = value;
  }

  public int getVal() {
    return value;
  }

}
