package com.velnevik.icolleague2.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.bean.BusinessListInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Attachment rows of a trade preview, showing each file's description.
 */
public class JyygFileAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<BusinessListInfoBean.TextList> items;

    public JyygFileAdapter(Context context, List<BusinessListInfoBean.TextList> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        if (items == null) {
            this.items = new ArrayList<BusinessListInfoBean.TextList>();
        } else {
            this.items = items;
        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public BusinessListInfoBean.TextList getItem(int position) {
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
        BusinessListInfoBean.TextList item = items.get(position);
        holder.title.setText("" + item.ygFileInfo);
        return convertView;
    }

    class ViewHolder {
        public TextView title;
    }
}
