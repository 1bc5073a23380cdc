/*
 * Backs the chat session list, turning each ChatRoomVo into a row with a time, a title, an
 * optional index letter, an avatar and a one-line preview. getView binds a new or recycled row
 * through a ViewHolder and picks the avatar source by chat type. It then hands the preview to
 * setMsgContent, which builds the text from the draft, the mime type or a JSON payload read by the
 * two JSON helpers. All rows share the list reference and the highlight colour read in the
 * constructor, and replacing the list goes through setChatRoomList so the view refreshes.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.velnevik.icolleague2.emotion.EmotionType;
import com.velnevik.icolleague2.emotion.EmotionUtil;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.BaseUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DateUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;
import com.velnevik.icolleague2.utils.cmp.message.MimeType;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 消息列表Adapter
 */
public class GroupAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, and never null after construction because setChatRoomList
     * substitutes an empty list.
     */
    private List<ChatRoomVo> chatRoomList;
    private Context context;
    private LayoutInflater inflater;
    private DisplayImageOptions options;
    /**
     * Resolved once from lock_red and reused to colour the draft and @ prefixes in the preview.
     */
    private int spannableStringColor;

    public GroupAdapter(Context context, List<ChatRoomVo> chatRoomList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.setChatRoomList(chatRoomList);
        this.spannableStringColor = this.context.getResources().getColor(R.color.lock_red);

        int defaultHeadImg = R.drawable.base_default_header_img;
        // Shared by every avatar load: the default header image covers loading, an empty URL and
        // failure, and loaded images are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()//
                .showImageOnLoading(defaultHeadImg)//
                .showImageForEmptyUri(defaultHeadImg)//
                .showImageOnFail(defaultHeadImg)//
                .cacheInMemory(true)//
                .cacheOnDisk(true).build();
    }

    public void setChatRoomList(List<ChatRoomVo> chatRoomList) {
        if (chatRoomList == null) {
            this.chatRoomList = new ArrayList<>();
        } else {
            this.chatRoomList = chatRoomList;
        }

        // Refreshes right after every replacement, including the one made from the constructor, so
        // callers need not notify separately.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return chatRoomList.size();
    }

    @Override
    public Object getItem(int position) {
        return chatRoomList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever rows are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled row already carries its ViewHolder in its tag, so only new rows inflate the
        // layout and look up their views.
        if (convertView == null) {
            /*
             * 加载布局，绑定控件
             */
            convertView = inflater.inflate(R.layout.fragment_message_chat_item, null);
            viewHolder = new ViewHolder();
            viewHolder.personalIndex = (TextView) convertView.findViewById(R.id.personal_index);
            viewHolder.itemLine = convertView.findViewById(R.id.line);
            viewHolder.headPicIv = (RoundedImageView) convertView.findViewById(R.id.head_img);
            viewHolder.contentTv = (TextView) convertView.findViewById(R.id.content_tv);
            viewHolder.timeTv = (TextView) convertView.findViewById(R.id.time_tv);
            viewHolder.titleTv = (TextView) convertView.findViewById(R.id.title_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ChatRoomVo chatRoomVo = chatRoomList.get(position);
        String title = chatRoomVo.getTitle();

        // A sendTime below this cutoff falls back to lastAction, and a lastAction of 0 leaves the
        // time blank. Every branch sets the text because a recycled row would otherwise keep the
        // previous row's time.
        if (chatRoomVo.sendTime < 11111L) {
            if (chatRoomVo.getLastAction() != (0L)) {
                viewHolder.timeTv.setText(DateUtil.getChatTime(chatRoomVo.getLastAction()));
            } else {
                viewHolder.timeTv.setText("");
            }
        } else {
            viewHolder.timeTv.setText(DateUtil.getChatTime(chatRoomVo.sendTime));
        }

        // A null or empty title clears the field so a recycled row does not show an earlier title.
        if (!TextUtils.isEmpty(title)) {
            viewHolder.titleTv.setText(title);
        } else {
            viewHolder.titleTv.setText("");
        }

        // The divider under a row is hidden when the next row starts a new index section or when
        // this is the last row. For example, with three rows where only row 2 has showIndex, row 0
        // shows its line, row 1 hides it before the section, and row 2 hides it as the last row.
        if (position < getCount() - 1) {
            if (chatRoomList.get(position + 1).showIndex) {// 好友列表，显示指示符，最后一条数据不需要显示
                viewHolder.itemLine.setVisibility(View.GONE);
            } else {
                viewHolder.itemLine.setVisibility(View.VISIBLE);
            }
        } else if (position == getCount() - 1) {
            viewHolder.itemLine.setVisibility(View.GONE);
        }

        // sortKey acts as the section header shown above rows that begin a group.
        if (chatRoomVo.showIndex) {
            viewHolder.personalIndex.setText(chatRoomVo.sortKey);
            viewHolder.personalIndex.setVisibility(View.VISIBLE);
        } else {
            viewHolder.personalIndex.setVisibility(View.GONE);
        }
        String url = "";
        // Direct chats and subscriptions load their avatar by creator id, while colleague and
        // discussion groups load it by chat id. The fixed types use bundled drawables, and any
        // other type gets the default header.
        if (chatRoomVo.getChatType().equals(ChatType.PRIVATE)) {// 单聊
            //加载individual
            url = ConfigUtil.getInst().getDownloadContactHeadUrl(chatRoomVo.getCreaterId());
            ImageLoader.getInstance().displayImage(url, viewHolder.headPicIv, options);
        } else if (chatRoomVo.getChatType().equals(ChatType.COLLEAGUE) || chatRoomVo.getChatType().equals(ChatType.DISCUSS)) {// 群聊
            //加载group
            url = ConfigUtil.getInst().getDownloadChatHeadUrl(chatRoomVo.getChatId());
            ImageLoader.getInstance().displayImage(url, viewHolder.headPicIv, options);
        } else if (chatRoomVo.getChatType().equals(ChatType.SUBSCRIBE)) {// 认证公众号
            url = ConfigUtil.getInst().getDownloadPublicNumHeadUrl(chatRoomVo.getCreaterId());
            ImageLoader.getInstance().displayImage(url, viewHolder.headPicIv, options);
        } else if (chatRoomVo.getChatType().equals(ChatType.SYS)) {// 系统消息
            viewHolder.headPicIv.setImageResource(R.drawable.list_img_sysmsg);
        } else if (chatRoomVo.getChatType().equals(ChatType.APP)) {// app消息
            viewHolder.headPicIv.setImageResource(R.drawable.ic_app_msg);
        } else if (chatRoomVo.getChatType().equals(ChatType.WC)) {
            viewHolder.headPicIv.setImageResource(R.drawable.ic_wc_msg);
        } else if (chatRoomVo.getChatType().equals(ChatType.THIRT_BIZ)) {// 业务消息
            viewHolder.headPicIv.setImageResource(R.drawable.ic_business_msg);
        } else if (chatRoomVo.getChatType().equals(ChatType.TOP)) {
            Resources resources = context.getResources();
            // 按头像名称查找本包内的drawable资源，找不到时使用默认头像
            int indentify = resources.getIdentifier(context.getPackageName() + ":drawable/" + chatRoomVo.getHeadPicPath(), null, null);
            try {
                if (indentify <= 0) {
                    indentify = R.drawable.base_default_header_img;
                }
                viewHolder.headPicIv.setImageResource(indentify);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            viewHolder.headPicIv.setImageResource(R.drawable.base_default_header_img);
        }

        setMsgContent(chatRoomVo, viewHolder.contentTv);

        return convertView;
    }

    /**
     * 根据聊天会话的类型设置内容
     *
     * @param chatRoomUiVo
     * @param contentTv
     */
    private void setMsgContent(ChatRoomVo chatRoomUiVo, TextView contentTv) {
        StringBuffer msg = new StringBuffer();
        String content = chatRoomUiVo.content;
        // content1 is the content after user-name formatting; both the JSON lookups and the plain
        // preview read it instead of the raw content.
        String content1 = BaseUtil.getFormatUserToName(content);
        String draft = chatRoomUiVo.getDraft();
        // A non-empty draft is shown unless there is an unread @ mention, meaning a non-empty
        // at-message id and a notice count above 0. In that case the normal preview with the @
        // prefix is shown instead.
        if (!TextUtils.isEmpty(draft) && (TextUtils.isEmpty(chatRoomUiVo.getChatAtMessageId()) || chatRoomUiVo.getNoticeCount() <= 0)) {
            //消息列表显示草稿
            draft = ("[" + context.getString(R.string.base_label_draft) + "]")
                    + draft;
            SpannableString ss = (SpannableString) EmotionUtil.getInstance()
                    .convertStringToSpannable(context, draft,
                            EmotionType.CHAT_LIST);
            // Colours the characters at offsets 1 and 2 (end exclusive), the ones right after the
            // opening bracket of the draft label.
            ss.setSpan(new ForegroundColorSpan(spannableStringColor), 1, 3,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            contentTv.setText(ss);
        } else {
            MimeType mimeType = chatRoomUiVo.getMimeType();
            if (mimeType == MimeType.AUDIO) {
                msg.append("[" + context.getString(R.string.base_label_audio) + "]");
            } else if (mimeType == MimeType.IMAGE) {
                msg.append("[" + context.getString(R.string.base_label_image) + "]");
            } else if (mimeType == MimeType.APPLICATION) {
                msg.append("[" + context.getString(R.string.base_label_file) + "]");
            } else if (mimeType == MimeType.VIDEO) {
                msg.append("[" + context.getString(R.string.base_label_vedio) + "]");
            } else if (mimeType == MimeType.LOCATION) {
                msg.append("[" + context.getString(R.string.base_label_location) + "]");
            } else if (mimeType == MimeType.EXPANDTEXT) {
                // type comes from the JSON payload. Non-JSON content or a missing key yields "",
                // which falls to default and shows the formatted text itself.
                switch (getStringFromJson(content1, "type")) {
                    case "news"://是不是资讯信息
                        // For news, only the summary of the first element of the data array is
                        // shown.
                        msg.append(getStringFromJsonArray(getStringFromJson(content1, "data"), "summary"));
                        break;
                    case "xiaoyu"://是不是会议信息
                        msg.append("[" + context.getString(R.string.base_label_meeting) + "]");
                        break;
                    case "card"://是不是分享名片
                        msg.append(context.getString(R.string.base_label_share_card));
                        break;
                    case "wcShare"://是不是分享文章
                        msg.append("[" + context.getString(R.string.base_label_share) + "]" + getStringFromJson(getStringFromJson(content1, "data"), "title"));
                        break;
                    case "template_text"://是不是文本板式消息
                        // template_text reads title from data as an object, while
                        // template_richtext below reads it from the first element of data as an
                        // array.
                        msg.append("[" + getStringFromJson(getStringFromJson(content1, "data"), "title") + "]");
                        break;
                    case "template_richtext"://是不是富文本板式消
                        msg.append("[" + getStringFromJsonArray(getStringFromJson(content1, "data"), "title") + "]");
                        break;
                    case "webShare"://是不是分享文章
                        msg.append("[" + context.getString(R.string.base_label_share) + "]" + getStringFromJson(getStringFromJson(content1, "data"), "title"));
                        break;
                    case "appstore"://应用推荐
                        // Shown as "[leftDes]title". A missing field becomes an empty string, so a
                        // payload with only a title of "Mail" gives "[]Mail".
                        msg.append("[" + getStringFromJson(getStringFromJson(content1, "data"), "leftDes") + "]" + getStringFromJson(getStringFromJson(content1, "data"), "title"));
                        break;
                    default://普通的消息内容
                        if (chatRoomUiVo.getChatType().getVlaue() == ChatType.WC.getVlaue()) {
                            content1 = content1 == null ? "" : content1;
                            msg.append(content1);
                        } else {
                            content1 = content1 == null ? "" : content1;
                            msg.append(content1);
                        }
                        break;
                }

            } else {
                // Any other mime type shows the formatted content, with null turned into an empty
                // string.
                content1 = content1 == null ? "" : content1;
                msg.append(content1);
            }

            String text = msg.toString();
            //非单聊时在内容前加上发送者名称
            if (!TextUtils.isEmpty(chatRoomUiVo.getSenderName()) && chatRoomUiVo.getChatType() != ChatType.PRIVATE &&
                    !TextUtils.isEmpty(msg.toString()) && msg.toString().indexOf(chatRoomUiVo.getSenderName()) == -1) {
                text = chatRoomUiVo.getSenderName() + ":" + msg.toString();
            }
            int index = 0;
            // index records how many leading characters get the highlight colour once the @ label
            // has been added in front.
            if (!TextUtils.isEmpty(chatRoomUiVo.getChatAtMessageId()) && chatRoomUiVo.getNoticeCount() > 0) {//消息列表显示@
                text = ("[" + context.getString(R.string.base_label_at) + "]") + text;
                index = 5;
            }
            // Formatting runs again over the whole composed text, including the sender prefix and
            // the @ label.
            text = BaseUtil.getFormatUserToName(text);
            // Replaces emotion codes with image spans sized for the chat list.
            SpannableString ss = EmotionUtil.getInstance().convertStringToSpannableString(context, text, EmotionType.CHAT_LIST);
            if (index > 0) {
                // Colours characters 0 up to index (end exclusive), which covers the start of the
                // @ prefix.
                ss.setSpan(new ForegroundColorSpan(spannableStringColor), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            contentTv.setText(ss);
        }

    }

    /**
     * Caches the row's views in the row tag so getView skips findViewById on recycled rows.
     */
    class ViewHolder {
        TextView personalIndex;
        View itemLine;
        RoundedImageView headPicIv;
        TextView contentTv, timeTv, titleTv;
    }


    /**
     * Parses with org.json. Any exception, such as content that is not a JSON object or a missing
     * key, returns "", so callers can chain lookups without null checks.
     */
    public static String getStringFromJson(String content, String key) {
        String value = "";
        try {
            JSONObject jsonObject = new JSONObject(content);
            value = jsonObject.getString(key);
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Parses with fastjson and reads the key only from the first element. A null or empty array, a
     * missing key or a parse error all return "".
     */
    public String getStringFromJsonArray(String content, String key) {
        String value = "";
        try {
            JSONArray jsonArray = JSONArray.parseArray(content);
            if (jsonArray != null && jsonArray.size() > 0) {
                com.alibaba.fastjson.JSONObject jsonObject = jsonArray.getJSONObject(0);
                String found = jsonObject.getString(key);
                value = found == null ? "" : found;
            }
        } catch (Exception e) {
        }
        return value;
    }

}
