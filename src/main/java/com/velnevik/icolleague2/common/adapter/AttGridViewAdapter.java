/*
 * Feeds a grid of selectable MineAttPzBean.Data entries. Each cell shows the entry's flmc text. A
 * checked entry (isCheck true) gets a tinted background and a visible check icon, while unchecked
 * cells alternate background by position. setItems swaps the list and triggers a redraw, and
 * getView reuses recycled cells through a ViewHolder kept in the view's tag.
 */
package com.velnevik.icolleague2.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.bean.MineAttPzBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的关注自选adapter
 *
 */
public class AttGridViewAdapter extends BaseAdapter {

    private Context context;
    private List<MineAttPzBean.Data> items;
    private LayoutInflater inflater;

    public AttGridViewAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the data list; null becomes an empty list so later indexing has a list to work on,
     * and notifyDataSetChanged makes the grid re-query getCount and rebind its visible cells.
     */
    public void setItems(List<MineAttPzBean.Data> items) {
        if (items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items = items;
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Until setItems is first called, items is null, so the grid reports no cells.
        return items == null ? 0 : items.size();
    }

    @Override
    public MineAttPzBean.Data getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // Only a fresh view is inflated and searched for its children; a recycled cell takes them
        // from the holder in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_home_allfenlei_itemview_ziview, null);
            viewHolder = new ViewHolder();
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.view_listview_title);
            viewHolder.checkIv = (ImageView) convertView.findViewById(R.id.view_listview_iv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        MineAttPzBean.Data data = items.get(position);

        viewHolder.titleText.setText(data.flmc);
        // Both branches set the background and the icon visibility on every bind, because a
        // recycled cell may still carry the state of the entry it showed before.
        if (data.isCheck) {
            viewHolder.titleText.setBackgroundResource(R.drawable.shape_gz_d9edfe_bg);
            viewHolder.checkIv.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkIv.setVisibility(View.INVISIBLE);
            viewHolder.titleText.setBackgroundResource(R.color.text_color_FBFBFB);

            // Among unchecked cells, even positions override the FBFBFB color just set with white:
            // positions 0 and 2 are white, and 1 and 3 stay FBFBFB.
            if (position % 2 == 0) {
                viewHolder.titleText.setBackgroundResource(R.color.text_color_ffffff);
            }
        }
        return convertView;
    }

    class ViewHolder {
        public TextView titleText;
        public ImageView checkIv;
    }

}
