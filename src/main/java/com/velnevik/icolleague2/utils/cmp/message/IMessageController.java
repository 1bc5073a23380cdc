package com.velnevik.icolleague2.utils.cmp.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velnevik.bean.BasePhotoBean;
import com.velnevik.icolleague2.utils.cmp.ICLoginCallback;
import com.velnevik.icolleague2.utils.cmp.appstore.AppMsgVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息管理控制器
 *
 */
public interface IMessageController {

    /**
     * 初始化消息数据库
     */
    void initMessageDb();
    /**
     * 启动消息管理器
     */
    void startMessageManagerServic(Context context);

    /**
     * 登录IC
     */
    void loginIC(ICLoginCallback icLoginCallback);

    /**
     * 获取推送令牌
     */
    void getPushToken(Context context);

    /**
     * 登出ic
     *
     * @param context
     */
    void logoutIC(Context context);

    /**
     * Same as logoutIC(Context) but takes an int delay.
     */
    void logoutIC(Context context, int delay);

    /**
     * Single sign-on logout variant; it needs an Activity, not a Context.
     */
    void logoutIC_SSO(Activity activity);

    /**
     * 注册设备
     */
    void registDevice();

    /**
     * Drops the connection without the logout the logoutIC methods perform.
     */
    void disConnection();

    /**
     * 获取成员列表数据
     *
     * @return
     */
    List<ChatMemberVo> queryChatMemberVoList(String chatId);

    /**
     * All chat rooms of one chat type, with no keyword filter.
     */
    ArrayList<ChatRoomVo> getChatListByType(int chatType);

    /**
     * Like and notLike take the same arguments and split results by whether the keyword matches.
     */
    ArrayList<ChatRoomVo> likeQueryByType(int chatType, String keyword);

    ArrayList<ChatRoomVo> notLikeQueryByType(int chatType, String keyword);

    ArrayList<ChatRoomVo> queryListByChatTypeLikeManager(int chatType, String keyword);

    /**
     * Looks a room up by creator id plus type, unlike getChatRoomVo, which uses chatId.
     */
    ChatRoomVo getCharRoomByCreateId(String createId, int chatType);

    ChatRoomVo getChatRoomVo(String chatId);

    /**
     * 清除通讯录聊天室气泡
     *
     * @param chatId
     */
    void clearChatRoomBadgeNum(String chatId);

    /**
     * A single count across all chats.
     */
    int queryTotalChatNoticeCount();

    /**
     * Overload that logs in with explicit credentials instead of only a callback.
     */
    void loginIC(final String username, final String password, Context context, ICLoginCallback callback);


    Intent getChatIntent(Context context);

    void dismissChatRoom(String chatId);

    void refreshMessageList();

    /**
     * 重置数据库
     */
    void resetAllTables();

    /**
     * 启动创建聊天界面
     *
     * @param context
     */
    void launchCreateChatIntent(Context context);

    /**
     * 启动业务界面
     *
     * @param context
     * @return
     */
    Intent getBusinessNoIntent(Context context);

    /**
     * 启动业务详情界面
     * @param context
     * @param businessNo
     */
    void launchBusinessNoDetail(Context context,String businessNo);

    /**
     * For-result variant; requestCode comes back in the caller's onActivityResult.
     */
    void launchBusinessNoDetailForResult(Activity context,String businessNo,int requestCode);

    /**
     * 打开群聊界面
     *
     * @param context
     * @param chatId  聊天ID
     */
    void openGroupChatActivity(Context context, String chatId);

    /**
     * 发送群消息
     *
     * @param chatId   群聊的id
     * @param txt      文字内容
     * @param type     扩展类型
     * @param jsonData json格式的扩展字段
     * @param activity 上下文
     */
    void sendExpandMsg(int chatId, String txt, String type, String jsonData, String fullJsonData,
                       Activity activity);

    /**
     * 发送单聊
     * @param userId
     * @param content
     * @param activity
     */
    void sendPrivateChat(String userId, String content,Activity activity);


    /**
     * 获取分享界面意图
     *
     * @param inActivity
     * @return
     */
    Intent getChatShareToActivityIntent(Context inActivity);

    /**
     * Links app-store messages into the chat list.
     */
    void updateChatRoomByAppMsgVo(AppMsgVo msgVo);

    /**
     * 刷新聊天列表
     */
    void refreshMessageList(boolean force);

    /**
     * Opens one conversation by id, while getChatIntent takes no id.
     */
    Intent getChatActivityIntent(Context context, String conversationId);

    /**
     *
     * @param chatId 主会话ID
     * @param content 显示文字内容
     * @param extra 扩展字段
     */
    void sendExpandAttach(String chatId, String content,String extra,String fullExtra,Activity activity);

    void notifiedToRefresh(Activity activity);

    Intent getChoiceFileActivityIntent(Context context);

    /**
     * Reports completion through the same callback type as loginIC.
     */
    void synSysMessage(ICLoginCallback callback);

    Intent getPlayVideoIntent(Context context);

    Intent getVideoIntent(Context context);
    /**
     * Reports connection state; disConnection and logoutIC change it.
     */
    boolean isConnected();

    /**
     * 获取通讯录主界面
     *
     * @param context
     * @return 如果为空，则表示出现异常
     */
    Intent getColleagueSearchActivity(Context context);

    /**
     * 根据文件的路径清除本地的文件及对应缓存
     * @param path
     */
    void clearImageFile(String path);

    /**
     * 根据图片路径打开图片
     *
     * @param context
     * @param bigImgUrls
     */
    void openBigImage(Context context, final ArrayList<BasePhotoBean> bigImgUrls);

    /**
     * currntItem selects which of bigImgUrls is shown first; the two-argument overload has no
     * index.
     */
    void openBigImage(Context context, final int currntItem, final ArrayList<BasePhotoBean> bigImgUrls);

    /**
     * Same arguments as openBigImage, for lists mixing video and images.
     */
    void launchVideoImageActivity(Context context, final int currntItem, final ArrayList<BasePhotoBean> bigImgUrls);
}
