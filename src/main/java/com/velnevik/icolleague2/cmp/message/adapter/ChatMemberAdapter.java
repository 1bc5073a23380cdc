/*
 * Binds a list of chat members to a list widget, one row per member with a head image loaded from
 * a URL built from the contact id and the member's user name. setData swaps the backing list and
 * refreshes the list. getView inflates a row once, caches its child views in a ViewHolder stored
 * as the row's tag, and reuses them on recycled rows.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.message.service.entity.ChatMemberEntity;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ChatMemberAdapter extends BaseAdapter {

    /**
     * Starts empty, so getCount is 0 before any setData; setData may also set null, which getCount
     * reports as 0.
     */
    private ArrayList<ChatMemberEntity> contactVos = new ArrayList<>();

    private final LayoutInflater inflater;

    public ChatMemberAdapter(Context mContext) {
        inflater = LayoutInflater.from(mContext);
    }

    public void setData(ArrayList<ChatMemberEntity> contactVos) {
        // Keeps the caller's list by reference, so changes the caller makes to it show on the next
        // refresh.
        this.contactVos = contactVos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return contactVos != null ? contactVos.size() : 0;
    }

    @Override
    public ChatMemberEntity getItem(int position) {
        return contactVos != null ? contactVos.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            // Passing parent with false applies the parent's layout params without attaching the
            // row; the XML root must be a LinearLayout for the cast below.
            View view = inflater.inflate(R.layout.chat_room_member_item, parent, false);
            vh = ViewHolder.create((LinearLayout) view);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        ChatMemberEntity item = getItem(position); 
        String headUrl = ConfigUtil.getInst().getDownloadContactHeadUrl(item.getContactId());
        ImageLoader.getInstance().displayImage(headUrl, vh.memberImg);
        vh.memberTv.setText(item.getUserName());
        // On a recycled row this root is the same view as convertView.
        return vh.rootView;
    }

    private static class ViewHolder {
        public final LinearLayout rootView;
        public final ImageView memberImg;
        public final TextView memberTv;

        private ViewHolder(LinearLayout rootView, ImageView memberImg, TextView memberTv) {
            this.rootView = rootView;
            this.memberImg = memberImg;
            this.memberTv = memberTv;
        }

        public static ViewHolder create(LinearLayout rootView) {
            ImageView memberImg = (ImageView) rootView.findViewById(R.id.member_img);
            TextView memberTv = rootView.findViewById(R.id.member_tv);
            return new ViewHolder(rootView, memberImg, memberTv);
        }

    }
}
