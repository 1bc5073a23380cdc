package com.velnevik.icolleague2.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.bean.KhhCardInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Bank names to pick the opening bank from.
 */
public class KhhCardInfoAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<KhhCardInfoBean.Detail> items;

    public KhhCardInfoAdapter(Context context, List<KhhCardInfoBean.Detail> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        if (items == null) {
            this.items = new ArrayList<KhhCardInfoBean.Detail>();
        } else {
            this.items = items;
        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public KhhCardInfoBean.Detail getItem(int position) {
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
        KhhCardInfoBean.Detail item = items.get(position);
        holder.title.setText("" + item.bankName);
        return convertView;
    }

    class ViewHolder {
        public TextView title;
    }
}
