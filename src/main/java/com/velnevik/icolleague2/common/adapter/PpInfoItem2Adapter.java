/*
 * Binds a list of MonopolyListInfoBean.Jyitem records to rows inflated from
 * monopoly_ppinfo_list_item_zilei2. The constructor replaces a null list with an empty ArrayList,
 * so the adapter reports zero rows instead of failing. getView inflates a row only when no
 * recycled view is passed in, caches its TextViews in a ViewHolder kept as the view's tag, and
 * reuses that holder for recycled rows. Each call then rewrites every text field from the item at
 * that position, so no text from an earlier item stays on a reused row.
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
public class PpInfoItem2Adapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<MonopolyListInfoBean.Jyitem> items;
    private String jjdw;

    public PpInfoItem2Adapter(Context context, List<MonopolyListInfoBean.Jyitem> items, String jjdw) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        if (items == null) {
            this.items = new ArrayList<MonopolyListInfoBean.Jyitem>();
        }else {
            this.items = items;
        }
        this.jjdw = jjdw;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public MonopolyListInfoBean.Jyitem getItem(int i) {
        // Goes straight to List.get, so a position outside 0 to size minus one throws
        // IndexOutOfBoundsException.
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is just the position, so an id follows the slot rather than the record when
        // the list changes.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.monopoly_ppinfo_list_item_zilei2, null);
            holder = new ViewHolder();

            //品名
            holder.pm = (TextView) convertView.findViewById(R.id.ppinfo_list_item_pm);
            //材质：
            holder.cz = (TextView) convertView.findViewById(R.id.ppinfo_list_item_caizhi);
            //类型：
            holder.lx = (TextView) convertView.findViewById(R.id.ppinfo_list_item_leixing);
            //资源号：
            holder.zyh = (TextView) convertView.findViewById(R.id.ppinfo_list_item_zyh);
            //牌号：
            holder.ph = (TextView) convertView.findViewById(R.id.ppinfo_list_item_ph);
            //规格：
            holder.gg = (TextView) convertView.findViewById(R.id.ppinfo_list_item_gg);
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

            // Storing the holder as the tag lets a recycled row skip the findViewById lookups in
            // the else branch below.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each of the four pro fields is concatenated with "" before comparison, so a null field
        // becomes the text "null" and picks the fallback: with pro1Desc null and pro1 "Q235" the
        // row shows the fixed default label, a full-width colon, then Q235, and with pro1 null the
        // value part becomes "--". A field whose text really is "null" takes the same fallback.
        MonopolyListInfoBean.Jyitem item = items.get(position);
        //品名：
        holder.pm.setText(item.pm + "");
        //材质：
        holder.cz.setText((TextUtils.equals(item.pro1Desc + "", "null") ? "材质" : item.pro1Desc + "") + "："+(TextUtils.equals(item.pro1 + "", "null") ? "--" : item.pro1 + ""));
        //类型：
        holder.lx.setText((TextUtils.equals(item.pro2Desc + "", "null") ? "类型" : item.pro2Desc + "") + "："+(TextUtils.equals(item.pro2 + "", "null") ? "--" : item.pro2 + ""));
        //牌号：
        holder.ph.setText((TextUtils.equals(item.pro3Desc + "", "null") ? "牌号" : item.pro3Desc + "") + "："+(TextUtils.equals(item.pro3 + "", "null") ? "--" : item.pro3 + ""));
        //规格：
        holder.gg.setText((TextUtils.equals(item.pro4Desc + "", "null") ? "规格" : item.pro4Desc + "") + "："+(TextUtils.equals(item.pro4 + "", "null") ? "--" : item.pro4 + ""));
        //总量：
        if (!TextUtils.isEmpty(item.flag2) && TextUtils.equals("1", item.flag2)){
            // Only when flag2 is exactly "1" is the total taken from sl1 with the item's own jjdw
            // appended, so sl1 20 and jjdw "t" show the label followed by 20t.
            holder.zl.setText("总量："+item.sl1 + item.jjdw);
        }else {
            // Any other flag2, including null or empty, shows sl2 followed by a fixed unit suffix.
            holder.zl.setText("总量："+item.sl2 + "吨");
        }
        //仓库：
        holder.ck.setText("仓库："+item.ck);
        //产地：
        holder.cd.setText("产地："+item.cd);
        //捆包号/资源号：
        holder.zyh.setText("捆包号/资源号："+item.kbh + "/" + item.zyh);
        //备注：
        holder.bz.setText("备注："+(TextUtils.isEmpty(item.bz) ? "无" : item.bz));

        // ck, cd, kbh and zyh are concatenated without a null check, so a null field shows as the
        // text null, while bz falls back to a fixed placeholder when it is null or empty.
        return convertView;
    }

    /**
     * Holds one reference per TextView of a row, filled once when the row is inflated and read
     * back from the tag on reuse.
     */
    class ViewHolder {
        //品名：
        public TextView pm;
        //材质：
        public TextView cz;
        //类型：
        public TextView lx;
        //资源号：
        public TextView zyh;
        //牌号：
        public TextView ph;
        //规格：
        public TextView gg;
        //总量：
        public TextView zl;
        //仓库：
        public TextView ck;
        //产地：
        public TextView cd;
        //备注：
        public TextView bz;
    }
}
