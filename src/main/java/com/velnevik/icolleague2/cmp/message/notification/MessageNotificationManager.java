/*
 * Turns incoming message indications into Android status-bar notifications. init stores the
 * context, registers this singleton with MessageSubject for Message_Indication, and reads the menu
 * configuration to set two static flags. Those flags later decide which screens go into each
 * notification's back stack. receive filters by push settings and app state, then posts the
 * protocol message to handler, whose callback picks a show method from the record type. Chat
 * messages are collected per chat in notifyMessageMap and summed up in one notification, each
 * third-party message gets a fresh id from notifyId, and clearNotification empties the map and
 * cancels all notifications.
 */
package com.velnevik.icolleague2.cmp.message.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.velnevik.icolleague2.cmp.message.activity.ChatActivity;
import com.velnevik.icolleague2.cmp.message.activity.MessageMainActivity;
import com.velnevik.icolleague2.cmp.message.service.IMessageObserver;
import com.velnevik.icolleague2.cmp.message.service.bean.MessageIndicationBean;
import com.velnevik.icolleague2.cmp.message.service.bean.MessageType;
import com.velnevik.icolleague2.cmp.message.service.bean.ThirdPartyMessageBean;
import com.velnevik.icolleague2.cmp.message.service.core.MessageSubject;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatEntityType;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageFactory;
import com.velnevik.icolleague2.cmp.message.service.util.MessageUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.ActivityManagerUtil;
import com.velnevik.icolleague2.utils.BaseUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.HtmlUtil;
import com.velnevik.icolleague2.utils.RomUtils;
import com.velnevik.icolleague2.utils.cmp.appstore.AppMsgVo;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;
import com.velnevik.icolleague2.utils.cmp.message.MimeType;
import com.velnevik.icolleague2.utils.cmp.workingcircle.WCNoticeMsgVo;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.initdata.MenuItemNav;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Instances come only from getInstance, because the constructor is private, so the map, flags and
 * counter below act as process-wide state.
 */
public class MessageNotificationManager implements IMessageObserver {
    /**
     * Set by init and null until then. While it is null, receive returns at once and
     * clearNotification skips the cancel step.
     */
    private Context context;

    /**
     * Maps chat id to (message id -> message) for chat notifications shown since the last clear. A
     * message id seen twice in one chat is counted once. The number of chat keys picks between the
     * single-chat and multi-chat summary text in showNotification(MessageUiVo).
     */
    public static HashMap<String, HashMap<String, MessageUiVo>> notifyMessageMap = new HashMap<>();
    private static MessageNotificationManager instance;
    /**
     * Counter for third-party notifications. It is pre-incremented before each use, so the first
     * gets id 2, the next 3, and so on. Distinct ids and PendingIntent request codes keep these
     * notifications from replacing one another. The chat path declares its own local id instead.
     */
    private int notifyId = 1;

    /**
     * Both flags start true, which keeps the extra chat or working-circle main screen out of the
     * back stack until init finds the menu lacks the matching entry.
     */
    private static boolean mainExistChat = true;
    private static boolean mainExistWC = true;

    private MessageNotificationManager() {
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized MessageNotificationManager getInstance() {
        if (instance == null) {
            instance = new MessageNotificationManager();
        }
        return instance;
    }

    /**
     * Must be called before messages arrive, since every show method builds intents and
     * notifications from the stored context.
     */
    public void init(Context context) {
        this.context = context;
        registerMessageObserver();

        //chat_icolleague2  workingcircle_icolleague2
        try {
            // If the menu config is not loaded yet, the XML is parsed once and the list is read
            // again. If it is still null, both flags keep their earlier values.
            List<MenuItemNav> menuItemNavs = InitConfig.getInstance().modelValue;
            if (menuItemNavs == null || menuItemNavs.size() == 0){
                ParseXmlFile parseXmlFile=new ParseXmlFile();
                parseXmlFile.parseXml(context);
                menuItemNavs = InitConfig.getInstance().modelValue;
            }
            // Both flags are reset to false before the scan so that only ids present in the menu
            // turn them back on. For example, a menu with chat_icolleague2 but no
            // workingcircle_icolleague2 leaves mainExistChat true and mainExistWC false, so
            // working-circle notifications then push the WC main screen.
            if (menuItemNavs != null) {
                mainExistChat = false;
                mainExistWC = false;
                for (MenuItemNav menuItemNav : menuItemNavs) {
                    if (TextUtils.equals(menuItemNav.id, "chat_icolleague2")) {
                        mainExistChat = true;
                    }
                    if (TextUtils.equals(menuItemNav.id, "workingcircle_icolleague2")) {
                        mainExistWC = true;
                    }
                }
            }
        } catch (Exception e) {
            // A failure while loading or scanning the config is only printed. The flags then keep
            // their defaults, or stay partly updated if the failure came mid-scan.
            e.printStackTrace();
        }
    }

    /**
     * cancelAll removes every notification this app has posted, not just chat ones. Clearing the
     * map means the next chat notification counts from one message again.
     */
    public void clearNotification() {
        notifyMessageMap.clear();

        if (context != null) {
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        }
    }

    @Override
    public void receive(IcolleagueProtocol.Message message) {
        // Before init there is no context to build notifications with, so the message is dropped.
        if (context == null) {
            return;
        }

        //华为
        if (TextUtils.equals(CacheUtil.getInstance().getAppData("ic_push_open"), "1")) {
            // When the cached ic_push_open value is "1" and RomUtils reports one of the two
            // checked ROMs, no local notification is built here.
            if (RomUtils.checkIsHuaweiRom() || RomUtils.checkIsMiuiRom()) {
                return;
            }
        }

        // Both background checks post to handler instead of building the notification inline. The
        // return here stops the same message being posted twice when ConfigUtil.isBackground is
        // also true. When neither check holds, the app is in the foreground and the message gets
        // no notification.
        if (ActivityManagerUtil.isRunningBackground(context)) {
            Message msg = new Message();
            msg.obj = message;
            handler.sendMessage(msg);
            return;
        }

        //只要有一个页面正常显示, 那么都不现实推送
        if (ConfigUtil.isBackground) {
            Message msg = new Message();
            msg.obj = message;
            handler.sendMessage(msg);
        }

    }

    /**
     * Created without an explicit Looper, so it binds to the Looper of the thread that first
     * constructs this singleton. That thread then runs every show method. Returning true marks
     * each posted message as handled.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            IcolleagueProtocol.Message message = (IcolleagueProtocol.Message) msg.obj;
            // Only type number 1000 is handled; every other message type falls to default and is
            // dropped.
            switch (message.getType().getNumber()) {
                case 1000:// 消息收到响应包
                    // Only the first record of the indication is examined, so further records in
                    // the same message never produce a notification.
                    List<IcolleagueProtocol.MessageRecord> messageRecordList = message
                            .getIndication().getMsg().getMessageRecordList();
                    if (messageRecordList != null && messageRecordList.size() > 0) {
                        IcolleagueProtocol.MessageRecord messageRecord = messageRecordList.get(0);
                        messageRecord.getType().getNumber();
                        switch (messageRecord.getType().getNumber()) {
                            case 1:
                            case 2:
                            case 300:
                            case 301:
                                // Only records whose indication ring equals alert are notified;
                                // silent indications pass through without one.
                                if (message.hasIndication() && message.getIndication().getRing().getNumber() == IcolleagueProtocol.Ring.alert.getNumber()) { // 是否响铃并提示
                                    MessageUiVo messageUiVo = MessageFactory
                                            .getInstance().buildMessageUiVo(messageRecord);

                                    // A chat room whose isUnDisturb is true suppresses the
                                    // notification. The break leaves the record-type switch,
                                    // skipping the sender and type checks.
                                    ChatRoomVo chatRoomVo = ChatDBUtil.getInstance().queryChatRoomById(messageUiVo.getChatId());
                                    if (chatRoomVo != null && chatRoomVo.isUnDisturb()) {
                                        break;
                                    }

                                    String userId = CacheUtil.getInstance().getUserId();
                                    MessageType messageType = messageUiVo.getMessageType();
                                    if (messageUiVo != null) {
                                        String contactId = messageUiVo.getSenderId();
                                        if (!TextUtils.isEmpty(contactId)) {
                                            // A message from the current user, or one whose type
                                            // is not INFO or NOTIFY, is not shown. The sender id
                                            // must also be non-empty.
                                            if (!userId.equals(contactId) && (messageType.equals(MessageType.INFO) || messageType.equals(MessageType.NOTIFY))) {
                                                showNotification(messageUiVo);
                                            }
                                        }
                                    }
                                }
                                break;
                            case 200:
                                // Type 200 records skip the room, sender and message-type checks
                                // and are shown whenever the alert ring is set.
                                if (message.hasIndication() && message.getIndication().getRing().getNumber() == IcolleagueProtocol.Ring.alert.getNumber()) { //是否响铃并提示
                                    MessageUiVo messageUiVo = MessageFactory
                                            .getInstance().buildMessageUiVo(messageRecord);
                                    showNotification(messageUiVo);
                                }
                                break;
                            case 399: {
                                //第三方消息
                                ThirdPartyMessageBean thirdPartyMessageBean = ThirdPartyMessageBean.analysisJsonContent(messageRecord.getContent());
                                // A record whose content does not yield a bean is dropped.
                                // Otherwise the bean's type field picks the renderer and its data
                                // field is that renderer's JSON payload.
                                if (thirdPartyMessageBean != null) {
                                    String data = thirdPartyMessageBean.data;
                                    String type = thirdPartyMessageBean.type;

                                    // The record is skipped when the type field is empty. Type
                                    // strings that match no case are ignored without a
                                    // notification.
                                    if (TextUtils.isEmpty(type)) {
                                        break;
                                    }

                                    switch (type) {
                                        case "APP_MESSAGE":
                                            AppMsgVo appMsg = new Gson().fromJson(thirdPartyMessageBean.data, AppMsgVo.class);
                                            // Each case takes a new id before showing. For
                                            // example, the third third-party message since start
                                            // gets notifyId 4, since the counter starts at 1.
                                            showNotification(appMsg, ++notifyId);
                                            break;
                                        case "wc":
                                            WCNoticeMsgVo wcNoticeMsgvo = new Gson().fromJson(data, WCNoticeMsgVo.class);
                                            showNotification(wcNoticeMsgvo, ++notifyId);
                                            break;
                                        case "FRIEND_NOTIFY":
                                            // Friend, biz and email payloads are passed on as raw
                                            // JSON strings; each of those methods parses them
                                            // itself.
                                            showFriendNotification(data, ++notifyId);
                                            break;
                                        case "BIZ_NOTIFY":
                                            showBizNotification(data, ++notifyId);
                                            break;
                                        case "EXCHANGE_EMAIL":
                                            showEmailNotification(data, ++notifyId);
                                            break;
                                    }
                                }
                            }
                            break;
                        }
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    private void registerMessageObserver() {
        MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.Message_Indication);
    }

    private void removeMessageObserver() {
        MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.Message_Indication);
    }

    /**
     * Builds one summary notification for chat messages. It records the message in
     * notifyMessageMap, reduces the content to a short preview, builds a ticker line, then titles
     * the notification with either the single chat's title and count or the overall chat and
     * message counts.
     */
    public void showNotification(MessageUiVo messageVo) {
        // Local id 0 serves as both notification id and PendingIntent request code, so each chat
        // notification replaces the one before it. With FLAG_CANCEL_CURRENT, the older tap target
        // is cancelled too.
        int notifyId = 0;
        String chatId = messageVo.getChatId();
        String chatContent = null;
        Intent intent2 = null;
        // System-chat content is JSON parsed into MessageIndicationBean, and only its disp text is
        // shown. Such notifications get no chat screen in the back stack.
        if (messageVo.getChatType().getVlaue() == ChatEntityType.SYS.getValue()) {
            MessageIndicationBean messageIndicationBean = new Gson().fromJson(messageVo.getContent(), MessageIndicationBean.class);
            chatContent = messageIndicationBean.getDisp();
        } else {
            chatContent = messageVo.getContent();
            // Without a chat id there is no ChatActivity target, so a tap ends at the main screen
            // or the message main screen.
            if (!TextUtils.isEmpty(chatId)) {
                intent2 = new Intent(context, ChatActivity.class);
                intent2.putExtra("chatId", chatId);
                intent2.putExtra("isChatRoomExist", true);
                intent2.putExtra("uncheckRepeat", true);
            }
        }

        chatContent = BaseUtil.getFormatUserToName(chatContent);
        ChatType chatType = messageVo.getChatType();
        String title = messageVo.getTitle();
        // The app name is the fallback title here and the summary title when several chats are
        // pending.
        String itemTitle = ICContext.getInstance().getAndroidContext().getResources().getString(R.string.app_name);

        MimeType mimeType = messageVo.getMimeType();
        String contactName = messageVo.getSenderName();

        // The message is registered before the counts are taken below, so the counts include it. A
        // repeated message id overwrites its entry and does not raise the count.
        HashMap<String, MessageUiVo> messagePushList = null;
        if (notifyMessageMap.containsKey(chatId)) {
            messagePushList = notifyMessageMap.get(chatId);
        } else {
            messagePushList = new HashMap<String, MessageUiVo>();
            notifyMessageMap.put(chatId, messagePushList);
        }
        messagePushList.put(messageVo.getMessageId(), messageVo);
        // Non-text MIME types show a bracketed label instead of their content. For example, an
        // image becomes "[" plus the image label plus "]".
        if (mimeType.equals(MimeType.APPLICATION)) {
            chatContent = "[" + context.getString(R.string.base_label_file) + "]";
        } else if (mimeType.equals(MimeType.AUDIO)) {
            chatContent = "[" + context.getString(R.string.base_label_audio) + "]";
        } else if (mimeType.equals(MimeType.IMAGE)) {
            chatContent = "[" + context.getString(R.string.base_label_image) + "]";
        } else if (mimeType.equals(MimeType.VIDEO)) {
            chatContent = "[" + context.getString(R.string.base_label_vedio) + "]";
        } else if (mimeType == MimeType.LOCATION) {
            chatContent = "[" + context.getString(R.string.base_label_location) + "]";
        } else if (mimeType == MimeType.EXPANDTEXT) {
            // EXPANDTEXT content is JSON whose type field picks the preview; types not listed keep
            // the raw content.
            String fromJson = MessageUtil.getStringFromJson(chatContent, "type");
            switch (fromJson) {
                case "news":
                    // For news, the data object is pulled out first, and then summary is read from
                    // it through getStringFromJsonArray.
                    chatContent = MessageUtil.getStringFromJson(chatContent, "data");
                    chatContent = MessageUtil.getStringFromJsonArray(chatContent, "summary");
                    break;
                case "xiaoyu":
                    chatContent = "[" + context.getString(R.string.base_label_meeting) + "]";
                    break;
                case "card":
                    chatContent = context.getString(R.string.base_label_share_card);
                    break;
                case "wcShare":
                    chatContent = MessageUtil.getStringFromJson(chatContent, "data");
                    chatContent = "[" + context.getString(R.string.base_label_share) + "]" + MessageUtil.getStringFromJson(chatContent, "title");
                    break;
                case "webShare":
                    chatContent = MessageUtil.getStringFromJson(chatContent, "data");
                    chatContent = "[" + context.getString(R.string.base_label_share) + "]" + MessageUtil.getStringFromJson(chatContent, "title");
                    break;
                case "appstore":
                    // For appstore, the preview becomes the bracketed leftDes followed by the
                    // title, for example "[Notice]Payroll" for leftDes Notice and title Payroll.
                    chatContent = MessageUtil.getStringFromJson(chatContent, "data");
                    String leftDes = MessageUtil.getStringFromJson(chatContent, "leftDes");
                    String appname = MessageUtil.getStringFromJson(chatContent, "title");
                    chatContent = "[" + leftDes + "]" + appname;
                    break;
            }
        }
        // After this, title holds the app name whenever the message carries no title of its own.
        if (title == null || "".equals(title)) {
            title = itemTitle;
        }
        // systemMsg becomes the ticker. A private chat gives "title:content", a group gives
        // "sender(title):content", and a system chat gives "(title):content".
        String systemMsg;
        if (chatType.equals(ChatType.PRIVATE)) {
            if (!TextUtils.isEmpty(title)) {
                systemMsg = title + ":" + chatContent;
            } else {
                systemMsg = chatContent;
            }
        } else {
            if (!TextUtils.isEmpty(title)) {
                if (messageVo.getChatType().getVlaue() == ChatEntityType.SYS.getValue()) {
                    systemMsg = "(" + title + "):" + chatContent;
                } else {
                    systemMsg = contactName + "(" + title + "):" + chatContent;
                }
            } else {
                if (messageVo.getChatType().getVlaue() == ChatEntityType.SYS.getValue()) {
                    systemMsg = chatContent;
                } else {
                    systemMsg = contactName + ":" + chatContent;
                }
            }
        }
        int chatRoomSize = notifyMessageMap.size();
        int messageSize = 0;
        // With one chat pending, the title is message_label_new_message formatted with the chat
        // title and that chat's message count. For example, the third distinct message in a chat
        // titled Team gives format(text, "Team", 3).
        if (chatRoomSize == 1) {
            messageSize = messagePushList.size();

            String text = context.getString(R.string.message_label_new_message);
            itemTitle = String.format(text, title, messageSize);

            // In non-private chats the preview gets a "sender:" prefix, unless the chat is a
            // system chat or the sender name is empty.
            if (!ChatType.PRIVATE.equals(chatType) && !TextUtils.isEmpty(contactName)) {
                if (messageVo.getChatType().getVlaue() != ChatEntityType.SYS.getValue()) {
                    chatContent = contactName + ":" + chatContent;
                }
            }
        } else if (chatRoomSize > 1) {
            // With several chats pending, the title is the app name, and the text is
            // message_label_new_message2 formatted with the chat count and the total message
            // count. For example, two chats holding 3 and 1 messages give format(text, 2, 4).
            itemTitle = context.getResources().getString(R.string.app_name);
            Iterator<Map.Entry<String, HashMap<String, MessageUiVo>>> iter = notifyMessageMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, HashMap<String, MessageUiVo>> entry = iter.next();
                HashMap<String, MessageUiVo> hashMap = entry.getValue();
                messageSize += hashMap.size();
            }

            String text = context.getString(R.string.message_label_new_message2);
            chatContent = String.format(text, chatRoomSize, messageSize);

        }

        // The back stack always starts at the main screen through the package-scoped MAIN_ACTION
        // action. The from extra tells that screen which tab the tap came from.
        Intent intent = new Intent();
        intent.setAction(context.getPackageName() + ".action.MAIN_ACTION");
        intent.putExtra("icpush", true);//点击消息推送做通用判断
        intent.putExtra("from","chat_icolleague2");

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
        taskStackBuilder.addNextIntent(intent);

        // When chat is not a main-menu entry, the message main screen is inserted between the main
        // screen and the chat.
        if (!mainExistChat) {
            Intent intent1 = new Intent(context, MessageMainActivity.class);
            intent1.putExtra("uncheckRepeat",true);
            taskStackBuilder.addNextIntent(intent1);
        }
        if (intent2 != null) {
            taskStackBuilder.addNextIntent(intent2);
        }
        // FLAG_CANCEL_CURRENT cancels any existing PendingIntent with the same request code before
        // making the new one, so a tap always carries the latest extras.
        PendingIntent contentIntent = taskStackBuilder.getPendingIntent(notifyId, PendingIntent.FLAG_CANCEL_CURRENT);


        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.setSmallIcon(R.drawable.notify_newmessage)
                .setContentTitle(itemTitle)
                .setTicker(systemMsg)
                .setAutoCancel(true)
                .setContentText(chatContent)
                .setContentIntent(contentIntent).build();

        notification.flags = Notification.FLAG_NO_CLEAR;
        notification.flags = Notification.FLAG_ONGOING_EVENT;// 不添加可以取消
        notification.flags |= Notification.FLAG_AUTO_CANCEL;// 不添加该项也能取消
        // Sound and vibration are added only when the stored setting is "1". Lights
        // are always added.
        if (CacheUtil.getInstance().getSound().equals("1")) {//声音
            notification.defaults |= Notification.DEFAULT_SOUND;
        }
        if (CacheUtil.getInstance().getVibration().equals("1")) {//震动
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }
        notification.defaults |= Notification.DEFAULT_LIGHTS;// 默认闪光

        notificationManager.notify(notifyId, notification);


    }

    /**
     * Tapping opens the main screen and then the app-store message list that the app-store
     * controller builds with mode 100, carrying the message and its id. With no controller
     * registered, nothing is posted at all. If the controller returns no intent, the notification
     * still posts with only the main screen.
     */
    private void showNotification(AppMsgVo msg, int notifyId) {
        String title = ICContext.getInstance().getAndroidContext().getResources().getString(R.string.app_name);
        // The body is the app name and message title joined by a colon, for example
        // "Expenses:Report approved".
        String content = msg.getAppName() + ":" + msg.getTitle();
        Intent intent = new Intent();
        intent.setAction(context.getPackageName() + ".action.MAIN_ACTION");
        intent.putExtra("icpush", true);//点击消息推送做通用判断

        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
        taskStackBuilder.addNextIntent(intent);
        if (ICContext.getInstance().getAppStoreController() != null) {
            Intent intent1 = ICContext.getInstance().getAppStoreController().openAppMsgListActivity(context, 100);
            if (intent1 != null) {
                intent1.putExtra("mode", 100);
                intent1.putExtra("notification_msg", msg);
                intent1.putExtra("uncheckRepeat", true);
                intent1.putExtra("messageId", msg.getMessageId());
                taskStackBuilder.addNextIntent(intent1);
            }

            PendingIntent contentIntent = taskStackBuilder.getPendingIntent(notifyId, PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);


            NotificationCompat.Builder builder1 = new NotificationCompat.Builder(context);
            Notification notification = builder1.setSmallIcon(R.drawable.notify_newmessage)
                    .setContentTitle(title)
                    .setTicker(content)
                    .setAutoCancel(true)
                    .setContentText(content)
                    .setContentIntent(contentIntent).build();

            notification.flags = Notification.FLAG_NO_CLEAR;
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            if (CacheUtil.getInstance().getSound().equals("1")) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
            if (CacheUtil.getInstance().getVibration().equals("1")) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }
            notification.defaults |= Notification.DEFAULT_LIGHTS;// 默认闪光

            notificationManager.notify(notifyId, notification);

        }


    }

    /**
     * When the notice has content, its title becomes the notification title and its HTML content,
     * converted to text, becomes the body. Otherwise the app name is the title and the notice
     * title is the body.
     */
    private void showNotification(WCNoticeMsgVo msg, int notifyId) {
        NotificationCompat.Builder builder;
        String title = ICContext.getInstance().getAndroidContext().getResources().getString(R.string.app_name);
        String content = msg.title;
        if (!TextUtils.isEmpty(msg.content)) {
            title = msg.title;
            content = BaseUtil.getFormatUserToName(HtmlUtil.getTextFromHtml(msg.content));
        }
        builder = new NotificationCompat.Builder(context);

        Intent intent1 = new Intent();

        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
        intent1.setAction(context.getPackageName() + ".action.MAIN_ACTION");
        intent1.putExtra("icpush", true);//点击消息推送做通用判断
        intent1.putExtra("from","chat_icolleague2");

        taskStackBuilder.addNextIntent(intent1);
        // The working-circle main screen goes between the main screen and the notice list only
        // when the main menu lacks the working-circle entry.
        if (!mainExistWC) {
            Intent intent2 = new Intent();
            intent2.setAction(context.getPackageName() + ".action.WC_MAIN_ACTION");
            intent2.putExtra("uncheckRepeat", true);
            taskStackBuilder.addNextIntent(intent2);
        }
        // The notice list is always the top of the back stack, so a tap lands there.
        Intent intent3 = new Intent();
        intent3.setAction(context.getPackageName() + ".action.WC_NOTICE_LIST_ACTION");
        intent3.putExtra("uncheckRepeat", true);
        taskStackBuilder.addNextIntent(intent3);

        PendingIntent contentIntent = taskStackBuilder.getPendingIntent(notifyId, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = builder.setSmallIcon(R.drawable.notify_newmessage)
                .setContentTitle(title)
                .setTicker(content)
                .setAutoCancel(true)
                .setContentText(content)
                .setContentIntent(contentIntent).build();

        notification.flags = Notification.FLAG_NO_CLEAR;
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        if (CacheUtil.getInstance().getSound().equals("1")) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }
        if (CacheUtil.getInstance().getVibration().equals("1")) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }
        notification.defaults |= Notification.DEFAULT_LIGHTS;// 默认闪光

        notificationManager.notify(notifyId, notification);
    }

    /**
     * Reads content, senderId, title and senderName in that order. getString throws on a missing
     * key and leaves every later field empty; for example, a missing title also leaves senderName
     * as "".
     */
    private void showFriendNotification(String data, int notifyId) {
        try {
            String content = "";
            String userId = "";
            String senderName = "";
            String title = "";
            try {
                JSONObject jsonObject = new JSONObject(data);
                content = jsonObject.getString("content");
                userId = jsonObject.getString("senderId");
                title = jsonObject.getString("title");
                senderName = jsonObject.getString("senderName");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A missing or empty senderId, including one lost to a parse failure, drops the
            // notification.
            if (TextUtils.isEmpty(userId)) {
                return;
            }

            // The body is the sender name followed directly by the content, with no separator.
            content = senderName + content;
            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
            Intent intent1 = new Intent();
            intent1.setAction(context.getPackageName() + ".action.MAIN_ACTION");
            intent1.putExtra("icpush", true);
            intent1.putExtra("from", "contact_icolleague2");
            taskStackBuilder.addNextIntent(intent1);

            // The friend verification screen is pushed only when the contacts controller exists
            // and returns an intent; otherwise a tap ends at the contact tab of the main screen.
            if (!TextUtils.isEmpty(userId) && ICContext.getInstance().getMyContactsController() != null) {
                Intent intent2 = ICContext.getInstance().getMyContactsController().getFriendVerifyIntent(context);
                if (intent2 != null) {
                    intent2.putExtra("userId", userId);
                    intent2.putExtra("uncheckRepeat", true);
                    taskStackBuilder.addNextIntent(intent2);
                }
            }
            PendingIntent contentIntent = taskStackBuilder.getPendingIntent(notifyId, PendingIntent.FLAG_CANCEL_CURRENT);

            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder1 = new NotificationCompat.Builder(context);
            Notification notification = builder1.setSmallIcon(R.drawable.notify_newmessage)
                    .setContentTitle(title)
                    .setTicker(content)
                    .setAutoCancel(true)
                    .setContentText(content)
                    .setContentIntent(contentIntent).build();

            notification.flags = Notification.FLAG_NO_CLEAR;
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            if (CacheUtil.getInstance().getSound().equals("1")) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
            if (CacheUtil.getInstance().getVibration().equals("1")) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }
            notification.defaults |= Notification.DEFAULT_LIGHTS;// 默认闪光

            notificationManager.notify(notifyId, notification);
        } catch (Exception e) {
            // Any failure while building or posting is printed and swallowed, so it does not
            // propagate out of handleMessage.
            e.printStackTrace();
        }

    }

    /**
     * Each key is read only when present, so a missing key leaves just its own field empty instead
     * of skipping the rest. Tapping opens the main screen and then the email screen with title and
     * uniqueId.
     */
    private void showEmailNotification(String data, int notifyId) {
        try {
            NotificationCompat.Builder builder;
            String content = "";
            String title = "";
            String uniqueId = "";
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.has("content")) {
                    content = jsonObject.getString("content");
                }
                if (jsonObject.has("title")) {
                    title = jsonObject.getString("title");
                }
                if (jsonObject.has("uniqueId")) {
                    uniqueId = jsonObject.getString("uniqueId");
                    // Every space in uniqueId becomes a plus sign; for example "ab c" becomes
                    // "ab+c".
                    uniqueId = uniqueId.replaceAll(" ", "+");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
            Intent intent1 = new Intent();
            intent1.setAction(context.getPackageName() + ".action.MAIN_ACTION");
            intent1.putExtra("from", "chat_icolleague2");
            intent1.putExtra("icpush", true);
            taskStackBuilder.addNextIntent(intent1);

            Intent intent2 = new Intent();
            intent2.putExtra("title", title);
            intent2.putExtra("uniqueId", uniqueId);
            intent2.putExtra("uncheckRepeat", true);
            intent2.setAction(context.getPackageName() + ".action.EXCHANGE_EMAIL_INIT_ACTION");
            taskStackBuilder.addNextIntent(intent2);


            PendingIntent contentIntent = taskStackBuilder.getPendingIntent(notifyId, PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            builder = new NotificationCompat.Builder(context);
            Notification notification = builder.setSmallIcon(R.drawable.notify_newmessage)
                    .setContentTitle(title)
                    .setTicker(content)
                    .setAutoCancel(true)
                    .setContentText(content)
                    .setContentIntent(contentIntent).build();

            notification.flags = Notification.FLAG_NO_CLEAR;
            notification.flags = Notification.FLAG_ONGOING_EVENT;// 不添加可以取消
            notification.flags |= Notification.FLAG_AUTO_CANCEL;// 不添加该项也能取消
            if (CacheUtil.getInstance().getSound().equals("1")) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
            if (CacheUtil.getInstance().getVibration().equals("1")) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }
            notification.defaults |= Notification.DEFAULT_LIGHTS;// 默认闪光

            notificationManager.notify(notifyId, notification);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * content and title are read in that order. A missing content key throws before title is read,
     * so both stay empty, yet the notification is still posted.
     */
    private void showBizNotification(String data, int notifyId) {
        try {
            NotificationCompat.Builder builder;
            String content = "";
            String title = "";
            try {
                JSONObject jsonObject = new JSONObject(data);
                content = jsonObject.getString("content");
                title = jsonObject.getString("title");
            } catch (Exception e) {
                e.printStackTrace();
            }

            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
            Intent intent1 = new Intent();
            intent1.setAction(context.getPackageName() + ".action.MAIN_ACTION");
            intent1.putExtra("from", "main_icolleague2");
            intent1.putExtra("icpush", true);
            taskStackBuilder.addNextIntent(intent1);//跳转到第一个页面
            if (ICContext.getInstance().getIcBizMessageController() != null && context != null) {
                // The raw data string goes to the biz message controller, which chooses the second
                // screen. Without a controller or an intent, a tap ends at the main screen.
                Intent intent2 = ICContext.getInstance().getIcBizMessageController().getBizIntentByMessage(context, data);
                if (intent2 != null) {
                    intent2.putExtra("uncheckRepeat", true);
                    taskStackBuilder.addNextIntent(intent2);
                }
            }

            PendingIntent contentIntent = taskStackBuilder.getPendingIntent(notifyId, PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            builder = new NotificationCompat.Builder(context);
            Notification notification = builder.setSmallIcon(R.drawable.notify_newmessage)
                    .setContentTitle(title)
                    .setTicker(content)
                    .setAutoCancel(true)
                    .setContentText(content)
                    .setContentIntent(contentIntent).build();

            notification.flags = Notification.FLAG_NO_CLEAR;
            notification.flags = Notification.FLAG_ONGOING_EVENT;// 不添加可以取消
            notification.flags |= Notification.FLAG_AUTO_CANCEL;// 不添加该项也能取消
            if (CacheUtil.getInstance().getSound().equals("1")) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
            if (CacheUtil.getInstance().getVibration().equals("1")) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }
            notification.defaults |= Notification.DEFAULT_LIGHTS;// 默认闪光

            notificationManager.notify(notifyId, notification);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
