/*
 * Renders a flat list of messages that match a search, one row per MessageUiVo. Every row shows
 * the same title, set through setTitle and read on each bind. getView builds a one-line summary of
 * the message. Ordinary text shows the plain content. Audio, image, file, video and location show
 * a bracketed localized label. Extended text reads the JSON "type" field and picks fields from its
 * "data" object according to that type. The row also shows the formatted send time and the
 * sender's contact avatar. Any exception while binding is caught and printed, so one malformed
 * message does not stop the list from drawing.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.message.service.util.MessageUtil;
import com.velnevik.icolleague2.cmp.message.service.util.TimeUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.BaseUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.cmp.message.MimeType;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 类名：消息全量搜索适配
 */
public class SearchListDetailAdapter extends BaseAdapter {
    //要展示的消息列表
    private ArrayList<MessageUiVo> messageUiVos;
    private LayoutInflater inflater;
    /**
     * Shared by every row. A new value affects only rows bound after the call, because setTitle
     * triggers no refresh.
     */
    private String title;
    /**
     * Kept so getView can resolve the localized media labels through getString.
     */
    private Context context;

    /**
     * 设置搜索Title
     *
     * @param title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public SearchListDetailAdapter(ArrayList<MessageUiVo> messageUiVos, Context context) {
        // The caller's list is held by reference, so changes to it appear here once the list is
        // redrawn.
        this.messageUiVos = messageUiVos;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list gives a count of 0, and getItem then returns null.
        return messageUiVos != null ? this.messageUiVos.size() : 0;
    }

    @Override
    public MessageUiVo getItem(int position) {
        return messageUiVos != null ? this.messageUiVos.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.chat_search_child_item, null, false);
            holder = ItemViewHolder.create(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        // The try covers the whole bind. If parsing fails partway, the fields already set keep
        // their new values and the rest keep what the recycled row last showed.
        try {
            MessageUiVo item = this.getItem(position);
            if (item != null) {
                holder.searchTitle.setText(title);
                // The summary is collected here and set on the content view once, after the mime
                // type branches.
                StringBuffer msg = new StringBuffer();
                String content = item.getContent();
                // The content is formatted before the mime checks, so the JSON parsing in the
                // extended-text branch reads the formatted string.
                content = BaseUtil.getFormatUserToName(content);
                MimeType mimeType = item.getMimeType();
                // The checks compare enum constants, so a null mime type matches none of them and
                // falls through to plain content.
                if (mimeType == MimeType.AUDIO) {
                    // 音频
                    msg.append("[" + context.getString(R.string.base_label_audio) + "]");
                } else if (mimeType == MimeType.IMAGE) {
                    // 图片
                    msg.append("[" + context.getString(R.string.base_label_image) + "]");
                } else if (mimeType == MimeType.APPLICATION) {
                    // 文件
                    msg.append("[" + context.getString(R.string.base_label_file) + "]");
                } else if (mimeType == MimeType.VIDEO) {
                    // 视频
                    msg.append("[" + context.getString(R.string.base_label_vedio) + "]");
                } else if (mimeType == MimeType.LOCATION) {
                    // 地址
                    msg.append("[" + context.getString(R.string.base_label_location) + "]");
                } else if (mimeType == MimeType.EXPANDTEXT) {
                    // 扩展
                    switch (MessageUtil.getStringFromJson(content, "type")) {
                        // Two share types, webShare and wcShare, give the same output: the
                        // bracketed share label followed by data.title, for example "[label]Some
                        // article". A null type makes the String switch throw, and the outer catch
                        // absorbs it.
                        case "webShare":
                            msg.append("[" + context.getString(R.string.base_label_share) + "]");
                            String data_webShare = MessageUtil.getStringFromJson(content, "data");
                            msg.append(MessageUtil.getStringFromJson(data_webShare, "title"));
                            break;
                        case "wcShare":
                            msg.append("[" + context.getString(R.string.base_label_share) + "]");
                            String data_wcShare = MessageUtil.getStringFromJson(content, "data");
                            msg.append(MessageUtil.getStringFromJson(data_wcShare, "title"));
                            break;
                        // News shows the summary that the array helper reads from data, with no
                        // label in front.
                        case "news":
                            String data_news = MessageUtil.getStringFromJson(content, "data");
                            msg.append(MessageUtil.getStringFromJsonArray(data_news, "summary"));
                            break;
                        // A card shows the share-card label without brackets.
                        case "card":
                            msg.append(context.getString(R.string.base_label_share_card));
                            break;
                        // Rich text reads its title through the array helper, while template_text
                        // reads it through the object helper; both wrap the title in brackets.
                        case "template_richtext":
                            String data_richtext = MessageUtil.getStringFromJson(content, "data");
                            msg.append("[" + MessageUtil.getStringFromJsonArray(data_richtext, "title") + "]");
                            break;
                        case "template_text":
                            String data_text = MessageUtil.getStringFromJson(content, "data");
                            msg.append("[" + MessageUtil.getStringFromJson(data_text, "title") + "]");
                            break;
                        // This type shows only the bracketed meeting label.
                        case "xiaoyu":
                            msg.append("[" + context.getString(R.string.base_label_meeting) + "]");
                            break;
                        // The output is "[leftDes]title", both values taken from the data object.
                        case "appstore":
                            String appstore = MessageUtil.getStringFromJson(content, "data");
                            StringBuilder builder = new StringBuilder();
                            builder.append("[" + MessageUtil.getStringFromJson(appstore, "leftDes") + "]");
                            builder.append(MessageUtil.getStringFromJson(appstore, "title"));
                            msg.append(builder.toString());
                            break;
                        // An unknown type appends nothing, so the content line is empty.
                        default:
                            break;
                    }
                } else {
                    // Null content becomes an empty string rather than the text "null".
                    msg.append(content != null ? content : "");
                }
                holder.searchContent.setText(msg.toString());
                // TimeUtil turns the send time into the displayed chat time.
                holder.searchTimetv.setText(TimeUtil.getChatTime(item.getSendTime()));
                // The avatar always comes from the sender's contact head, whatever kind of chat
                // the message came from.
                String url = ConfigUtil.getInst().getDownloadContactHeadUrl(item.getSenderId());
                final int default_icon = R.drawable.list_img_selfish;
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(default_icon)
                        .showImageForEmptyUri(default_icon)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .showImageOnFail(default_icon)
                        .build();
                ImageLoader.getInstance().displayImage(url, holder.searchHeadImg, options);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    private static class ItemViewHolder {
        /**
         * Declared as ImageView, while create always passes a RoundedImageView.
         */
        public final ImageView searchHeadImg;
        public final TextView searchTitle;
        public final TextView searchContent;
        public final TextView searchTips;
        public final TextView searchTimetv;

        private ItemViewHolder(RoundedImageView searchHeadImg, TextView searchTitle, TextView searchContent, TextView searchTips, TextView searchTimetv) {
            this.searchHeadImg = searchHeadImg;
            this.searchTitle = searchTitle;
            this.searchContent = searchContent;
            this.searchTips = searchTips;
            this.searchTimetv = searchTimetv;
        }

        /**
         * Looks up all five child views once per inflated row. The layout is the same child layout
         * SearchListAdapter uses, with a time view added.
         */
        public static ItemViewHolder create(View rootView) {
            RoundedImageView searchHeadImg = (RoundedImageView) rootView.findViewById(R.id.search_headImg);
            TextView searchTitle = (TextView) rootView.findViewById(R.id.search_title);
            TextView searchTips = (TextView) rootView.findViewById(R.id.search_item_tips);
            TextView searchContent = (TextView) rootView.findViewById(R.id.search_content);
            TextView searchTimetv = (TextView) rootView.findViewById(R.id.search_time_tv);
            return new ItemViewHolder(searchHeadImg, searchTitle, searchContent, searchTips, searchTimetv);
        }
    }
}
