package com.velnevik.icolleague2.utils.cmp.xiaoyu;

import android.content.Context;
import android.content.Intent;

/**
 * 描述：小鱼的控制类
 */
public interface ICXiaoYuController {

    /**
     * 初始化小鱼参数
     */
    void initXiaoYuParams(Context context);

    /**
     * 非登录状态下小鱼加入视频会议
     *
     * @param meetingId 会议id
     * @param video     是否开启视频
     */
    void onCallMeetingByNoLogin(Context context, String meetingId, boolean video);

    /**
     * 非登录状态小鱼加入音频会议
     *
     * @param meetingId 会议id
     */
    void onCallMeetingByNoLogin(Context context, String meetingId);


    /**
     * 展示小鱼会议通知横幅
     *
     * @param context
     * @param meetingId 会议id
     */
    void onShowMeetingNoticeDialog(Context context, String meetingId);

    /**
     * 设置IC 登录 用户
     */
    void initXiaoYuSDK(Context context);

    /**
     * 控制会议室功能的开启
     */
    boolean hasConfigXiaoYuService();

    /**
     * Returns an Intent; the caller starts it.
     */
    Intent getXiaoYuInviteMmembersIntent(Context context);


    /**
     * @param context
     * @param title
     * @param password
     * @param audio    是否需要音频
     * @param video    是否需要视频
     */
    void onCreateMeeting(Context context, String title, String password, boolean audio, boolean video);

}
