/*
 * Holds a system message as four public string fields: its id, chat id, value and user id.
 */
package com.velnevik.icolleague2.cmp.message.service.bean;

/**
 * 系统消息实体类
 *
 */
public class SysInfoBean {

    public String id;
    public String chatId;
    public String value;
    public String userId;

    public SysInfoBean() {
    }
}
