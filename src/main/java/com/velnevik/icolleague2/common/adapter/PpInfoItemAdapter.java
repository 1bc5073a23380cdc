/*
 * Binds a list of MonopolyListInfoBean.Jyitem records to rows inflated from
 * monopoly_ppinfo_list_item_zilei, with a single unit string given to the constructor. A null list
 * is replaced by an empty ArrayList, so the count is zero instead of a failure. getView inflates
 * and caches the row's TextViews in a ViewHolder tag only for new rows, then rewrites every field
 * on each call so recycled rows show only the current item.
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
import com.velnevik.icolleague2.bean.MonopolyListInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：品牌专栏详情子列表适配器Adapter
 */
public class PpInfoItemAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<MonopolyListInfoBean.Jyitem> items;
    private String jjdw;

    public PpInfoItemAdapter(Context context, List<MonopolyListInfoBean.Jyitem> items, String jjdw) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        if (items == null) {
            this.items = new ArrayList<MonopolyListInfoBean.Jyitem>();
        }else {
            this.items = items;
        }
        // Appended after sl2 in every row's total, so all rows share this one unit whatever the
        // item holds.
        this.jjdw = jjdw;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public MonopolyListInfoBean.Jyitem getItem(int i) {
        // Throws IndexOutOfBoundsException for a position outside the list, as List.get does.
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids are not stable across changes to the list.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.monopoly_ppinfo_list_item_zilei, null);
            holder = new ViewHolder();

            //品名
            holder.pm = (TextView) convertView.findViewById(R.id.ppinfo_list_item_pm);
            //资源号：
            holder.zyh = (TextView) convertView.findViewById(R.id.ppinfo_list_item_zyh);
            //牌号：
            holder.ph = (TextView) convertView.findViewById(R.id.ppinfo_list_item_ph);
            //规格：
            holder.gg = (TextView) convertView.findViewById(R.id.ppinfo_list_item_gg);
            //捆包号
            holder.kbh = (TextView) convertView.findViewById(R.id.ppinfo_list_item_kbh);
            //总量：
            holder.zl = (TextView) convertView.findViewById(R.id.ppinfo_list_item_zl);
            //仓库：
            holder.ck = (TextView) convertView.findViewById(R.id.ppinfo_list_item_ck);
            //产地：
            holder.cd = (TextView) convertView.findViewById(R.id.ppinfo_list_item_cd);
            //总量：
            holder.zl = (TextView) convertView.findViewById(R.id.ppinfo_list_item_zl);
            //备注：
            holder.bz = (TextView) convertView.findViewById(R.id.ppinfo_list_item_bz);

            convertView.setTag(holder);
        } else {
            // Relies on every recycled row having been created by this method, since only those
            // carry a ViewHolder tag.
            holder = (ViewHolder) convertView.getTag();
        }

        // Every field is concatenated directly after its label, so a null value shows as the text
        // null, and only bz falls back to a placeholder when null or empty. The ph view is filled
        // from item.cz.
        MonopolyListInfoBean.Jyitem item = items.get(position);
        //品名：
        holder.pm.setText(item.pm + "");
        //资源号：
        holder.zyh.setText("资源号："+item.zyh);
        //牌号：
        holder.ph.setText("牌号："+item.cz);
        //规格：
        holder.gg.setText("规格："+item.gg);
        //捆包号：
        holder.kbh.setText("捆包号："+item.kbh);
        //总量：
        holder.zl.setText("总量："+item.sl2 + jjdw);
        //仓库：
        holder.ck.setText("仓库："+item.ck);
        //产地：
        holder.cd.setText("产地："+item.cd);
        //备注：
        holder.bz.setText("备注："+(TextUtils.isEmpty(item.bz) ? "无" : item.bz));

        return convertView;
    }

    /**
     * One reference per TextView in the row, filled when the row is first inflated.
     */
    class ViewHolder {
        public TextView pm;
        public TextView zyh;
        public TextView ph;
        public TextView gg;
        public TextView kbh;
        public TextView zl;
        public TextView ck;
        public TextView cd;
        public TextView bz;
    }
}
