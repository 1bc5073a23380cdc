/*
 * Carries one work-circle notice as public fields and is Serializable so it can be passed whole;
 * read and verify are int flags, while msgId and date are long.
 */
package com.velnevik.icolleague2.utils.cmp.workingcircle;

import java.io.Serializable;

public class WCNoticeMsgVo implements Serializable {
    public int id; // 数据库id，自动增加
    public int wcId; // 工作圈id
    public String wcName; // 工作圈名称
    public long msgId; // 消息id
    public String chatId;
    public String type; // 消息类型：入圈、出圈、头像名称更改等
    public String content;
    public String title;
    public String url;
    public int read; // 是否已读
    public int verify; // 是否验证
    public int createBy; // 发送者id
    public long date; // 接收时间
    public int noticeCount;
    public String imgUrl;// 图片地址
    public String messageId;// 消息ID

}
