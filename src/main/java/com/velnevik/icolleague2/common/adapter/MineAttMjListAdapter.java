/*
 * Lists followed sellers by name, and each row has a cancel view that reports the row's sellerNo
 * to the HallAdapterOperate given to setAdapterOperate. Rows are inflated once and reused through
 * a ViewHolder tag. The click handler is rebuilt on each bind and reads the listener field only
 * when a click happens, so a listener set after the rows are drawn still gets their clicks.
 */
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
 * Followed sellers, each row with an unfollow button. The unfollow goes out through
 * HallAdapterOperate, and is dropped while no listener is set.
 */
public class MineAttMjListAdapter extends BaseAdapter {

    /**
     * Callback for the cancel tap. It receives only the seller number, so removing the row and
     * refreshing the list is up to the implementer.
     */
    public interface HallAdapterOperate {
        void onCancleAtt(String sellerNo);
    }

    private Context context;
    private LayoutInflater inflater;
    private List<MineAttMjBean.Data> items;
    /**
     * Can be replaced or set to null at any time. Each click reads whatever value the field holds
     * at that moment.
     */
    private HallAdapterOperate adapterOperate = null;

    public MineAttMjListAdapter(Context context, List<MineAttMjBean.Data> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        if (items == null) {
            this.items = new ArrayList<MineAttMjBean.Data>();
        } else {
            this.items = items;
        }
    }

    public void setAdapterOperate(HallAdapterOperate adapterOperate) {
        this.adapterOperate = adapterOperate;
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
            convertView = inflater.inflate(R.layout.attention_mj_list_item, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.attention_mj_item_name);
            holder.cancel = (TextView) convertView.findViewById(R.id.attention_mj_item_cancel);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Declared final so the anonymous click listener below can capture the item bound at this
        // position.
        final MineAttMjBean.Data item = items.get(position);
        // A null sellerName prints as "null" because of the empty-string prefix.
        holder.name.setText("" + item.sellerName);
        // A new listener per bind, so a recycled row unfollows the seller it now shows.
        holder.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check runs at click time, not bind time, which is why a later
                // setAdapterOperate also covers rows already on screen.
                if (adapterOperate != null) {
                    adapterOperate.onCancleAtt(item.sellerNo);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        public TextView name;
        public TextView cancel;
    }
}
