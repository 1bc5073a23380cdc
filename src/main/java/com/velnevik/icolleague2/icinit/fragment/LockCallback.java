package com.velnevik.icolleague2.icinit.fragment;

/**
 * 锁屏界面(fragment)向宿主activity回调的接口
 */
public interface LockCallback {

    /**
     * 解锁或设置锁屏成功，进入首页
     */
    void gohome();

    /**
     * 解锁失败次数用完或忘记密码，回到登录页
     */
    void gologin();

    /**
     * 切换解锁方式
     * @param type 锁屏类型 "0"手势 "1"数字 "3"指纹 "4"账号密码
     */
    void changetonum(String type);
}
