/*
 * A process-wide singleton that implements IMessageController for the chat module. It builds
 * intents for the chat, video, photo, file and business-number screens, and passes chat-room and
 * member queries to ChatDBUtil and ChatMemberDBUtil. It also runs login, logout and system-message
 * sync over the message NetWork. Login and sync register an IMessageObserver on MessageSubject for
 * the matching response type and then send the request; the observer's receive callback does the
 * follow-up work and reports to an ICLoginCallback. Chat-list refreshes go out as local broadcasts
 * on the action from Constants, and the fields hold the session-expired dialog builder and the
 * pending observer.
 */
package com.velnevik.icolleague2.cmp.message.controller.impl;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;

import com.velnevik.bean.BasePhotoBean;
import com.velnevik.icolleague2.cmp.message.activity.BusinessNoActivity;
import com.velnevik.icolleague2.cmp.message.activity.BusinessNoDetailActivity;
import com.velnevik.icolleague2.cmp.message.activity.ChatActivity;
import com.velnevik.icolleague2.cmp.message.activity.ChatShareToActivity;
import com.velnevik.icolleague2.cmp.message.activity.CreateChatActivity;
import com.velnevik.icolleague2.cmp.message.activity.MessageChoseFileActivity;
import com.velnevik.icolleague2.base.ScanVideoImageActivity;
import com.velnevik.icolleague2.cmp.message.activity.ScanPhotoActivity;
import com.velnevik.icolleague2.cmp.message.activity.ScreenPalyAcitivity;
import com.velnevik.icolleague2.cmp.message.activity.SearchColleagueListActivity;
import com.velnevik.icolleague2.cmp.message.activity.VideoActivity;
import com.velnevik.icolleague2.cmp.message.notification.MessageNotificationManager;
import com.velnevik.icolleague2.cmp.message.service.IMessageObserver;
import com.velnevik.icolleague2.cmp.message.service.core.IColleagueClient;
import com.velnevik.icolleague2.cmp.message.service.core.MessageBizControl;
import com.velnevik.icolleague2.cmp.message.service.core.MessageSubject;
import com.velnevik.icolleague2.cmp.message.service.core.NetWork;
import com.velnevik.icolleague2.cmp.message.service.request.LoginRequestTool;
import com.velnevik.icolleague2.cmp.message.service.request.LogoutRequestTool;
import com.velnevik.icolleague2.cmp.message.service.request.SynSysMessageRequestTool;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceMessageSubject;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.BaseDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatFactory;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberDBUtil;
import com.velnevik.icolleague2.cmp.message.service.util.UUIDBuilder;
import com.velnevik.icolleague2.cmp.message.util.PushUtil;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.message.httpservice.util.MessageSendUtil;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.util.ICViewUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.JQEncrypt;
import com.velnevik.icolleague2.utils.MD5Util;
import com.velnevik.icolleague2.utils.cmp.ICLoginCallback;
import com.velnevik.icolleague2.utils.cmp.appstore.AppMsgVo;
import com.velnevik.icolleague2.utils.cmp.message.ChatMemberVo;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;
import com.velnevik.icolleague2.utils.cmp.message.IMessageController;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.EMMConfigItem;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.initdata.ServerConfig;
import com.velnevik.icolleague2.utils.log.LogUtil;
import com.velnevik.icolleague2.utils.net.GetSsoRequst;
import com.velnevik.icolleague2.utils.net.NetWorkObserver;
import com.velnevik.icolleague2.view.CustomDialog;
import com.velnevik.ui.pattern.LockCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ICMessageController implements IMessageController{
    /**
     * Created lazily by getInstance, which is static synchronized, so concurrent first calls share
     * a single instance.
     */
    private static ICMessageController instance;
    

	/**
	 * Created with the Activity passed to the first logoutIC_SSO call and set back to null when
	 * either dialog button runs to completion, so a later call starts from a fresh builder.
	 */
	private  CustomDialog.Builder customBuilder;
	/**
	 * Holds the observer most recently registered by loginIC or synSysMessage; each of those
	 * observers sets this field to null as the first step of receive, and a second call before a
	 * response replaces the field with the newer observer.
	 */
	private IMessageObserver mIMessageObserver;
    /**
     * Private so that getInstance is the only way to obtain the controller.
     */
    private ICMessageController(){
    	
    }
    
    public synchronized static ICMessageController getInstance() {
        if(instance == null){
            instance = new ICMessageController();
        }
        return instance;
    }

    /**
     *   清空和重建所有表
     * */
    @Override
    public void resetAllTables(){
        ChatDBUtil.getInstance().resetAllTables();
    }
    /**
     * Obtains the ChatDBUtil instance before calling ChatDBUtil.reset(), so the reset always runs
     * after an instance has been created.
     */
    private void clearDbInstance(){
        ChatDBUtil.getInstance();
        ChatDBUtil.reset();
    }
    /** 初始化chat db*/
    @Override
    public void initMessageDb(){
        // Resets first and only then calls getInstance, so the ChatDBUtil returned afterwards is
        // obtained after the reset; the login observer calls this once the new user id and token
        // are cached.
        clearDbInstance();
        ChatDBUtil.getInstance();
    }

    @Override
    public Intent getVideoIntent(Context context) {
        Intent intent = new Intent(context, VideoActivity.class);
        return intent;
    }


    @Override
    public Intent getPlayVideoIntent(Context context) {
        Intent intent = new Intent(context, ScreenPalyAcitivity.class);
        return intent;
    }

    @Override
    public void launchVideoImageActivity(Context context, int index, ArrayList<BasePhotoBean> photoUrlList) {
        // The position and photo list travel as the "index" and "urls" extras; context must be an
        // Activity because it is cast for overridePendingTransition, which applies a fade-in enter
        // animation and no exit animation (0).
        Intent intent = new Intent(context,ScanVideoImageActivity.class);
        intent.putExtra("index",index);
        intent.putExtra("urls",photoUrlList);
        context.startActivity(intent) ;
        ((Activity)context).overridePendingTransition(R.anim.abc_fade_in,0);
    }

    /**
     * 跳转到聊天分享从另一个应用接收到的内容
     */
    @Override
    public Intent getChatShareToActivityIntent(Context context) {
        Intent intent = new Intent(context, ChatShareToActivity.class);
        return intent;
    }

    @Override
    public Intent getChoiceFileActivityIntent(Context context) {
        Intent intent = new Intent(context, MessageChoseFileActivity.class);
        return intent;
    }

    @Override
    public Intent getChatActivityIntent(Context context, String chatId) {
        Intent intent = null;
        // Returns null when no room is stored for chatId or the stored room has an empty chat id,
        // so callers must check the result; for a stored room "c9" the intent carries
        // isChatRoomExist=true and chatId="c9".
        ChatRoomVo mChatRoomVo = ChatDBUtil.getInstance().queryChatRoomById(chatId);
        if (null != mChatRoomVo && !TextUtils.isEmpty(mChatRoomVo.getChatId())) {
            intent = new Intent(context,ChatActivity.class);
            intent.putExtra("isChatRoomExist", true);
            intent.putExtra("chatId", chatId);
        }
        return intent;
    }


	/** 打开聊天界面*/
	@Override
	public void openGroupChatActivity(Context context,String chatId){
		// Unlike getChatActivityIntent, no database lookup is done here: the room is always
		// flagged as existing and the activity is started directly.
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("isChatRoomExist", true);
		intent.putExtra("chatId", chatId);
		context.startActivity(intent);
	}
    /** 根据type获取Chatlist列表 */
    @Override
    public ArrayList<ChatRoomVo> getChatListByType(int chattype){
        return  ChatDBUtil.getInstance().queryListByChatType(chattype);
    }


	@Override
	public ArrayList<ChatRoomVo> queryListByChatTypeLikeManager(
			int chattype, String userId) {
		return ChatDBUtil.getInstance().queryListByChatTypeLikeManager(chattype, userId);
	}
   
    /** 根据type模糊匹配获取Chatlist列表 */
    @Override
    public ArrayList<ChatRoomVo> likeQueryByType(final int chattype,final String tip){
        return  ChatDBUtil.getInstance().likeQueryListByChatType(chattype, tip);
    }

    /** 根据type模糊匹配取反获取Chatlist列表 */
    @Override
    public ArrayList<ChatRoomVo> notLikeQueryByType(final int chattype,final String tip){
        return  ChatDBUtil.getInstance().notLikeQueryListByChatType(chattype,tip);
    }

    @Override
    public void updateChatRoomByAppMsgVo(AppMsgVo appMsgVo){
        // Converts the app message to ContentValues with 0 as the second builder argument, then
        // inserts or updates the matching room under the "APP_MESSAGE" tag.
        ContentValues cv = ChatFactory.getInstance().buildContentValuesByAppMsg(appMsgVo,0);
        ChatDBUtil.getInstance().addOrUpdateChatRoomByContentValues(cv,"APP_MESSAGE");
    }
    @Override
    public void dismissChatRoom(String chatRoomId){
       // Any exception from the delete is swallowed, so the caller gets no signal whether the room
       // was removed.
       try{
        ChatDBUtil.getInstance().deleteChatRoom(chatRoomId);
       }catch(Exception e){
    	   
       }
    }
	@Override
	public Intent getChatIntent(Context context) {
		Intent intent = new Intent(context,ChatActivity.class);
		return intent;
	}
	
	@Override
	public void launchCreateChatIntent(Context context) {
		Intent intent = new Intent(context,CreateChatActivity.class);
		context.startActivity(intent);
	}

	@Override
	public Intent getBusinessNoIntent(Context context) {
		Intent intent = new Intent(context,BusinessNoActivity.class);
		return intent;
	}

	/**
	 * 打开业务号详情
	 * @param context
	 * @param businessNo
	 */
	@Override
	public void launchBusinessNoDetail(Context context,String businessNo){
		// Starting the activity is left to BusinessNoDetailActivity's static launch helper; the
		// ForResult variant below passes requestCode so the result returns to the given Activity.
		BusinessNoDetailActivity.launch(context,businessNo);
	}

	@Override
	public void launchBusinessNoDetailForResult(Activity context,String businessNo, int requestCode){
		BusinessNoDetailActivity.launch(context,businessNo,requestCode);
	}

	@Override
	public Intent getColleagueSearchActivity(Context context) {
		Intent intent = new Intent(context,SearchColleagueListActivity.class);
		return intent;
	}

	@Override
	public ArrayList<ChatMemberVo> queryChatMemberVoList(String chatId){
		return ChatMemberDBUtil.getInstance().queryChatMemberVoList(chatId);
	}


    //以便于chat模块刷新最近聊天
    @Override
    public void notifiedToRefresh(Activity activity){
        // The action string comes from the application context, but the broadcast goes through the
        // LocalBroadcastManager of the given activity, and it carries no refreshTopItem extra.
        String action = Constants.getUpdateChatlistReceiverAction(ICContext.getInstance().getAndroidContext());
        Intent broadCastIntent = new Intent(action);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(broadCastIntent);
    }

    @Override
    public void refreshMessageList() {
         // Same broadcast as the flag variant, with refreshTopItem set to false.
         refreshMessageList(false);
    }

    @Override
    public void refreshMessageList(boolean refreshTopItem) {
        // Both the action and the LocalBroadcastManager come from the application context, so no
        // Activity is needed; any exception is printed and not rethrown.
        try {
            String action = Constants.getUpdateChatlistReceiverAction(ICContext.getInstance().getAndroidContext());
            Intent broadCastIntent = new Intent(action);
            broadCastIntent.putExtra("refreshTopItem", refreshTopItem);
            LocalBroadcastManager.getInstance(ICContext.getInstance().getAndroidContext()).sendBroadcast(broadCastIntent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void openBigImage(Context context,ArrayList<BasePhotoBean> pUrlList) {
        // Opens the photo viewer at position 0 of the list.
        ScanPhotoActivity.launchPhotoActivity(context,0,pUrlList);
    }

    @Override
    public void openBigImage(Context context,int position, ArrayList<BasePhotoBean> pUrlList){
        ScanPhotoActivity.launchPhotoActivity(context,position,pUrlList);
    }

    @Override
    public synchronized int queryTotalChatNoticeCount(){
        return ChatDBUtil.getInstance().queryTotalChatNoticeCount();
    }
    /**
     * session已过期弹出对话框，重新登录IC
     */
    @Override
    public void logoutIC_SSO(final Activity context) {

        // The builder is kept in a field so both button listeners can clear it after use.
        if(customBuilder == null){
			customBuilder = new CustomDialog.Builder(context);
		}
        customBuilder
                .setTitle(R.string.base_dialog_warnning)
                .setMessage(R.string.base_dialog_pwd_change_need_login)
                .setGravity(Gravity.CENTER)
                .setNegativeButton(R.string.base_label_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancelling only closes the dialog and drops the builder; session
                                // and caches are left untouched.
                                dialog.dismiss();
                                customBuilder = null;
                            }
                        })
                .setPositiveButton(R.string.base_label_sure,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 发送退出登录的指令并跳转到登录界面
                                try {
                                    // Order of steps: build the logout message, close the
                                    // app-store DB, unregister push, clear the badge, hand the
                                    // message to NetWork, clear token and identity caches, clear
                                    // the lock user, open the login screen, finish this activity,
                                    // and only then disconnect, so the logout message is queued
                                    // before disConnect runs.
                                    IcolleagueProtocol.Message message = LogoutRequestTool.buildRequestMessage();
                                    if (null != ICContext.getInstance().getAppStoreController()) {
                                        ICContext.getInstance().getAppStoreController().closeDB();
                                    }
                                    PushUtil.ungistDevice(context);
                                    ICViewUtil.setShortcutBadger(context, 0);
                                    NetWork.getInstance().sendMessage(message);
                                    CacheUtil.getInstance().clearToken();
                                    CacheUtil.getInstance().setUserId("");
                                    CacheUtil.getInstance().setDeptId("");
                                    CacheUtil.getInstance().setChineseName("");
                                    CacheUtil.getInstance().setNetWorkAvailable(false);
                                    // 清除锁屏用户
                                    LockCache.saveLockUserId("", context);
                                    Intent intent = new Intent();
                                    // The login screen is reached by an implicit action built from
                                    // the package name, for example "com.example" gives
                                    // "com.example.action.LOGIN_ACTION".
                                    intent.setAction(context.getPackageName() + ".action.LOGIN_ACTION"); // 跳转到登录界面
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // CLEAR_TOP表示清楚当前栈上面的所有activity且单例模式中的onNewIntent改为重新初始化
                                    // Together with CLEAR_TOP this brings an existing login
                                    // activity to the top and removes the activities above it.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    context.startActivity(intent);
                                    context.finish();
                                    dialog.dismiss();
                                    NetWork.getInstance().disConnect();// 关掉服务
                                    customBuilder = null;
                                } catch (Exception e) {
                                    // An exception part-way through skips the remaining steps,
                                    // including dismissing the dialog and resetting customBuilder.
                                    e.printStackTrace();
                                }
                            }
                        }).create().show();
    }

	@Override
	public void logoutIC(Context context, int scene) {
		// Session-timeout logout that also sends the user to the login screen with
		// sessionTimeOut=true and type=scene; unlike the one-argument logoutIC it keeps the cached
		// user id and does not clear MessageSubject observers or reset the chat database.
		try {
			PushUtil.ungistDevice(context);
			ICViewUtil.setShortcutBadger(context, 0);
			/** 清空所有email 账户 */
			if (null != ICContext.getInstance().getmICEmailController()) {
				ICContext.getInstance().getmICEmailController().clearAllEmailAccount(context);
			}
			if (null != ICContext.getInstance().getAppStoreController()) {
				ICContext.getInstance().getAppStoreController().closeDB();
			}

			IcolleagueProtocol.Message message = LogoutRequestTool.buildRequestMessage();
			NetWork.getInstance().sendMessage(message);
			// The disconnect follows sendMessage, so the logout request is handed to NetWork
			// before the connection is closed.
			this.disConnection();// 退出应用
			// The send queue is cleared after disconnecting so that messages still pending there
			// are dropped.
			IColleagueClient.getInstance().clearQueueMessage();// 清空发送队列
			// The lock-screen password is reset unless the unclearable app data
			// "ic_pin_is_un_clear" is exactly "1"; null or any other value, such as "0", resets it
			// for the current user id.
			if (null == CacheUtil.getInstance().getAppDataUnClear(
					"ic_pin_is_un_clear")
					|| !CacheUtil.getInstance().getAppDataUnClear(
							"ic_pin_is_un_clear")
							.equals("1")) {
				// 清除锁屏密码缓存
				LockCache.resetPassWord(context, CacheUtil.getInstance().getUserId());
			}
			LockCache.saveLockLauncher(context,false);
			CacheUtil.getInstance().clearToken();
			ServerConfig.getInstance().setUserPassword("");
			CacheUtil.getInstance().setDeptId("");
			CacheUtil.getInstance().setNetWorkAvailable(false);
			ConfigUtil.getInst().exit();
			Intent intent = new Intent();
			intent.putExtra("sessionTimeOut", true);// 标识是否session过期
			intent.putExtra("type", scene);
			intent.setAction(context.getPackageName() + ".action.LOGIN_ACTION"); // 跳转到登录界面
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // CLEAR_TOP表示清楚当前栈上面的所有activity且单例模式中的onNewIntent改为重新初始化
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// context is cast to Activity for finish(); a non-Activity context starts the login
			// screen and then throws, and the empty catch swallows that exception.
			context.startActivity(intent);
			((Activity) context).finish();
		} catch (Exception e) {
		}
	}

    /*
    *退出IColleague
	*/
	@Override
	public void logoutIC(Context context) {
		// Full logout without navigation: besides the steps shared with the scene variant, it
		// clears MessageSubject observers, the user id, password and Chinese name, and resets the
		// chat database instance; it does not touch the badge or call ConfigUtil.exit().
		try {
			PushUtil.ungistDevice(context);
			/** 清空所有email 账户 */
			if (null != ICContext.getInstance().getmICEmailController()) {
				ICContext.getInstance().getmICEmailController().clearAllEmailAccount(context);
			}
			if (null != ICContext.getInstance().getAppStoreController()) {
				ICContext.getInstance().getAppStoreController().closeDB();
			}
			// Observers are cleared before the logout request is sent.
			MessageSubject.getInstance().clearAllObserver();
			IcolleagueProtocol.Message message = LogoutRequestTool.buildRequestMessage();
			NetWork.getInstance().sendMessage(message);
			this.disConnection();// 退出应用
			IColleagueClient.getInstance().clearQueueMessage();// 清空发送队列
			ServerConfig.getInstance().setUserPassword("");
			String pinUnClear = CacheUtil.getInstance().getAppDataUnClear(
					"ic_pin_is_un_clear");
			// Same pin rule as the scene variant; it must run before setUserId("") below because
			// resetPassWord is given the cached user id.
			if (null == pinUnClear || !pinUnClear.equals("1")) {
				// 清除锁屏密码缓存
				LockCache.resetPassWord(context, CacheUtil.getInstance().getUserId());
			}
			LockCache.saveLockLauncher(context, false);
			CacheUtil.getInstance().setUserId("");
			CacheUtil.getInstance().setDeptId("");
			CacheUtil.getInstance().setPwd("");
			CacheUtil.getInstance().setChineseName("");
			CacheUtil.getInstance().clearToken();
			CacheUtil.getInstance().setNetWorkAvailable(false);

			// 重置聊天数据库实例
			clearDbInstance();
		} catch (Exception e) {
		}
	}

    @Override
    public ChatRoomVo getCharRoomByCreateId(String idNum,int chatType) {
        // Looks up a room by creator id together with a chat type; getChatRoomVo below uses the
        // overload that takes only the id.
        return ChatDBUtil.getInstance().queryChatRoomByCreaterId(idNum,chatType);
    }

    
    /**
	 * 清除聊天室未读消息数
	 * @param chatId
	 */
	@Override
	public void clearChatRoomBadgeNum(String chatId){
		// Delegates through MessageBizControl's service chain to the chat-room local service,
		// which performs the badge reset.
		MessageBizControl.getInstance().getUiControlBizServiceContext().getChatRoomControlBizService().getChatRoomControlLocalService().clearChatRoomBadgeNum(chatId);
	}

	@Override
	public ChatRoomVo getChatRoomVo(String username) {
		ChatRoomVo chatRoomVo = ChatDBUtil.getInstance().queryChatRoomByCreaterId(username);
		return chatRoomVo;
	}

	/**
	 * 发起私聊
	 * @param username
	 * @param chinesename
	 */

	@Override
	public void sendPrivateChat(final String username,final String chinesename,final Activity context){
		// Both username and chinesename must be non-empty, otherwise only a "person not exist"
		// toast is shown; the room found by creator id is dereferenced without a null check.
		if(!(TextUtils.isEmpty(username) || TextUtils.isEmpty(chinesename)) ){
			ChatRoomVo chatRoomVo =ChatDBUtil.getInstance().queryChatRoomByCreaterId(username);
			Intent chatActivityIntent = new Intent(context, ChatActivity.class);
			// An existing room is reopened by its chat id; otherwise the contact id and name are
			// passed so ChatActivity is started for a room that does not exist yet.
			if(!TextUtils.isEmpty(chatRoomVo.getChatId())){
				chatActivityIntent.putExtra("isChatRoomExist", true);
				chatActivityIntent.putExtra("chatId",chatRoomVo.getChatId());
			}else {
				chatActivityIntent.putExtra("contactId", username);// 对方id
				chatActivityIntent.putExtra("contactName", chinesename);
			}
			context.startActivity(chatActivityIntent);
		}else{
			DialogUtil.showToast(context, context.getString(R.string.base_toast_person_not_exist));
		}
	}

	/**
	 * 发送自定义消息
	 */
	@Override
	public void sendExpandMsg(int type, String chatId, String title, String content, String remind, Activity activity){
		// An empty chatId shows a toast and closes the calling activity unless it is already
		// finishing; otherwise MessageSendUtil sends the message.
		if(TextUtils.isEmpty(chatId)){
			DialogUtil.showToast(activity, activity.getString(R.string.base_toast_person_not_exist));
			if(!activity.isFinishing()) activity.finish();

		}else {
			MessageSendUtil.getInstance().sendExpandMessage(type,chatId,title,activity,content,remind);
		}
	}


	/**
	 * 发送自定义扩展附件接口
	 *
	 * @param content      要发送的内容
	 */
	@Override
	public void sendExpandAttach(final String chatId,
	                             final String content, String showInRemind, String ext, final Activity activity) {
		// Unlike sendExpandMsg, an empty chatId only shows the toast and leaves the activity open.
		if(TextUtils.isEmpty(chatId)){
			DialogUtil.showToast(activity, activity.getString(R.string.base_toast_person_not_exist));
		}else {
			// Each attachment send gets a new random UUID as its message id.
			String messageId = UUIDBuilder.getInstance().getRandomUUID();
			MessageSendUtil.getInstance().sendExpandAttach(activity, chatId, messageId, content, showInRemind, ext);
		}

	}

    @Override
    public void loginIC(ICLoginCallback callback) {
        // Re-login with the user name and password stored in CacheUtil, using the application
        // context.
        String userName = CacheUtil.getInstance().getUserName();
        String pwd = CacheUtil.getInstance().getPwd();

        LogUtil.getInstance().infoLog("ICMessageController loginIC : old");
        loginIC(userName,pwd,ICContext.getInstance().getAndroidContext(),callback);
    }



	@Override
	public void loginIC(final String userName, final String pwd, final Context context, final ICLoginCallback callback) {
		// If either credential is empty nothing happens at all: no request is sent and the
		// callback is never called.
		if(!(TextUtils.isEmpty(userName) || TextUtils.isEmpty(pwd))){
            // The cached watermark image is removed before a new login; the boolean result of
            // delete is ignored.
            File file = new File(ICContext.getInstance().getAndroidContext().getFilesDir().getAbsolutePath(), "watermark_pic2.png");
            file.delete();
    		// Observers on the message, resource and network subjects are all cleared, so after
    		// this call the login observer is the only one registered on MessageSubject until
    		// others add themselves.
    		MessageSubject.getInstance().clearAllObserver();
    		ResourceMessageSubject.getInstance().clearAllObserver();
    		NetWorkObserver.getInstance().clearAllObserver();

    		mIMessageObserver = new IMessageObserver() {
    			@Override
    			public void receive(IcolleagueProtocol.Message message) {
    				// The field is cleared on the first delivery; the observer object itself stays
    				// registered on MessageSubject.
    				mIMessageObserver = null;
    				IcolleagueProtocol.Response response = message.getResponse();
    				// Type number 6 is handled as the login response (the comment labels it so);
    				// other types fall to default and are ignored.
    				switch (message.getType().getNumber()) {
    				case 6: // 登录响应
    					if (response.getResultFlag()) {
    						MessageNotificationManager.getInstance().init(context);
    						IcolleagueProtocol.LoginResponse loginResponse = response.getLogin();
    						LogUtil.getInstance().infoLog("ICMessageController : iclogin response = " + response.getResultFlag());
    						if (loginResponse != null) {
    							String token = loginResponse.getToken();
    							String userid = loginResponse.getUserId();
    							// Saves a value derived from the credentials: userName "u" with
    							// userid "42" gives JQEncrypt.encrypt("u42"), then its MD5 digest.
    							CacheUtil.getInstance().saveDataBaseUnClear(MD5Util.MD5(JQEncrypt.encrypt(userName + userid)));
    							CacheUtil.getInstance().setUserName(userName);
    							// The password is cached only when ServerConfig allows saving it.
    							if(ServerConfig.getInstance().isSavePwd()){
    								CacheUtil.getInstance().setPwd(pwd);
    							}
    							CacheUtil.getInstance().setChineseName("");
    							CacheUtil.getInstance().setUserId(userid);
    							CacheUtil.getInstance().setToken(token);
    							/**登陆后注册推送 */
    							PushUtil.getPushToken(context);
    							// The database resets and re-inits run after the new user id and
    							// token are cached.
    							BaseDBUtil.reset();
    							if (!TextUtils.isEmpty(userName) && ( null != ICContext.getInstance().getAppStoreController())) {
    								ICContext.getInstance().getAppStoreController().initDatabase();
    							}
    							if ( null != ICContext.getInstance().getWCController()) {
    								ICContext.getInstance().getWCController().resetDBUtil();
    								ICContext.getInstance().getWCController().initDBUtil();
    							}
    							ICMessageController.this.initMessageDb();
    						// A system-message sync request is sent right after a successful
    						// login.
    						IcolleagueProtocol.Message synSysMessageRequest = SynSysMessageRequestTool.bulidSynSysMessageRequest();
    						NetWork.getInstance().sendMessage(synSysMessageRequest);

    						//获取用户账户信息
    							if (null != ICContext.getInstance().getMineController()) {
    								ICContext.getInstance().getMineController().getUserInfo();
    							}

    							// 如果emm没开启 就获取sso单点登陆接口
    							EMMConfigItem emmConfig = InitConfig.getInstance().emmConfig;
    							// When an EMM config exists and open is not "0", the app-store
    							// list is requested only if its local data is empty; with no
    							// config, or open equal to "0", the session id is cached, an SSO
    							// request is sent and the app-store display is initialised.
    							if (emmConfig != null && !"0".equals(emmConfig.open)) {

    								if(null != ICContext.getInstance().getEMMICAppStoreController() && ICContext.getInstance().getEMMICAppStoreController().isAppstoreListLocalDataEmpty(context)){
    									ICContext.getInstance().getEMMICAppStoreController().requestAppstoreList(context);
    								}
    							} else {
    								CacheUtil.getInstance().setSession(loginResponse.getSessionId());
    								// This uses the NetWork class from utils.net, which is a
    								// different class from the message NetWork imported above.
    								com.velnevik.icolleague2.utils.net.NetWork.getInstance().sendSSORequest(new GetSsoRequst(userName, pwd), null);
    								if(null != ICContext.getInstance().getAppStoreController()){
    									ICContext.getInstance().getAppStoreController().initAppStoreDisplay();
    								}
    							}
    							// The break sits inside the loginResponse null check, so a
    							// successful flag with a null loginResponse falls through to the
    							// failure branch below.
    							if (null != callback) {
    								callback.loginSuccess();
    							}
    							break;
    						}
    					}
    					// 登录失败或没有登录信息
    					String errorMsg = null;
						// The server's error description is used when present; otherwise the
						// localized unknown-error string is passed to loginFail.
						if (response.hasErrorDescription())
							errorMsg = response.getErrorDescription();
						else
							errorMsg = context.getString(R.string.base_toast_unknow_error);
						LogUtil.getInstance().infoLog("ICMessageController : iclogin errorMsg = " + errorMsg);
						if (null != callback) {
							callback.loginFail(errorMsg);
						}
    					break;
    				default:
    					break;
    				}
    			}
    		};
    		LogUtil.getInstance().infoLog("Message : iclogin icTokenEncrypt = " + JQEncrypt.encrypt(CacheUtil.getInstance().getToken()));
    		// The observer is registered for Login_Response before the request is sent, so the
    		// response is already observed when it arrives.
    		MessageSubject.getInstance().addObserver(mIMessageObserver,IcolleagueProtocol.MSG.Login_Response);
    		IcolleagueProtocol.Message message = LoginRequestTool.buildLoginRequestMessage(userName, pwd);
    		NetWork.getInstance().sendMessage(message);
        }
	}

    /**
     * 同步系统消息，结果通过callback返回
     * @param callback
     */
	@Override
	public void synSysMessage(final ICLoginCallback callback) {
		// Only runs when CacheUtil reports a logged-in session; otherwise no request is sent and
		// the callback is never called.
		if(CacheUtil.getInstance().isLogin()){

	    	mIMessageObserver = new IMessageObserver() {
	    		@Override
	    		public void receive(IcolleagueProtocol.Message message) {
	    			mIMessageObserver = null;
	    			IcolleagueProtocol.Response response = message.getResponse();
	    			switch (message.getType().getNumber()) {
	    			// Type number 24 is the sync response; success calls loginSuccess, and failure
	    			// calls loginFail with an empty message.
	    			case 24: // 同步系统消息响应
	    				if (null != callback) {
	    					if (response.getResultFlag()) {

	    					callback.loginSuccess();
	    					}else {

	    						callback.loginFail("");
	    					}
	    				}
	    				break;
	    			default:
	    				break;
	    			}
	    		}
	    	};

	    	// As in loginIC, the observer is registered before the request is sent.
	    	MessageSubject.getInstance().addObserver(mIMessageObserver,IcolleagueProtocol.MSG.SynSysMessage_Response);
	        IcolleagueProtocol.Message synSysMessageRequest = SynSysMessageRequestTool.bulidSynSysMessageRequest();
	        NetWork.getInstance().sendMessage(synSysMessageRequest);
		}
	}

	/**
	 * 开启服务
	 */
	@Override
	public void startMessageManagerServic(Context context){
		MessageBizControl.getInstance().getUiControlBizServiceContext().getMessageManagerService().startMessageManagerService(context);
	}

	@Override
	public boolean isConnected() {
		// Reports the state of the message NetWork only.
		return NetWork.getInstance().isConnected();
	}

	@Override
	public void disConnection() {
		NetWork.getInstance().disConnect();
	}

	@Override
	public void registDevice(){
		PushUtil.registDevice();
	}

	@Override
	public void getPushToken(Context context){
		PushUtil.getPushToken(context);
	}

	@Override
	public void clearImageFile(String json) {
		try {
			// Expects JSON with string fields "id" and "type"; a missing key or malformed JSON
			// throws, and the empty catch below swallows it.
			JSONObject object = new JSONObject(json);
			String id = object.getString("id");
			String type = object.getString("type");

			String headUrl;
			switch (type){
                // Type "1" is a contact: besides the contact's own head image, the head images of
                // every chat listing that member are evicted, each in its plain and "&type=org"
                // forms, from memory and disk.
                case "1":
                    headUrl = ConfigUtil.getInst().getDownloadContactHeadUrl(id);
                    List<String>chatList = ChatDBUtil.getInstance().queryChatIdByMemberId(id);
                    if(chatList != null){
                        for (int i = 0; i < chatList.size(); i++) {
                            String single_url = ConfigUtil.getInst().getDownloadChatHeadUrl(chatList.get(i));
                            DiskCacheUtils.removeFromCache(single_url, ImageLoader.getInstance().getDiskCache());
                            MemoryCacheUtils.removeFromCache(single_url, ImageLoader.getInstance().getMemoryCache());
                            DiskCacheUtils.removeFromCache(single_url + "&type=org", ImageLoader.getInstance().getDiskCache());
                            MemoryCacheUtils.removeFromCache(single_url + "&type=org", ImageLoader.getInstance().getMemoryCache());
                        }
                    }
                    break;
                case "2":
                    // Type "2" and any type not listed use the chat head URL; "6" uses the
                    // public-number head URL.
                    headUrl = ConfigUtil.getInst().getDownloadChatHeadUrl(id);
                    break;
                case "6":
                    headUrl = ConfigUtil.getInst().getDownloadPublicNumHeadUrl(id);
                    break;
                default:
                    headUrl = ConfigUtil.getInst().getDownloadChatHeadUrl(id);
                    break;
			}
			//清内存中的
			MemoryCacheUtils.removeFromCache(headUrl, ImageLoader.getInstance().getMemoryCache());
			// The head URL and its "&type=org" variant are evicted from both the memory cache and
			// the disk cache.
			DiskCacheUtils.removeFromCache(headUrl, ImageLoader.getInstance().getDiskCache());
			DiskCacheUtils.removeFromCache(headUrl + "&type=org", ImageLoader.getInstance().getDiskCache());
			MemoryCacheUtils.removeFromCache(headUrl + "&type=org", ImageLoader.getInstance().getMemoryCache());

			//修正用户名修改头像时要将自己的其他界面头像刷新
			CacheUtil.getInstance().saveAppData("ic_user_header_image_change",
					TextUtils.equals(CacheUtil.getInstance().getUserId(), id)+"");
			// The flag saved just above is "true" only when id equals the cached user id (for
			// example both "42"); the chat list is then refreshed through the controller held by
			// ICContext.
			if (null != ICContext.getInstance().getMessageController()) {
				ICContext.getInstance().getMessageController().refreshMessageList();
        	}
		}catch (Exception e){

        }
	}
}
