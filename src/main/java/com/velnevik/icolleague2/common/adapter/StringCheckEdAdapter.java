/*
 * Binds StringDataBean entries to a one-line row whose text colour and background follow the
 * entry's isCheck flag. Rows are inflated once and reused through a ViewHolder tag, and every bind
 * reads title and isCheck again, so the highlight follows the list's current state. Nothing here
 * writes isCheck, so whether one or several rows are checked is decided entirely outside the
 * adapter.
 */
package com.velnevik.icolleague2.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.bean.StringDataBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Text rows of a category list; a row whose isCheck is set is shown highlighted. The list is kept
 * by reference, so callers flip isCheck and call notifyDataSetChanged.
 */
public class StringCheckEdAdapter extends BaseAdapter {

    /**
     * Kept for reading colour resources during getView.
     */
    private Context context;
    private LayoutInflater inflater;
    private List<StringDataBean> items;

    public StringCheckEdAdapter(Context context, List<StringDataBean> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // A null list becomes an empty one, so getCount is 0 and no rows are requested.
        if (items == null) {
            this.items = new ArrayList<StringDataBean>();
        } else {
            this.items = items;
        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public StringDataBean getItem(int position) {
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
            convertView = inflater.inflate(R.layout.string_check_list_item, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.string_check_item_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        StringDataBean item = items.get(position);
        // A null title prints as "null" because of the empty-string prefix.
        holder.title.setText("" + item.title);
        // Both branches set colour and background, since a recycled row keeps the last state.
        if (item.isCheck) {
            // getColor resolves the colour resource to an ARGB int for setTextColor, while
            // setBackgroundResource takes the resource id directly.
            holder.title.setTextColor(context.getResources().getColor(R.color.text_color_0066ff));
            holder.title.setBackgroundResource(R.color.text_color_ffffff);
        } else {
            holder.title.setTextColor(context.getResources().getColor(R.color.text_color_333333));
            holder.title.setBackgroundResource(R.color.text_color_FBFBFB);
        }
        return convertView;
    }

    class ViewHolder {
        public TextView title;
    }
}
