/*
 * Lists members for selection, each row showing the member name and a round head image fetched
 * from a URL built from the member id. The constructor prepares one set of image options shared by
 * all rows. setData swaps the list and refreshes, and getView reuses row views through a holder
 * stored as the view's tag.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.message.service.vo.MemberListVo;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ChoiceMemberAdapter extends BaseAdapter {

    private List<MemberListVo> list;

    private LayoutInflater inflater;

    /**
     * Built once: list_img_selfish shows while loading, for an empty URL and on failure, with
     * memory and disk caching on.
     */
    private DisplayImageOptions options;

    public ChoiceMemberAdapter(Context context, List<MemberListVo> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        int defaultHeadImg = R.drawable.list_img_selfish;
        options = new DisplayImageOptions.Builder().showImageOnLoading(defaultHeadImg).showImageForEmptyUri
                (defaultHeadImg).cacheInMemory(true).cacheOnDisk(true).showImageOnFail(defaultHeadImg).build();
    }

    public void setData(List<MemberListVo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list, whether passed to the constructor or to setData, counts as empty.
        return list != null ? list.size() : 0;
    }

    @Override
    public MemberListVo getItem(int position) {
        return list != null ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            // Inflated without a parent, so the root's XML layout params are not applied.
            convertView = this.inflater.inflate(R.layout.chat_choice_member_item, null);
            vh = ViewHolder.create(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        MemberListVo item = getItem(position);
        vh.memberListName.setText(item.getMemberName());
        String url = ConfigUtil.getInst().getDownloadContactHeadUrl(item.getMemberId());
        ImageLoader.getInstance().displayImage(url, vh.memberListHeadimg, options);
        return convertView;
    }

    /**
     * Static, so it holds no reference to the adapter; create looks up both child views once per
     * inflated row.
     */
    public static class ViewHolder {
        public final RoundedImageView memberListHeadimg;
        public final TextView memberListName;

        private ViewHolder(RoundedImageView memberListHeadimg, TextView memberListName) {
            this.memberListHeadimg = memberListHeadimg;
            this.memberListName = memberListName;
        }

        public static ViewHolder create(View rootView) {
            RoundedImageView memberListHeadimg = (RoundedImageView) rootView.findViewById(R.id.member_list_headimg);
            TextView memberListName = (TextView) rootView.findViewById(R.id.member_list_name);
            return new ViewHolder(memberListHeadimg, memberListName);
        }

    }
}
