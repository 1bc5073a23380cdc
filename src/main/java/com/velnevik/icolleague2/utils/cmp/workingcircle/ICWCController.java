/*
 * Declares the work-circle notice store and its screens: WCNoticeMsgVo messages go in one at a
 * time or as a list, and are read back as lists, counts, the latest one, the unread ones or by id.
 * Their read state is set per message or all at once. The remaining methods return Intents or open
 * screens from a Context.
 */
package com.velnevik.icolleague2.utils.cmp.workingcircle;

import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * 功能：工作圈连接类
 */

public interface ICWCController {
    void initDBUtil();

    void resetDBUtil();

    /**
     * 处理工作圈消息
     */
    int processWCNoticeMsg(WCNoticeMsgVo msgVo);

    /**
     * Batch form of processWCNoticeMsg, but it returns nothing instead of an int.
     */
    void processWCNoticeMsgList(List<WCNoticeMsgVo> wcNoticeMsgVoList);

    /**
     * 查询所有消息对象
     */
    List<WCNoticeMsgVo> queryAllWCNoticeMsgVo();

    /**
     * 查询所有消息对象的信息数
     */
    int queryAllWCNoticeMsgVoTotal();

    /**
     * 查询最后一条消息对象
     */
    WCNoticeMsgVo queryLatestWCNoticeMsgVo();

    /**
     * 查询未读消息数目
     */
    int queryUnreadNum();

    /**
     * 查询最后一条消息的时间
     */
    long queryLastMessageTime();

    /**
     * 重置所有表
     */
    void resetAllTables();

    /**
     * Takes a String id, matching WCNoticeMsgVo.messageId rather than its long msgId.
     */
    void updateWCNoticeMsgVoReadStatus(String messageId, boolean read);

    /**
     * 查询未读的消息记录
     */
    List<WCNoticeMsgVo> queryAllUnreadWCNoticeMsgVo();
    /**
     * 置所有消息为已读
     */
    void setAllWCNoticeMsgVoRead();

    /**
     * 查询单个消息对象
     */
    WCNoticeMsgVo queryWCNoticeMsgVo(String msgId);

    void openWCDynamicActivity(Context context);

    Intent getWCDetailIntent(Context context);

    void refreshUnReadState();

    void cleanHistoryWCNoticeMsgVo();

    Intent getShareToWcIntent(Context inActivity);

    Intent getWCNoticeMsgIntent(Context inActivity);

    /**
     * 根据工作圈ID修改工作圈成员权限
     * @param wcId
     * @param userId
     * @param status
     */
    void wcAuthorizationMsg(String wcId,String userId,String status);
}
