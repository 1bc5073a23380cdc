/*
 * Feeds a list view with search matches, one row per ChatForSearch protocol object. getView
 * inflates the row layout only when no recycled view is offered, keeps the head image and title
 * views in an ItemViewHolder stored as the view's tag, and then binds the row. The title shows the
 * match title followed by its member count in parentheses. The head image URL is built from the
 * chat id and handed to the shared ImageLoader, with one placeholder drawable for the loading,
 * empty and failed states.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 类名：同事搜索匹配列表
 */
public class SearchColleagueAdapter extends BaseAdapter {
    //要展示的列表
    private List<IcolleagueProtocol.ChatForSearch> items;
    private LayoutInflater inflater;

    public SearchColleagueAdapter(Context context, List<IcolleagueProtocol.ChatForSearch> items) {
        // A null list leaves the field null, so getCount reports 0 and getItem returns null
        // instead of throwing.
        if (items != null) {
            this.items = items;
        }
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items != null ? this.items.size() : 0;
    }

    @Override
    public IcolleagueProtocol.ChatForSearch getItem(int position) {
        return items != null ? this.items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is only the row position, so an item's id changes whenever items ahead of it are
        // added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        // A null convertView means there is no recycled row. Otherwise the holder attached as the
        // tag at first inflation is reused, which avoids repeating the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.search_colleague_item, null, false);
            holder = ItemViewHolder.create(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        IcolleagueProtocol.ChatForSearch item = this.getItem(position);
        if (item != null) {
            // For example, the title "Project" with 5 members shows "Project (5)".
            holder.searchTitle.setText(item.getTitle()+" ("+item.getMemberSize()+")");
            String url = ConfigUtil.getInst().getDownloadContactHeadUrl(item.getChatId());
            final int defaultHeadImg = R.drawable.list_img_selfish;
            // One drawable covers loading, empty URI and failure, so a recycled row shows the
            // placeholder rather than the previous row's picture while the new one loads.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(defaultHeadImg)
                    .showImageForEmptyUri(defaultHeadImg)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageOnFail(defaultHeadImg)
                    .build();
            ImageLoader.getInstance().displayImage(url, holder.searchHeadImg, options);
        }
        return convertView;
    }

    private static class ItemViewHolder {
        public final RoundedImageView searchHeadImg;
        public final TextView searchTitle;

        private ItemViewHolder(RoundedImageView searchHeadImg, final TextView searchTitle) {
            this.searchHeadImg = searchHeadImg;
            this.searchTitle = searchTitle;
        }

        /**
         * Looks up both child views by id once per inflated row. If the layout lacks an id, the
         * matching field holds null.
         */
        public static ItemViewHolder create(View rootView) {
            RoundedImageView searchHeadImg = (RoundedImageView) rootView.findViewById(R.id.search_headImg);
            TextView searchTitle = (TextView) rootView.findViewById(R.id.search_title);
            return new ItemViewHolder(searchHeadImg, searchTitle);
        }
    }
}
