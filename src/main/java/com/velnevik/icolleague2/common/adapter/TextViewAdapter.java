package com.velnevik.icolleague2.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.bean.MineAttMjBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Sellers found by the seller search, one name per row.
 */
public class TextViewAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<MineAttMjBean.Data> items;

    public TextViewAdapter(Context context, List<MineAttMjBean.Data> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        if (items == null) {
            this.items = new ArrayList<MineAttMjBean.Data>();
        } else {
            this.items = items;
        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public MineAttMjBean.Data getItem(int position) {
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
            convertView = inflater.inflate(R.layout.textview_list_item, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.textview_list_item_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MineAttMjBean.Data item = items.get(position);
        holder.title.setText("" + item.sellerName);
        return convertView;
    }

    class ViewHolder {
        public TextView title;
    }
}
