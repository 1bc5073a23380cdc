package com.velnevik.icolleague2.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.bean.MonopolyMjxyBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Attachment rows showing each file's original name.
 */
public class MjxyFileAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<MonopolyMjxyBean.FjFile> items;

    public MjxyFileAdapter(Context context, List<MonopolyMjxyBean.FjFile> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        if (items == null) {
            this.items = new ArrayList<MonopolyMjxyBean.FjFile>();
        } else {
            this.items = items;
        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public MonopolyMjxyBean.FjFile getItem(int position) {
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
            convertView = inflater.inflate(R.layout.mjxy_file_list_item, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.mjxy_file_item_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MonopolyMjxyBean.FjFile item = items.get(position);
        holder.title.setText("" + item.oldfile);
        return convertView;
    }

    class ViewHolder {
        public TextView title;
    }
}
