/*
 * Fills a grid with one text cell per third-level category and reuses recycled cells through a
 * ViewHolder. Placeholder entries get empty text and a transparent background, so a partial last
 * row keeps the grid's shape without drawing extra cells.
 */
package com.velnevik.icolleague2.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.bean.HomeAllFlListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Third-level category cells of one section of the all-categories page. "占位格子" entries only
 * pad the grid to full rows and are drawn blank.
 */
public class FenLeiGridViewAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<HomeAllFlListBean.Allthirdcategory> items;

    public FenLeiGridViewAdapter(Context context, List<HomeAllFlListBean.Allthirdcategory> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // A null list becomes an empty one, so getItem and getView can index it without a check.
        if (items == null) {
            this.items = new ArrayList<HomeAllFlListBean.Allthirdcategory>();
        } else {
            this.items = items;
        }
    }

    @Override
    public int getCount() {
        // The null check cannot fail after the constructor, but it keeps getCount at 0 if the
        // field is cleared.
        return items == null ? 0 : items.size();
    }

    @Override
    public HomeAllFlListBean.Allthirdcategory getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The cell is inflated without a parent.
            convertView = inflater.inflate(R.layout.home_fenlei_grid_item, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.fenlei_grid_item_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HomeAllFlListBean.Allthirdcategory item = items.get(position);
        // Text and background are set in both branches because a recycled cell may have shown a
        // placeholder or a real category before.
        if (TextUtils.equals(item.thirdcategory, "占位格子")) {
            holder.title.setText("");
            holder.title.setBackgroundResource(R.color.transparent);
        } else {
            // String concatenation turns the category value into display text.
            holder.title.setText("" + item.thirdcategory);
            holder.title.setBackgroundResource(R.color.text_color_FBFBFB);
        }
        return convertView;
    }

    class ViewHolder {
        public TextView title;
    }
}
