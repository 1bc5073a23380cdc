/*
 * Backs the expandable "more" screen that lists every match in one search category. Unlike
 * SearchListAdapter, the children come from one flat list that is not split by group. Every group
 * reports the full list size, and each child position reads straight from that list, so with
 * several groups each would repeat the same children. getGroupView shows the group title.
 * getChildView always shows a full result row with a title, formatted content and an avatar chosen
 * by chat type. Both methods recycle rows through holders kept in the view tags.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.message.service.vo.SearchListGroupUiVo;
import com.velnevik.icolleague2.cmp.message.service.vo.SearchListItemUiVo;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.BaseUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 类名：更多的二级界面的适配器
 */

public class SearchListMoreAdapter extends BaseExpandableListAdapter {
    //group列表数据
    ArrayList<SearchListGroupUiVo> groupArray;
    //child数据全集
    ArrayList<SearchListItemUiVo> childArray;
    private LayoutInflater inflater;

    public SearchListMoreAdapter(ArrayList<SearchListGroupUiVo> groupArray, ArrayList<SearchListItemUiVo> childArray, Context context) {
        this.groupArray = groupArray;
        this.childArray = childArray;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getGroupCount() {
        return groupArray != null ? groupArray.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The count ignores groupPosition; a null list gives 0.
        return childArray != null ? childArray.size() : 0;
    }

    @Override
    public SearchListGroupUiVo getGroup(int groupPosition) {
        return groupArray.get(groupPosition);
    }

    @Override
    public SearchListItemUiVo getChild(int groupPosition, int childPosition) {
        // groupPosition is not used; the index goes straight into the flat list.
        return childArray.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            // Inflates the header only when no recycled view is offered; otherwise it reuses the
            // holder from the tag.
            convertView = inflater.inflate(R.layout.chat_search_head_item, null, false);
            holder = GroupViewHolder.create(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        holder.searchGroupTitle.setText(groupArray.get(groupPosition).getTitle());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.chat_search_child_item, null, false);
            holder = ItemViewHolder.create(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        // All four visibilities are set on each bind. This layout also holds the tip view, which
        // is always hidden here.
        holder.searchHeadImg.setVisibility(View.VISIBLE);
        holder.searchContent.setVisibility(View.VISIBLE);
        holder.searchTitle.setVisibility(View.VISIBLE);
        holder.searchTips.setVisibility(View.GONE);
        // No null check is needed: a child is only bound after getChildrenCount has reported a
        // positive size, which requires a non-null list.
        SearchListItemUiVo searchListItemUiVo = childArray.get(childPosition);
        holder.searchTitle.setText(searchListItemUiVo.getTitle());
        // The content passes through BaseUtil.getFormatUserToName, just as in the first-level
        // list.
        holder.searchContent.setText(BaseUtil.getFormatUserToName(searchListItemUiVo.getContent()));
        String url;
        // Private chats use the creator's contact head, subscriptions use the creator's
        // public-number head, and other types use the group chat head by chat id. The room and its
        // chat type must be non-null.
        if (searchListItemUiVo.getChatRoomVo().getChatType().equals(ChatType.PRIVATE)) {
            url = ConfigUtil.getInst().getDownloadContactHeadUrl(searchListItemUiVo.getChatRoomVo().getCreaterId());
        } else if (searchListItemUiVo.getChatRoomVo().getChatType().equals(ChatType.SUBSCRIBE)) {
            url = ConfigUtil.getInst().getDownloadPublicNumHeadUrl(searchListItemUiVo.getChatRoomVo().getCreaterId());
        } else {
            url = ConfigUtil.getInst().getDownloadChatHeadUrl(searchListItemUiVo.getChatId());
        }
        // One placeholder covers loading, empty URI and failure, so recycled rows never show a
        // stale avatar.
        final int defaultHeadImg = R.drawable.list_img_selfish;
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultHeadImg)
                .showImageForEmptyUri(defaultHeadImg)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnFail(defaultHeadImg)
                .build();
        ImageLoader.getInstance().displayImage(url, holder.searchHeadImg, options);
        return convertView;
    }

    //每个group的标签
    private int getChatId(int groupPosition) {
        return groupArray.get(groupPosition).getChatEntityType().getValue();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child is selectable, so taps reach the list's child click listener.
        return true;
    }

    //child的ViewHolder
    private static class ItemViewHolder {
        public final RoundedImageView searchHeadImg;
        public final TextView searchTitle;
        public final TextView searchContent;
        public final TextView searchTips;

        private ItemViewHolder(RoundedImageView searchHeadImg, TextView searchTitle, TextView searchContent, TextView searchTips) {
            this.searchHeadImg = searchHeadImg;
            this.searchTitle = searchTitle;
            this.searchContent = searchContent;
            this.searchTips = searchTips;
        }

        /**
         * Looks up the four child views once per inflated row.
         */
        public static ItemViewHolder create(View rootView) {
            RoundedImageView searchHeadImg = (RoundedImageView) rootView.findViewById(R.id.search_headImg);
            TextView searchTitle = (TextView) rootView.findViewById(R.id.search_title);
            TextView searchTips = (TextView) rootView.findViewById(R.id.search_item_tips);
            TextView searchContent = (TextView) rootView.findViewById(R.id.search_content);
            return new ItemViewHolder(searchHeadImg, searchTitle, searchContent, searchTips);
        }
    }

    //group的ViewHolder
    private static class GroupViewHolder {
        public final TextView searchGroupTitle;

        private GroupViewHolder(TextView searchGroupTitle) {
            this.searchGroupTitle = searchGroupTitle;
        }

        /**
         * Looks up the header's title view once per inflated header row.
         */
        public static GroupViewHolder create(View rootView) {
            TextView searchGroupTitle = (TextView) rootView.findViewById(R.id.search_group_title);
            return new GroupViewHolder(searchGroupTitle);
        }
    }
}
