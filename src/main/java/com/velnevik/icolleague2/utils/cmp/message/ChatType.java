package com.velnevik.icolleague2.utils.cmp.message;

/**
 * Codes are explicit and jump from 7 to 101, so ordinal() never equals getVlaue() for APP and
 * later constants.
 */
public enum  ChatType {
    PRIVATE(1),//人与人
    DEPART(2),//部门
    COLLEAGUE(3),//同事圈
    DISCUSS(4),//讨论
    SYS (5),//系统
    SUBSCRIBE(6),//订阅，就是服务号
    Biz(7),//商务
    APP(101),//应用
    TOP(102),//置顶
    WC(103),//工作圈
    THIRT_BIZ(104);//第三方商务
    private int value = 0;

    private ChatType(int value) {
        this.value = value;
    }

    public int getVlaue(){
        return value;
    }
}
