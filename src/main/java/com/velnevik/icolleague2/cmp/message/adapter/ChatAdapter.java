/*
 * Renders a chat conversation in a ListView: each MessageUiVo in the shared list is put into one
 * of 26 view types by sender and mime type, then drawn by a matching holder view that is created
 * once per recycled row and refreshed on every bind. Holders call back into the adapter through
 * one ChatAdapterOperate object for image and video browsing, file opening and text formatting.
 * Sent-side holders also get the resend listener and a Handler whose messages mark sends as failed
 * in the list and, on one path, in the database. Opening a file checks the stored path, then the
 * local download folder by MD5, and otherwise starts a download and registers the adapter as a
 * resource observer, whose notifyMessage opens the file once it arrives. Formatted text is cached
 * per message id in mMsgCacheMap until clearHandler empties it.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.base.tools.JQFileOpenHelper;
import com.velnevik.bean.BasePhotoBean;
import com.velnevik.icolleague2.WCSpanClick;
import com.velnevik.icolleague2.WCSpanableStringOnClick;
import com.velnevik.icolleague2.base.ScanVideoImageActivity;
import com.velnevik.icolleague2.cmp.message.service.bean.MessageType;
import com.velnevik.icolleague2.cmp.message.service.bean.SendStatus;
import com.velnevik.icolleague2.cmp.message.service.core.MessageBizControl;
import com.velnevik.icolleague2.cmp.message.service.entity.CommandEntityType;
import com.velnevik.icolleague2.cmp.message.service.entity.SendEntityStatus;
import com.velnevik.icolleague2.cmp.message.service.resource.IResourceObserver;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceMessage;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceMessageSubject;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceTask;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceTaskMethod;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.util.MessageUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.cmp.message.view.ChatAdapterOperate;
import com.velnevik.icolleague2.cmp.message.view.ChatLeftAppStoreHolderView;
import com.velnevik.icolleague2.cmp.message.view.ChatLeftCardHolderView;
import com.velnevik.icolleague2.cmp.message.view.ChatLeftFileHolderView;
import com.velnevik.icolleague2.cmp.message.view.ChatLeftImageHolderView;
import com.velnevik.icolleague2.cmp.message.view.ChatLeftMapHolderView;
import com.velnevik.icolleague2.cmp.message.view.ChatLeftRedPacketHolderView;
import com.velnevik.icolleague2.cmp.message.view.ChatLeftShareHolderView;
import com.velnevik.icolleague2.cmp.message.view.ChatLeftTextHolderView;
import com.velnevik.icolleague2.cmp.message.view.ChatLeftVedioHolderView;
import com.velnevik.icolleague2.cmp.message.view.ChatLeftVoiceHolderView;
import com.velnevik.icolleague2.cmp.message.view.ChatLeftXiaoYuHolderView;
import com.velnevik.icolleague2.cmp.message.view.ChatNoticeHolderView;
import com.velnevik.icolleague2.cmp.message.view.ChatPublicAccountHolderView;
import com.velnevik.icolleague2.cmp.message.view.ChatRightAppStoreHolderView;
import com.velnevik.icolleague2.cmp.message.view.ChatRightCardHolderView;
import com.velnevik.icolleague2.cmp.message.view.ChatRightFileHolderView;
import com.velnevik.icolleague2.cmp.message.view.ChatRightImageHolderView;
import com.velnevik.icolleague2.cmp.message.view.ChatRightMapHolderView;
import com.velnevik.icolleague2.cmp.message.view.ChatRightRedPacketHolderView;
import com.velnevik.icolleague2.cmp.message.view.ChatRightShareHolderView;
import com.velnevik.icolleague2.cmp.message.view.ChatRightTextHolderView;
import com.velnevik.icolleague2.cmp.message.view.ChatRightVedioHolderView;
import com.velnevik.icolleague2.cmp.message.view.ChatRightVoiceHolderView;
import com.velnevik.icolleague2.cmp.message.view.ChatRightXiaoYuHolderView;
import com.velnevik.icolleague2.cmp.message.view.ChatTemplateImageHolderView;
import com.velnevik.icolleague2.cmp.message.view.ChatTemplateTextHolderView;
import com.velnevik.icolleague2.cmp.message.view.ResendListener;
import com.velnevik.icolleague2.emotion.EmotionType;
import com.velnevik.icolleague2.emotion.EmotionUtil;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.BaseUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.utils.MD5Util;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;
import com.velnevik.icolleague2.utils.cmp.message.MimeType;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.view.MessageSpanURL;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts both as the list's data adapter and as an IResourceObserver: downloadFile registers this
 * instance with ResourceMessageSubject for one attachment and message id, and notifyMessage
 * receives the results. The chat room and the list can be swapped later through setChatRoomVo and
 * setData.
 */
public class ChatAdapter extends BaseAdapter implements IResourceObserver {

    /**
     * What code for a Handler message whose arg1 is a list position; the handler flags the item at
     * that position as SEND_FAIL and refreshes. It has to differ from -1, the other code the
     * handler recognises.
     */
    private static final int UPLOADLISTS = 200;

    /**
     * 提示消息类型
     */
    private static final int TYPE_TIPS_ITEM = 0;

    /**
     * 接收到的文本类型
     */
    private static final int TYPE_LEFT_TEXT_ITEM = 1;

    /**
     * 发送出去的文本类型
     */
    private static final int TYPE_RIGHT_TEXT_ITEM = 2;

    /**
     * 接收到的声音类型
     */
    private static final int TYPE_LEFT_VOICE_ITEM = 3;
    /**
     * Template and news items get 24, 25 and 17, so the numbering does not follow declaration
     * order; together with the other constants the ids fill 0 to 25 with no gaps and no repeats,
     * which getViewTypeCount relies on.
     */
    private static final int TYPE_TEMPLATE_TEXT_ITEM = 24;
    private static final int TYPE_TEMPLATE_RICHTEXT_ITEM = 25;
    private static final int TYPE_OFFICE_ACCOUNT_ITEM = 17;

    private static final int TYPE_LEFT_REDPACKET_ITEM = 22;
    /**
     * 发送出去的声音类型
     */
    private static final int TYPE_RIGHT_VOICE_ITEM = 4;

    /**
     * 接收到的图片类型
     */
    private static final int TYPE_LEFT_IMAGE_ITEM = 5;

    /**
     * 发送出去的图片类型
     */
    private static final int TYPE_RIGHT_IMAGE_ITEM = 6;

    /**
     * 接收到的视频类型
     */
    private static final int TYPE_LEFT_VEDIO_ITEM = 7;

    /**
     * 发送出去的视频类型
     */
    private static final int TYPE_RIGHT_VEDIO_ITEM = 8;

    /**
     * 接收到的文件类型
     */
    private static final int TYPE_LEFT_FILE_ITEM = 9;
    private static final int TYPE_RIGHT_REDPACKET_ITEM = 23;

    /**
     * 发送出去的文件类型
     */
    private static final int TYPE_RIGHT_FILE_ITEM = 10;

    private static final int TYPE_LEFT_XIAOYU_ITEM = 11;

    private static final int TYPE_RIGHT_XIAOYU_ITEM = 12;

    private static final int TYPE_LEFT_SHARE_ITEM = 13;

    private static final int TYPE_RIGHT_SHARE_ITEM = 14;

    private static final int TYPE_LEFT_CARD_ITEM = 15;

    private static final int TYPE_RIGHT_CARD_ITEM = 16;

    private static final int TYPE_LEFT_APPSTORE_ITEM = 18;

    private static final int TYPE_RIGHT_APPSTORE_ITEM = 19;

    private static final int TYPE_LEFT_LOCATION_ITEM = 20;

    private static final int TYPE_RIGHT_LOCATION_ITEM = 21;

    /**
     * ListView requires every value from getItemViewType to lie in 0 to getViewTypeCount() - 1;
     * the largest id here is 25, so 26 is the smallest count that fits. A new item type needs this
     * number raised as well.
     */
    private final static int VIEW_TYPE_COUNT = 26;
    /**
     * Formatted message text keyed by message id, filled lazily by setTextViewText so emotion and
     * mention spans are built once per message rather than on every bind. clearHandler empties it
     * and then sets it to null.
     */
    private Map<String, Object> mMsgCacheMap = new HashMap<>();
    /**
     * Receives failure signals for outgoing messages and is handed to every right-side holder in
     * getView. UPLOADLISTS flags a row by position, while -1 carries the row's View and flags rows
     * by the message id stored as the tag of its error icon.
     */
    Handler handler = new Handler() {
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPLOADLISTS:
                    // arg1 has to be a valid index into messageUiList when the message is handled;
                    // the item object is changed in place, so notifyDataSetChanged is what makes
                    // the new status visible.
                    int position = msg.arg1;
                    MessageUiVo item = messageUiList.get(position);

                    item.setSendStatus(SendStatus.SEND_FAIL);
                    notifyDataSetChanged();
                    break;
                case -1:
                    if (context != null) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    // msg.obj must be the row View that contains R.id.erricon, and
                                    // that view's tag must be the message id as a String;
                                    // otherwise a cast throws and is caught below.
                                    View v = (View) msg.obj;
                                    String tempId = (String) (v.findViewById(R.id.erricon).getTag());
                                    if (!messageUiList.isEmpty() && messageUiList != null) {
                                        // Every item with a matching id is checked, not just the
                                        // first one found.
                                        for (int i = 0; i < messageUiList.size(); i++) {
                                            if (TextUtils.equals(messageUiList.get(i).getMessageId(), tempId)) {
                                                // Only rows still in SENDING change: a message that
                                                // already succeeded or already failed is left alone,
                                                // so a late failure signal does not overwrite a
                                                // finished send. The stored record is updated
                                                // together with the UI item so the failed state is
                                                // there when the list is loaded again.
                                                if (messageUiList.get(i).getSendStatus().getVlaue() == SendStatus.SENDING
                                                        .getVlaue()) { // 状态为正在发送
                                                    messageUiList.get(i).setSendStatus(SendStatus.SEND_FAIL); // 界面显示为发送失败
                                                    MessageDBUtil.getInstance().updateSendMessage(tempId, 0,
                                                            SendEntityStatus.SEND_FAIL); // 修改数据库中状态为失败
                                                }
                                            }
                                        }
                                        // One refresh after the whole loop, and only when the list
                                        // had items.
                                        notifyDataSetChanged();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    break;
            }
        }

    };
    /**
     * setData stores the caller's list object itself, not a copy, so appends through upDateMsg and
     * status changes from the handler are seen by whoever passed the list in, and changes made
     * outside need notifyDataSetChanged to show.
     */
    private List<MessageUiVo> messageUiList;
    /**
     * Used to inflate holders, resolve colours and start activities; the handler and the span
     * clicks cast it to Activity.
     */
    private Context context;
    /**
     * Only stored and returned by the accessors below; nothing else in this class reads it.
     */
    private boolean isDelEnabled;
    private LayoutInflater inflater;
    /**
     * Read in getView on every bind, so a listener set after construction reaches a row the next
     * time that row is bound; it stays null until setResendListener is called.
     */
    private ResendListener mResendListener;
    /**
     * 聊天话题变量
     */
    private ChatRoomVo mChatRoomVo;
    /**
     * One callback object shared by all holders that take it; it routes image browsing, file
     * opening and text formatting back into this adapter's methods.
     */
    private ChatAdapterOperate mChatAdapterOperate;
    private WCSpanClick spanClick;
    private int hightColor;
    private boolean isOfficeAccount;
    /**
     * Search term to highlight; the empty default makes setTextViewText use plain text without
     * highlighting.
     */
    private String keyWord = "";

    /**
     * The steps run in an order the rest depends on: inflater is set before setData triggers a
     * refresh, and spanClick and hightColor are ready before any text is formatted. A null list
     * becomes an empty one through setData.
     */
    public ChatAdapter(Context context, List<MessageUiVo> messageChatList, ChatRoomVo mChatRoomVo, boolean isOfficeAccount) {
        super();
        this.context = context;
        this.mChatRoomVo = mChatRoomVo;
        this.isOfficeAccount = isOfficeAccount;
        inflater = LayoutInflater.from(context);
        setData(messageChatList);

        initSpanClick();
        hightColor = context.getResources().getColor(R.color.text_high_deep_color);

        mChatAdapterOperate = new ChatAdapterOperate() {
            @Override
            public void browserImage(MessageUiVo vo) {
                // The media list is rebuilt from the current messages on each tap, so newly
                // arrived images and videos are included; the viewer starts at the tapped
                // message's index, or at 0 if its id is not found.
                ArrayList<BasePhotoBean> dataList = getImageAndVideoList(messageUiList);

                int currentPos = getPicOrVideoPosition(vo.getMessageId(), dataList);
                ScanVideoImageActivity.launchVideoImageActivity(context, currentPos, dataList);
            }

            @Override
            public void adapterDownloadFile(MessageUiVo item) {
                // Forwards the item's stored path and MD5 so downloadFile can reuse an existing
                // copy before downloading anything.
                downloadFile(item.getMessageId(), item.getChatId(), item.getAttachId(), item.getFileName(), item.getFilePath(), item.getMd5());
            }

            @Override
            public void setTextMsg(MessageUiVo vo, TextView textView, boolean isMessageChateActivity) {
                // Holders delegate text rendering here so they share the adapter's span cache,
                // keyword and click handling.
                setTextViewText(vo, textView, isMessageChateActivity);
            }
        };
    }

    public void setResendListener(ResendListener listener) {
        this.mResendListener = listener;
    }

    /**
     * A null argument is replaced by a fresh empty list, so messageUiList is not null after this
     * call and getCount can read its size. Any exception, for example from notifyDataSetChanged,
     * is printed and swallowed.
     */
    public void setData(List<MessageUiVo> messageChatList) {
        try {
            if (messageChatList == null) {
                messageUiList = new ArrayList<>();
            } else {
                messageUiList = messageChatList;
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps the room first and then the list, so the refresh triggered by setData already binds
     * rows against the new room.
     */
    public void setChatRoomVo(ChatRoomVo mChatRoomVo, List<MessageUiVo> messageChatList) {
        this.mChatRoomVo = mChatRoomVo;
        setData(messageChatList);
    }

    /**
     * Finds the first entry whose attachId equals the message's attachId; with no match the result
     * stays 0, the same as a match at the first entry. For attachIds a, b, c and a message with
     * attachment b the result is 1. Each bean's attachId is dereferenced, so entries must carry
     * one.
     */
    public int getPicPositon(MessageUiVo vo, ArrayList<BasePhotoBean> urls) {
        int picPostion = 0;
        String url = vo.getAttachId();
        for (int i = 0; i < urls.size(); i++) {
            if (urls.get(i).attachId.equals(url)) {
                picPostion = i;
                break;
            }
        }
        return picPostion;
    }

    /**
     * Collects one bean per image message with a non-empty attachment id, in list order, each
     * marked as a network resource. Unlike getImageAndVideoList it fills no messageId, file name
     * or URLs, and it skips videos.
     */
    public ArrayList<BasePhotoBean> getImageUrls(List<MessageUiVo> messageChatList) {
        ArrayList<BasePhotoBean> list = new ArrayList<BasePhotoBean>();
        for (MessageUiVo messageChatVo : messageChatList) {
            String attachId = messageChatVo.getAttachId();
            if (!TextUtils.isEmpty(attachId)) {
                MimeType mimeType = messageChatVo.getMimeType();
                if (MimeType.IMAGE.equals(mimeType)) {
                    BasePhotoBean bean = new BasePhotoBean();
                    bean.attachId = attachId;
                    bean.userId = messageChatVo.getSenderId();
                    bean.userName = messageChatVo.getSenderName();
                    bean.isNetResource = true;
                    list.add(bean);
                }
            }
        }
        return list;
    }

    /**
     * Appends to the end of the shared list, so the new message becomes the last row and the
     * caller's list grows as well.
     */
    public void upDateMsg(MessageUiVo msg) {
        messageUiList.add(msg);
        notifyDataSetChanged();
    }

    public void setDelEnabled(boolean enable) {
        isDelEnabled = enable;
    }

    public boolean isDelEnabled() {
        return isDelEnabled;
    }

    @Override
    public int getCount() {
        return messageUiList.size();
    }

    @Override
    public Object getItem(int position) {
        return messageUiList.get(position);
    }

    /**
     * Uses the position as id, so ids shift whenever items are inserted before a row.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Classifies a message in two steps. NOTIFY messages default to the tips row and switch to a
     * news or template row only when the mime type is EXPANDTEXT and the JSON content's type field
     * matches. Other messages are split by whether the sender is the current user, then by mime
     * type. For example, a message from the current user with mime IMAGE yields
     * TYPE_RIGHT_IMAGE_ITEM, 6, while an EXPANDTEXT message whose type is not one of the listed
     * names keeps the initial 0 and is drawn as a tips row.
     */
    @Override
    public int getItemViewType(int position) {
        int type = TYPE_TIPS_ITEM;
        MessageUiVo msgChatVo = messageUiList.get(position);
        MessageType messageType = msgChatVo.getMessageType();
        if (MessageType.NOTIFY.equals(messageType)) {
            type = TYPE_TIPS_ITEM;
            MimeType mimeType = msgChatVo.getMimeType();
            if (mimeType != null) {
                if (mimeType == MimeType.EXPANDTEXT) {
                    // The type field is read from the message content as JSON; only news,
                    // template_text and template_richtext change the result, anything else leaves
                    // the tips row.
                    String type_templateType = MessageUtil.getStringFromJson(msgChatVo.getContent(), "type");
                    switch (type_templateType) {
                        case "news":
                            type = TYPE_OFFICE_ACCOUNT_ITEM;
                            break;
                        case "template_text":
                            type = TYPE_TEMPLATE_TEXT_ITEM;
                            break;
                        case "template_richtext":
                            type = TYPE_TEMPLATE_RICHTEXT_ITEM;
                            break;
                        default:
                            break;
                    }
                }
            }
        } else {
            String contactId = msgChatVo.getSenderId();
            MimeType mimeType = msgChatVo.getMimeType();
            //自己发送的消息
            if (TextUtils.equals(CacheUtil.getInstance().getUserId(), contactId)) {
                // A message without a mime type is shown as plain text.
                if (mimeType == null) {
                    type = TYPE_RIGHT_TEXT_ITEM;
                } else {
                    //音频消息
                    if (mimeType.equals(MimeType.AUDIO)) {
                        type = TYPE_RIGHT_VOICE_ITEM;
                    } else if (mimeType.equals(MimeType.IMAGE)) {
                        type = TYPE_RIGHT_IMAGE_ITEM;
                    } else if (mimeType.equals(MimeType.VIDEO)) {
                        type = TYPE_RIGHT_VEDIO_ITEM;
                    } else if (mimeType.equals(MimeType.APPLICATION)) {
                        type = TYPE_RIGHT_FILE_ITEM;
                    } else if (mimeType == MimeType.LOCATION) {
                        type = TYPE_RIGHT_LOCATION_ITEM;
                        //扩展消息
                    } else if (mimeType.equals(MimeType.EXPANDTEXT)) {
                        // webShare and wcShare share one row type; any unlisted type name leaves
                        // type at TYPE_TIPS_ITEM.
                        String type_dataType = MessageUtil.getStringFromJson(msgChatVo.getContent(), "type");
                        switch (type_dataType) {
                            case "xiaoyu":
                                type = TYPE_RIGHT_XIAOYU_ITEM;
                                break;
                            case "webShare":
                            case "wcShare":
                                type = TYPE_RIGHT_SHARE_ITEM;
                                break;
                            case "card":
                                type = TYPE_RIGHT_CARD_ITEM;
                                break;
                            case "appstore":
                                type = TYPE_RIGHT_APPSTORE_ITEM;
                                break;
                            case "redPacket":
                                type = TYPE_RIGHT_REDPACKET_ITEM;
                                break;
                            default:
                                break;
                        }
                        //文本消息
                    } else {
                        // Any remaining mime type falls back to a text row.
                        type = TYPE_RIGHT_TEXT_ITEM;
                    }
                }
            }
            //别人发送的消息
            else {
                // Messages from anyone else mirror the branch above with the left-side types.
                if (mimeType == null) {
                    type = TYPE_LEFT_TEXT_ITEM;
                } else {
                    if (mimeType.equals(MimeType.AUDIO)) {
                        type = TYPE_LEFT_VOICE_ITEM;
                    } else if (mimeType.equals(MimeType.IMAGE)) {
                        type = TYPE_LEFT_IMAGE_ITEM;
                    } else if (mimeType.equals(MimeType.VIDEO)) {
                        type = TYPE_LEFT_VEDIO_ITEM;
                    } else if (mimeType.equals(MimeType.APPLICATION)) {
                        type = TYPE_LEFT_FILE_ITEM;
                    } else if (mimeType.equals(MimeType.LOCATION)) {
                        type = TYPE_LEFT_LOCATION_ITEM;
                    } else if (mimeType.equals(MimeType.EXPANDTEXT)) {
                        String type_dataType = MessageUtil.getStringFromJson(msgChatVo.getContent(), "type");
                        switch (type_dataType) {
                            case "xiaoyu":
                                type = TYPE_LEFT_XIAOYU_ITEM;
                                break;
                            case "webShare":
                            case "wcShare":
                                type = TYPE_LEFT_SHARE_ITEM;
                                break;
                            case "card":
                                type = TYPE_LEFT_CARD_ITEM;
                                break;
                            case "appstore":
                                type = TYPE_LEFT_APPSTORE_ITEM;
                                break;
                            case "redPacket":
                                type = TYPE_LEFT_REDPACKET_ITEM;
                                break;
                            default:
                                break;
                        }

                    } else {
                        type = TYPE_LEFT_TEXT_ITEM;
                    }
                }
            }
        }

        return type;
    }

    /**
     * item类型总数
     */
    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Send time of the previous row, or 0 for the first row; each holder receives it together
        // with the current item.
        long preItemTime = 0L;
        if (position > 0) {
            preItemTime = messageUiList.get(position - 1).getSendTime();
        }
        MessageUiVo item = messageUiList.get(position);
        final int type = getItemViewType(position);
        // Every case follows one pattern: inflate and create the holder when there is no recycled
        // view, otherwise take the holder from the view's tag. The cast holds because ListView
        // only offers a recycled view of the same type that getItemViewType reported, and each
        // type uses one holder class.
        switch (type) {
            case TYPE_TIPS_ITEM:// 提示item
                ChatNoticeHolderView tipsHolderView;
                if (convertView == null) {
                    // Inflated with a null parent, so the layout root's own layout parameters are
                    // not resolved against the list.
                    convertView = inflater.inflate(R.layout.message_chat_tips_item, null);
                    tipsHolderView = new ChatNoticeHolderView(convertView);
                    convertView.setTag(tipsHolderView);
                } else {
                    tipsHolderView = (ChatNoticeHolderView) convertView.getTag();
                }
                tipsHolderView.refresh(item);
                break;
            case TYPE_LEFT_TEXT_ITEM:// 接收到的消息
                ChatLeftTextHolderView chatLeftTextHolderView;
                if (convertView == null) {
                    convertView = inflater
                            .inflate(
                                    R.layout.message_chat_left_text_item,
                                    null);
                    chatLeftTextHolderView = new ChatLeftTextHolderView(context, convertView);
                    convertView.setTag(chatLeftTextHolderView);
                } else {
                    chatLeftTextHolderView = (ChatLeftTextHolderView) convertView
                            .getTag();
                }
                // Received-message holders get isOfficeAccount and no resend listener or handler;
                // the holder's data is set before refresh so refresh draws the current item rather
                // than the one the recycled view last showed.
                chatLeftTextHolderView.setmMessageUiVo(item, mChatRoomVo, preItemTime, isOfficeAccount);
                chatLeftTextHolderView.setmChatAdapterOperate(mChatAdapterOperate);
                chatLeftTextHolderView.refresh();
                break;
            case TYPE_RIGHT_TEXT_ITEM: // 发送出去的消息
                ChatRightTextHolderView chatRightTextHolderView;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.message_chat_right_text_item, null);
                    chatRightTextHolderView = new ChatRightTextHolderView(context, convertView);
                    convertView.setTag(chatRightTextHolderView);
                } else {
                    chatRightTextHolderView = (ChatRightTextHolderView) convertView
                            .getTag();
                }
                // Sent-message holders receive the resend listener and the adapter's handler, the
                // one that turns -1 and UPLOADLISTS messages into failed rows; both are set again
                // on each bind before refresh.
                chatRightTextHolderView.setmMessageUiVo(item, mChatRoomVo, preItemTime);
                chatRightTextHolderView.setResendListener(mResendListener);
                chatRightTextHolderView.setmChatAdapterOperate(mChatAdapterOperate, handler);
                chatRightTextHolderView.refresh();
                break;

            case TYPE_LEFT_VOICE_ITEM: // 接收到的音频消息
                ChatLeftVoiceHolderView chatLeftVoiceHolderView;
                if (convertView == null) {
                    convertView = inflater
                            .inflate(
                                    R.layout.message_chat_left_voice_item,
                                    null);
                    chatLeftVoiceHolderView = new ChatLeftVoiceHolderView(context, convertView);
                    convertView.setTag(chatLeftVoiceHolderView);
                } else {
                    chatLeftVoiceHolderView = (ChatLeftVoiceHolderView) convertView
                            .getTag();
                }
                // Left-side voice, XiaoYu, share, card, appstore and red packet holders get no
                // ChatAdapterOperate, unlike the left text, image, video, file and map holders.
                chatLeftVoiceHolderView.setmMessageUiVo(item, mChatRoomVo, preItemTime, isOfficeAccount);
                chatLeftVoiceHolderView.refresh();
                break;

            case TYPE_RIGHT_VOICE_ITEM: // 发送出去的音频消息
                ChatRightVoiceHolderView chatRightVoiceHolderView;
                if (convertView == null) {
                    convertView = inflater
                            .inflate(
                                    R.layout.message_chat_right_voice_item,
                                    null);
                    chatRightVoiceHolderView = new ChatRightVoiceHolderView(context, convertView);
                    convertView.setTag(chatRightVoiceHolderView);
                } else {
                    chatRightVoiceHolderView = (ChatRightVoiceHolderView) convertView
                            .getTag();
                }
                chatRightVoiceHolderView.setmMessageUiVo(item, mChatRoomVo, preItemTime);
                chatRightVoiceHolderView.setResendListener(mResendListener);
                chatRightVoiceHolderView.setmChatAdapterOperate(mChatAdapterOperate, handler);
                chatRightVoiceHolderView.refresh();
                break;

            case TYPE_LEFT_IMAGE_ITEM: // 接收到的图片消息
                ChatLeftImageHolderView chatLeftImageHolderView;
                if (convertView == null) {
                    convertView = inflater
                            .inflate(
                                    R.layout.message_chat_left_image_item,
                                    null);
                    chatLeftImageHolderView = new ChatLeftImageHolderView(context, convertView);
                    convertView.setTag(chatLeftImageHolderView);
                } else {
                    chatLeftImageHolderView = (ChatLeftImageHolderView) convertView
                            .getTag();
                }
                chatLeftImageHolderView.setmMessageUiVo(item, mChatRoomVo, preItemTime, isOfficeAccount);
                chatLeftImageHolderView.setmChatAdapterOperate(mChatAdapterOperate);
                chatLeftImageHolderView.refresh();
                break;
            case TYPE_RIGHT_IMAGE_ITEM:// 发送出去的图片消息
                ChatRightImageHolderView chatRightImageHolderView;
                if (convertView == null) {
                    convertView = inflater
                            .inflate(
                                    R.layout.message_chat_right_image_item,
                                    null);
                    chatRightImageHolderView = new ChatRightImageHolderView(context, convertView);
                    convertView.setTag(chatRightImageHolderView);
                } else {
                    chatRightImageHolderView = (ChatRightImageHolderView) convertView
                            .getTag();
                }
                chatRightImageHolderView.setmMessageUiVo(item, mChatRoomVo, preItemTime);
                chatRightImageHolderView.setResendListener(mResendListener);
                chatRightImageHolderView.setmChatAdapterOperate(mChatAdapterOperate, handler);
                chatRightImageHolderView.refresh();
                break;
            case TYPE_LEFT_VEDIO_ITEM: // 接收到的视频消息
                ChatLeftVedioHolderView chatLeftVedioHolderView;
                if (convertView == null) {
                    convertView = inflater
                            .inflate(
                                    R.layout.message_chat_left_vedio_item,
                                    null);
                    chatLeftVedioHolderView = new ChatLeftVedioHolderView(context, convertView);
                    convertView.setTag(chatLeftVedioHolderView);
                } else {
                    chatLeftVedioHolderView = (ChatLeftVedioHolderView) convertView
                            .getTag();
                }
                chatLeftVedioHolderView.setmMessageUiVo(item, mChatRoomVo, preItemTime, isOfficeAccount);
                chatLeftVedioHolderView.setmChatAdapterOperate(mChatAdapterOperate);
                chatLeftVedioHolderView.refresh();
                break;

            case TYPE_RIGHT_VEDIO_ITEM:// 发送出去的视频消息
                ChatRightVedioHolderView chatRightVedioHolderView;
                if (convertView == null) {
                    convertView = inflater
                            .inflate(
                                    R.layout.message_chat_right_vedio_item,
                                    null);
                    chatRightVedioHolderView = new ChatRightVedioHolderView(context, convertView);
                    convertView.setTag(chatRightVedioHolderView);
                } else {
                    chatRightVedioHolderView = (ChatRightVedioHolderView) convertView
                            .getTag();
                }
                chatRightVedioHolderView.setmMessageUiVo(item, mChatRoomVo, preItemTime);
                chatRightVedioHolderView.setResendListener(mResendListener);
                chatRightVedioHolderView.setmChatAdapterOperate(mChatAdapterOperate, handler);
                chatRightVedioHolderView.refresh();
                break;

            case TYPE_LEFT_FILE_ITEM: // 接收到的文件消息
                ChatLeftFileHolderView chatLeftFileHolderView;
                if (convertView == null) {
                    convertView = inflater
                            .inflate(
                                    R.layout.message_chat_left_file_item,
                                    null);
                    chatLeftFileHolderView = new ChatLeftFileHolderView(context, convertView);
                    convertView.setTag(chatLeftFileHolderView);
                } else {
                    chatLeftFileHolderView = (ChatLeftFileHolderView) convertView
                            .getTag();
                }
                chatLeftFileHolderView.setmMessageUiVo(item, mChatRoomVo, preItemTime, isOfficeAccount);
                chatLeftFileHolderView.setmChatAdapterOperate(mChatAdapterOperate);
                chatLeftFileHolderView.refresh();
                break;

            case TYPE_RIGHT_FILE_ITEM:// 发送出去的文件消息
                ChatRightFileHolderView chatRightFileHolderView;
                if (convertView == null) {
                    convertView = inflater
                            .inflate(
                                    R.layout.message_chat_right_file_item,
                                    null);
                    chatRightFileHolderView = new ChatRightFileHolderView(context, convertView);
                    convertView.setTag(chatRightFileHolderView);
                } else {
                    chatRightFileHolderView = (ChatRightFileHolderView) convertView
                            .getTag();
                }
                chatRightFileHolderView.setmMessageUiVo(item, mChatRoomVo, preItemTime);
                chatRightFileHolderView.setmChatAdapterOperate(mChatAdapterOperate, handler);
                chatRightFileHolderView.setResendListener(mResendListener);
                chatRightFileHolderView.refresh();
                break;

            case TYPE_LEFT_XIAOYU_ITEM:
                ChatLeftXiaoYuHolderView chatLeftXiaoYuHolderView;
                if (convertView == null) {
                    convertView = inflater
                            .inflate(
                                    R.layout.message_chat_left_xiaoyu_item,
                                    null);
                    chatLeftXiaoYuHolderView = new ChatLeftXiaoYuHolderView(context, convertView);
                    convertView.setTag(chatLeftXiaoYuHolderView);
                } else {
                    chatLeftXiaoYuHolderView = (ChatLeftXiaoYuHolderView) convertView
                            .getTag();
                }
                chatLeftXiaoYuHolderView.setmMessageUiVo(item, mChatRoomVo, preItemTime, isOfficeAccount);
                chatLeftXiaoYuHolderView.refresh();
                break;

            case TYPE_RIGHT_XIAOYU_ITEM:
                ChatRightXiaoYuHolderView chatRightXiaoYuHolderView;
                if (convertView == null) {
                    convertView = inflater
                            .inflate(
                                    R.layout.message_chat_right_xiaoyu_item,
                                    null);
                    chatRightXiaoYuHolderView = new ChatRightXiaoYuHolderView(context, convertView);
                    convertView.setTag(chatRightXiaoYuHolderView);
                } else {
                    chatRightXiaoYuHolderView = (ChatRightXiaoYuHolderView) convertView
                            .getTag();
                }
                chatRightXiaoYuHolderView.setmMessageUiVo(item, mChatRoomVo, preItemTime);
                chatRightXiaoYuHolderView.setResendListener(mResendListener);
                chatRightXiaoYuHolderView.setmChatAdapterOperate(mChatAdapterOperate, handler);
                chatRightXiaoYuHolderView.refresh();
                break;

            case TYPE_LEFT_SHARE_ITEM:
                ChatLeftShareHolderView chatLeftShareHolderView;
                if (convertView == null) {
                    convertView = inflater
                            .inflate(
                                    R.layout.message_chat_left_share_item,
                                    null);
                    chatLeftShareHolderView = new ChatLeftShareHolderView(context, convertView);
                    convertView.setTag(chatLeftShareHolderView);
                } else {
                    chatLeftShareHolderView = (ChatLeftShareHolderView) convertView
                            .getTag();
                }
                chatLeftShareHolderView.setmMessageUiVo(item, mChatRoomVo, preItemTime, isOfficeAccount);
                chatLeftShareHolderView.refresh();
                break;

            case TYPE_RIGHT_SHARE_ITEM:
                ChatRightShareHolderView chatRightShareHolderView;
                if (convertView == null) {
                    convertView = inflater
                            .inflate(
                                    R.layout.message_chat_right_share_item,
                                    null);
                    chatRightShareHolderView = new ChatRightShareHolderView(context, convertView);
                    convertView.setTag(chatRightShareHolderView);
                } else {
                    chatRightShareHolderView = (ChatRightShareHolderView) convertView
                            .getTag();
                }
                chatRightShareHolderView.setmMessageUiVo(item, mChatRoomVo, preItemTime);
                chatRightShareHolderView.setResendListener(mResendListener);
                chatRightShareHolderView.setmChatAdapterOperate(mChatAdapterOperate, handler);
                chatRightShareHolderView.refresh();
                break;

            case TYPE_LEFT_CARD_ITEM:
                ChatLeftCardHolderView chatLeftCardHolderView;
                if (convertView == null) {
                    convertView = inflater
                            .inflate(
                                    R.layout.message_chat_left_card_item,
                                    null);
                    chatLeftCardHolderView = new ChatLeftCardHolderView(context, convertView);
                    convertView.setTag(chatLeftCardHolderView);
                } else {
                    chatLeftCardHolderView = (ChatLeftCardHolderView) convertView
                            .getTag();
                }
                chatLeftCardHolderView.setmMessageUiVo(item, mChatRoomVo, preItemTime, isOfficeAccount);
                chatLeftCardHolderView.refresh();
                break;

            case TYPE_RIGHT_CARD_ITEM:
                ChatRightCardHolderView chatRightCardHolderView;
                if (convertView == null) {
                    convertView = inflater
                            .inflate(
                                    R.layout.message_chat_right_card_item,
                                    null);
                    chatRightCardHolderView = new ChatRightCardHolderView(context, convertView);
                    convertView.setTag(chatRightCardHolderView);
                } else {
                    chatRightCardHolderView = (ChatRightCardHolderView) convertView
                            .getTag();
                }
                chatRightCardHolderView.setmMessageUiVo(item, mChatRoomVo, preItemTime);
                chatRightCardHolderView.setResendListener(mResendListener);
                chatRightCardHolderView.setmChatAdapterOperate(mChatAdapterOperate, handler);
                chatRightCardHolderView.refresh();
                break;
            case TYPE_LEFT_APPSTORE_ITEM:
                ChatLeftAppStoreHolderView mChatLeftAppStoreHolderView;
                if (convertView == null) {
                    convertView = inflater
                            .inflate(
                                    R.layout.message_chat_left_appstore_item,
                                    null);
                    mChatLeftAppStoreHolderView = new ChatLeftAppStoreHolderView(context, convertView);
                    convertView.setTag(mChatLeftAppStoreHolderView);
                } else {
                    mChatLeftAppStoreHolderView = (ChatLeftAppStoreHolderView) convertView
                            .getTag();
                }
                mChatLeftAppStoreHolderView.setmMessageUiVo(item, mChatRoomVo, preItemTime, isOfficeAccount);
                mChatLeftAppStoreHolderView.refresh();
                break;
            case TYPE_RIGHT_APPSTORE_ITEM:
                ChatRightAppStoreHolderView mChatRightAppStoreHolderView;
                if (convertView == null) {
                    convertView = inflater
                            .inflate(
                                    R.layout.message_chat_right_appstore_item,
                                    null);
                    mChatRightAppStoreHolderView = new ChatRightAppStoreHolderView(context, convertView);
                    convertView.setTag(mChatRightAppStoreHolderView);
                } else {
                    mChatRightAppStoreHolderView = (ChatRightAppStoreHolderView) convertView
                            .getTag();
                }
                mChatRightAppStoreHolderView.setmMessageUiVo(item, mChatRoomVo, preItemTime);
                mChatRightAppStoreHolderView.setResendListener(mResendListener);
                mChatRightAppStoreHolderView.setmChatAdapterOperate(mChatAdapterOperate, handler);
                mChatRightAppStoreHolderView.refresh();
                break;
            case TYPE_LEFT_LOCATION_ITEM:
                ChatLeftMapHolderView mChatLeftMapHolderView;
                if (convertView == null) {
                    convertView = inflater
                            .inflate(
                                    R.layout.message_chat_left_map_item,
                                    null);
                    mChatLeftMapHolderView = new ChatLeftMapHolderView(context, convertView);
                    convertView.setTag(mChatLeftMapHolderView);
                } else {
                    mChatLeftMapHolderView = (ChatLeftMapHolderView) convertView
                            .getTag();
                }
                mChatLeftMapHolderView.setmMessageUiVo(item, mChatRoomVo, preItemTime, isOfficeAccount);
                mChatLeftMapHolderView.setmChatAdapterOperate(mChatAdapterOperate);
                mChatLeftMapHolderView.refresh();
                break;
            case TYPE_RIGHT_LOCATION_ITEM:
                ChatRightMapHolderView mChatRightMapHolderView;
                if (convertView == null) {
                    convertView = inflater
                            .inflate(
                                    R.layout.message_chat_right_map_item,
                                    null);
                    mChatRightMapHolderView = new ChatRightMapHolderView(context, convertView);
                    convertView.setTag(mChatRightMapHolderView);
                } else {
                    mChatRightMapHolderView = (ChatRightMapHolderView) convertView
                            .getTag();
                }
                mChatRightMapHolderView.setmMessageUiVo(item, mChatRoomVo, preItemTime);
                mChatRightMapHolderView.setResendListener(mResendListener);
                mChatRightMapHolderView.setmChatAdapterOperate(mChatAdapterOperate, handler);
                mChatRightMapHolderView.refresh();
                break;
            case TYPE_LEFT_REDPACKET_ITEM:
                ChatLeftRedPacketHolderView mChatLeftRedPacketHolderView;
                if (convertView == null) {
                    convertView = inflater.inflate(
                            R.layout.message_chat_left_redpacket_item, null);
                    mChatLeftRedPacketHolderView = new ChatLeftRedPacketHolderView(context, convertView);
                    convertView.setTag(mChatLeftRedPacketHolderView);
                } else {
                    mChatLeftRedPacketHolderView = (ChatLeftRedPacketHolderView) convertView.getTag();
                }
                mChatLeftRedPacketHolderView.setmMessageUiVo(item, mChatRoomVo, preItemTime, isOfficeAccount);
                mChatLeftRedPacketHolderView.refresh();
                break;
            case TYPE_RIGHT_REDPACKET_ITEM:
                ChatRightRedPacketHolderView mChatRightRedPacketHolderView;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.message_chat_right_redpacket_item,
                            null);
                    mChatRightRedPacketHolderView = new ChatRightRedPacketHolderView(context, convertView);
                    convertView.setTag(mChatRightRedPacketHolderView);
                } else {
                    mChatRightRedPacketHolderView = (ChatRightRedPacketHolderView) convertView.getTag();
                }
                mChatRightRedPacketHolderView.setmMessageUiVo(item, mChatRoomVo, preItemTime);
                mChatRightRedPacketHolderView.setResendListener(mResendListener);
                mChatRightRedPacketHolderView.setmChatAdapterOperate(mChatAdapterOperate, handler);
                mChatRightRedPacketHolderView.refresh();
                break;
            case TYPE_TEMPLATE_TEXT_ITEM:
                ChatTemplateTextHolderView mChatTemplateTextHolderView;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.message_chat_template_text_item, null);
                    mChatTemplateTextHolderView = new ChatTemplateTextHolderView(context, convertView);
                    convertView.setTag(mChatTemplateTextHolderView);
                } else {
                    mChatTemplateTextHolderView = (ChatTemplateTextHolderView) convertView.getTag();
                }
                // Template and news holders take the room's creator id instead of the room object
                // and get neither isOfficeAccount nor callbacks; mChatRoomVo must be set before
                // such a row is bound.
                mChatTemplateTextHolderView.setmMessageUiVo(item, preItemTime, mChatRoomVo.getCreaterId());
                mChatTemplateTextHolderView.refresh();
                break;
            case TYPE_OFFICE_ACCOUNT_ITEM:
                ChatPublicAccountHolderView mChatPublicAccountHolderView;
                if (convertView == null) {
                    convertView = inflater
                            .inflate(
                                    R.layout.message_chat_business_no_item,
                                    null);
                    mChatPublicAccountHolderView = new ChatPublicAccountHolderView(context, convertView);
                    convertView.setTag(mChatPublicAccountHolderView);
                } else {
                    mChatPublicAccountHolderView = (ChatPublicAccountHolderView) convertView
                            .getTag();
                }
                mChatPublicAccountHolderView.setmMessageUiVo(item, preItemTime, mChatRoomVo.getCreaterId());
                mChatPublicAccountHolderView.refresh();
                break;
            case TYPE_TEMPLATE_RICHTEXT_ITEM:
                ChatTemplateImageHolderView mChatTemplateImageHolderView;
                if (convertView == null) {
                    // Reuses the news layout with a different holder class; the two types have
                    // different ids, so a view recycled from one is never handed to the other.
                    convertView = inflater.inflate(R.layout.message_chat_business_no_item, null);
                    mChatTemplateImageHolderView = new ChatTemplateImageHolderView(context, convertView);
                    convertView.setTag(mChatTemplateImageHolderView);
                } else {
                    mChatTemplateImageHolderView = (ChatTemplateImageHolderView) convertView.getTag();
                }
                mChatTemplateImageHolderView.setmMessageUiVo(item, preItemTime, mChatRoomVo.getCreaterId());
                mChatTemplateImageHolderView.refresh();
                break;
        }
        // Every id that getItemViewType can return has a case above; a new id without a case would
        // return convertView as given, which is null for a fresh row.
        return convertView;
    }

    /**
     * Opens a file attachment, downloading it only when no matching local copy exists. First it
     * tries the message's stored path, then the download folder plus the bare file name; a copy is
     * used only if it exists and its MD5 equals fileMd5. Otherwise, with a network, it queues a
     * download to that folder path and waits for notifyMessage; without one it shows a toast. For
     * example, an empty filePath and fileName docs/plan.pdf lead to checking the download folder
     * for plan.pdf.
     */
    private void downloadFile(final String messageId, final String chatId, final String attachId, String fileName, String filePath, String fileMd5) {

        File file = null;
        if (!TextUtils.isEmpty(filePath)) {
            file = new File(filePath);
        }
        if ((file != null) && file.exists() && TextUtils.equals(MD5Util.getFileMD5(file), fileMd5)) {
            JQFileOpenHelper.open(context, file);
        } else {
            // getLocalFileName drops any directory part, so the target path sits in the download
            // folder; a null fileName is concatenated as the text null.
            String localFilePath = FilePathUtil.getInstance().getFilePath() + getLocalFileName(fileName);
            file = new File(localFilePath);
            if ((file != null) && file.exists() && TextUtils.equals(MD5Util.getFileMD5(file), fileMd5)) {
                JQFileOpenHelper.open(context, file);
            } else {
                if (NetWorkUtil.isNetworkConnected(context)) {
                    // The task carries the attachment id and message id that notifyMessage reads
                    // back, and uses localFilePath as its source path, the path notifyMessage
                    // later opens.
                    ResourceTask task = new ResourceTask();
                    task.setAdded(new Date());
                    task.setMessageId(messageId);
                    task.setChatId(chatId);
                    task.setTempAttachId(attachId);
                    task.setSourceFilePath(localFilePath);
                    task.setMethod(ResourceTaskMethod.DOWNLOAD);
                    task.setUrl(ConfigUtil.getInst().getDownloadUrl(attachId));
                    task.setMimeType(IcolleagueProtocol.AttachmmentType.APPLICATION);
                    // Registration happens before the download is started; canceling the progress
                    // dialog calls removeObserver with the same attachment id, message id and this
                    // adapter.
                    ResourceMessageSubject.getInstance().addObserver(this, attachId, messageId);
                    DialogUtil.getInstance().showProgressDialog(context);
                    DialogUtil.getInstance().setOnCancelListener(new DialogInterface.OnCancelListener() {

                        public void onCancel(DialogInterface dialogInterface) {
                            ResourceMessageSubject.getInstance().removeObserver(attachId, messageId, ChatAdapter.this);
                        }
                    });
                    MessageBizControl.getInstance().getIcResourceControl().download(chatId, task);
                } else {
                    Toast.makeText(context, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Keeps only the last path segment of fileName, so a name such as a/b/report.pdf becomes
     * report.pdf and cannot point outside the download folder; the special names . and .. become
     * empty, and null stays null.
     */
    private static String getLocalFileName(String fileName) {
        if (fileName == null) {
            return null;
        }
        String name = new File(fileName).getName();
        if (".".equals(name) || "..".equals(name)) {
            return "";
        }
        return name;
    }

    /**
     * Builds the styled text for a message, caches it by message id and sets it on the TextView.
     * For @-mention commands the raw content is first turned into display names plus the list of
     * mentioned contacts. A cached entry is reused as is, so keyword highlighting and mention
     * spans are computed on the first bind only, and a later setKeyWord does not change text
     * already cached. Empty content leaves the TextView untouched.
     */
    private void setTextViewText(MessageUiVo item, TextView msg, boolean isMessageChateActivity) {
        List<ContactVo> list = null;
        String content = item.getContent();
        if ((item.getCommandType() != null)
                && (item.getCommandType().getVlaue() == CommandEntityType.CHATING_AT.getValue())) {
            // Both calls read the original content: the contact list is taken before content is
            // replaced with the display-name form.
            list = BaseUtil.getFormatContentToUserList(content);
            content = BaseUtil.getFormatUserToName(content);
        }

        if (!TextUtils.isEmpty(content)) {
            SpannableString spannableString;
            String key = item.getMessageId();
            // The map only ever receives SpannableString objects from this method, so the cast
            // holds for every entry.
            spannableString = (SpannableString) mMsgCacheMap.get(key);
            if (spannableString == null) {
                String keyWord = getKeyWord();
                if (!TextUtils.isEmpty(keyWord)) {
                    spannableString = EmotionUtil.getInstance().getTextStringHightLight(content, keyWord);
                } else {
                    spannableString = new SpannableString(content);
                }

                // Emotion conversion runs only when both bracket characters appear somewhere in
                // the content, not necessarily as a pair.
                if (content.contains("[") && content.contains("]")) {
                    spannableString = EmotionUtil.getInstance().convertSpannableStringToEmotion(context, spannableString,
                            EmotionType.MESSAGE_LIST);
                }
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        ContactVo userBean = list.get(i);
                        // The pattern includes the trailing space, so a name only matches when a
                        // space follows; end covers the at sign, the name and that space. With
                        // name Li and content hi @Li ok, begin is 3 and end is 3 + 2 + 2 = 7,
                        // spanning @Li and its space.
                        String tempText = "@" + userBean.getContactName() + " ";
                        // 为每一处 @联系人 添加点击和高亮
                        int begin = content.indexOf(tempText);
                        while (begin > -1) {
                            int end = userBean.getContactName().length() + begin + 2;
                            if (begin > -1) {
                                spannableString.setSpan(new WCSpanableStringOnClick("", userBean, spanClick), begin, end,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                spannableString.setSpan(new ForegroundColorSpan(hightColor), begin, end,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            // Searching again from end gives each further occurrence its own click
                            // and colour spans; indexOf returning -1 ends the loop.
                            begin = content.indexOf(tempText, end);
                        }
                    }
                }
                mMsgCacheMap.put(key, spannableString);
            }
            msg.setTag(item);
            msg.setText(spannableString, TextView.BufferType.SPANNABLE);
            // LinkMovementMethod is what makes the clickable mention spans and URL spans respond
            // to taps.
            msg.setMovementMethod(LinkMovementMethod.getInstance());

            // Rewrites any URLSpan on the text as a MessageSpanURL over the same range, on a copy
            // whose other spans are cleared. The copy is applied only when the text lacks [ or ],
            // so text with emotions keeps its emotion and mention spans and its original URL
            // spans.
            CharSequence text = msg.getText();
            if (text instanceof Spannable) {
                int end = text.length();
                Spannable sp = (Spannable) msg.getText();
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                style.clearSpans();
                if ((urls != null) && (urls.length > 0)) {
                    for (URLSpan spUrl : urls) {
                        MessageSpanURL myURLSpan = new MessageSpanURL(context, spUrl.getURL());
                        style.setSpan(myURLSpan, sp.getSpanStart(spUrl), sp.getSpanEnd(spUrl),
                                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }

                    if (!text.toString().contains("[") || !text.toString().contains("]")) {
                        msg.setText(style);
                    }
                    if (!isMessageChateActivity) {
                        // Outside the chat screen links get a fixed colour; inside it the TextView
                        // keeps its own link colour.
                        msg.setLinkTextColor(Color.parseColor("#1ae8f0"));
                    }
                }
            }
        }
    }

    public String getKeyWord() {
        return keyWord;
    }

    /**
     * Affects only text formatted after the call, since setTextViewText caches by message id.
     */
    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    /**
     * 从关注点获取的消息
     */
    @Override
    public void notifyMessage(ResourceMessage msg) {
        // The method is consulted only on success; a finished failure is handled the same way for
        // any method.
        ResourceTaskMethod method = msg.getMethod();
        // Only a successful DOWNLOAD opens the file, at the task's source path, which is the path
        // downloadFile chose. A finished failure unregisters the observer and clears the progress
        // dialog and its cancel listener; progress notices (not finished) change nothing.
        if (msg.isSuccess()) {
            String messageId = msg.getMessageId();
            String attanId = msg.getTempAttachId();
            if (method.equals(ResourceTaskMethod.DOWNLOAD)) {
                ResourceMessageSubject.getInstance().removeObserver(attanId, messageId);
                DialogUtil.getInstance().setOnCancelListener(null);
                DialogUtil.getInstance().cancelProgressDialog();
                File file = new File(msg.getSourceFilePath());
                JQFileOpenHelper.open(context, file);
            }
        } else if (msg.isFinish()) {
            ResourceMessageSubject.getInstance().removeObserver(msg.getTempAttachId(), msg.getMessageId(), this);
            DialogUtil.getInstance().setOnCancelListener(null);
            DialogUtil.getInstance().cancelProgressDialog();
        }
    }

    /**
     * 获取当前点击的大图浏览的索引
     *
     * @param messageId 消息的ID
     * @param dataList  图片和视频集合
     * @return 索引，未找到时为0
     */
    public int getPicOrVideoPosition(String messageId, ArrayList<BasePhotoBean> dataList) {
        // For message ids m1, m2, m3 and messageId m3 the result is 2; an unknown id and m1 both
        // give 0.
        int curPosition = 0;
        for (int i = 0; i < dataList.size(); i++) {
            if (TextUtils.equals(messageId, dataList.get(i).messageId)) {
                curPosition = i;
                break;
            }
        }
        return curPosition;
    }

    /**
     * 获取当前会话的所以的图片和视频集合
     *
     * @return 当前会话的所以的图片和视频集合
     */
    public ArrayList<BasePhotoBean> getImageAndVideoList(List<MessageUiVo> messageChatList) {
        // Keeps list order and includes only image and video messages with a non-empty attachment
        // id. Images get the plain download URL as thumbnail and the org variant as the full URL;
        // videos get the scale variant as thumbnail and the plain URL as source. messageId is set
        // on each bean so getPicOrVideoPosition can find the tapped item.
        ArrayList<BasePhotoBean> dataList = new ArrayList<>();
        for (MessageUiVo messageChatVo : messageChatList) {
            String attachId = messageChatVo.getAttachId();
            if (!TextUtils.isEmpty(attachId)) {
                BasePhotoBean bean = new BasePhotoBean();
                bean.userName = messageChatVo.getSenderName();
                bean.userId = messageChatVo.getSenderId();
                bean.attachId = attachId;
                bean.name = messageChatVo.getFileName();
                bean.fileSize = messageChatVo.getFileSize();
                bean.messageId = messageChatVo.getMessageId();
                MimeType mimeType = messageChatVo.getMimeType();
                if (MimeType.IMAGE.equals(mimeType)) {
                    bean.isNetResource = true;
                    bean.thumUrl = ConfigUtil.getInst().getDownloadUrl(bean.attachId);
                    //原图路径
                    bean.url = ConfigUtil.getInst().getDownloadUrl(bean.attachId, "org");
                    dataList.add(bean);
                } else if (MimeType.VIDEO.equals(mimeType)) {
                    bean.isVideo = true;
                    bean.thumUrl = ConfigUtil.getInst().getDownloadUrl(bean.attachId, "scale");
                    bean.url = ConfigUtil.getInst().getDownloadUrl(bean.attachId);
                    dataList.add(bean);
                }
            }
        }
        return dataList;
    }

    /**
     * Removes pending -1 messages, then sets the handler and the text cache to null; UPLOADLISTS
     * messages already queued are not removed. getView passes handler to holders and
     * setTextViewText reads mMsgCacheMap, so this call belongs at the end of the adapter's use.
     */
    public void clearHandler() {
        if (handler != null) {
            handler.removeMessages(-1);
            handler = null;
        }
        if (mMsgCacheMap != null) {
            mMsgCacheMap.clear();
        }
        mMsgCacheMap = null;
    }

    /**
     * Creates the click handler for text spans. An empty text means a mention click whose object
     * is the ContactVo, opening the contact screen with its id as the userid extra; otherwise the
     * text is a link and the object its title, opened through the app store controller's web view
     * intent. Either branch does nothing when its controller is null.
     */
    public void initSpanClick() {
        spanClick = new WCSpanClick() {

            @Override
            public void spannableStringClick(String text, Object object) {
                if (TextUtils.isEmpty(text)) {
                    if (ICContext.getInstance().getMyContactsController() != null) {
                        Intent intent = ICContext.getInstance().getMyContactsController().getContactActivity((Activity) context);
                        try {
                            ContactVo userBean = (ContactVo) object;
                            // Concatenating with the empty string passes the contact id as a
                            // String extra.
                            intent.putExtra("userid", "" + userBean.getContactId());
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (!text.startsWith("http")) {
                        text = "http://" + text;
                    }
                    if(ICContext.getInstance().getAppStoreController() != null ) {
                        String title = (String) object;
                        Intent intent = ICContext.getInstance().getAppStoreController().getEmmWebViewPluginIntent(context, text, title);
                        context.startActivity(intent);
                    }

                }
            }


        };
    }

}
