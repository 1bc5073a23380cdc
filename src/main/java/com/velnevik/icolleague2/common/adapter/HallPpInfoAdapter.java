/*
 * Binds detail rows of HallPplistItemBean.Data, each a set of labeled fields in which missing
 * values show "--" or a default text. A null list is replaced with an empty one at construction.
 * The isJiaQ flag fixed there decides whether the remark comes from remark_full or from bz.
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
import com.velnevik.icolleague2.bean.HallPplistItemBean;

import java.util.ArrayList;
import java.util.List;

public class HallPpInfoAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<HallPplistItemBean.Data> items;

    private boolean isJiaQ = false;

    /**
     * Stores the given list reference; null becomes an empty list, so getCount and getView never
     * work on null.
     */
    public HallPpInfoAdapter(Context context, List<HallPplistItemBean.Data> items, boolean isJiaQ) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        if (items == null){
            this.items = new ArrayList<>();
        }else {
            this.items = items;
        }
        this.isJiaQ = isJiaQ;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public HallPplistItemBean.Data getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        if (view == null) {
            view = inflater.inflate(R.layout.monopoly_ppinfo_list_item_zilei, null);
            viewHolder = new ViewHolder();
            viewHolder.pm = (TextView) view.findViewById(R.id.ppinfo_list_item_pm);
            viewHolder.zyh = (TextView) view.findViewById(R.id.ppinfo_list_item_zyh);
            viewHolder.ph = (TextView) view.findViewById(R.id.ppinfo_list_item_ph);
            viewHolder.gg = (TextView) view.findViewById(R.id.ppinfo_list_item_gg);
            viewHolder.kbh = (TextView) view.findViewById(R.id.ppinfo_list_item_kbh);
            viewHolder.zl = (TextView) view.findViewById(R.id.ppinfo_list_item_zl);
            viewHolder.ck = (TextView) view.findViewById(R.id.ppinfo_list_item_ck);
            viewHolder.cd = (TextView) view.findViewById(R.id.ppinfo_list_item_cd);
            viewHolder.zl = (TextView) view.findViewById(R.id.ppinfo_list_item_zl);
            viewHolder.bz = (TextView) view.findViewById(R.id.ppinfo_list_item_bz);
            viewHolder.line1 = view.findViewById(R.id.ppinfo_line1);
            viewHolder.line2 = view.findViewById(R.id.ppinfo_line2);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Separator visibility is reset on every bind, so each row, recycled or new, hides line1
        // and shows line2.
        viewHolder.line1.setVisibility(View.GONE);
        viewHolder.line2.setVisibility(View.VISIBLE);
        HallPplistItemBean.Data item = items.get(position);
        viewHolder.pm.setText(""+item.pm);
        // Empty zyh and kbh fall back to "--"; the other fields are concatenated as they are, so a
        // null field shows as the text "null".
        viewHolder.zyh.setText("资源号：" + (TextUtils.isEmpty(item.zyh)?"--":item.zyh));
        viewHolder.ph.setText("牌号：" + item.cz);
        viewHolder.gg.setText("规格：" + item.gg);
        viewHolder.kbh.setText("捆包号：" + (TextUtils.isEmpty(item.kbh)?"--":item.kbh));
        // sl2 is always followed by the same fixed unit suffix, whatever the entry.
        viewHolder.zl.setText("总量：" + item.sl2 + "吨");
        viewHolder.ck.setText("仓库：" + item.ck);
        viewHolder.cd.setText("产地：" + item.cd);
        // Only the field chosen by isJiaQ is checked: with isJiaQ true and remark_full empty, the
        // default text is shown even when bz is filled.
        String str = "无";
        if (isJiaQ) {
            if (!TextUtils.isEmpty(item.remark_full)) {
                str = item.remark_full;
            }
        }else {
            if (!TextUtils.isEmpty(item.bz)) {
                str = item.bz;
            }
        }
        viewHolder.bz.setText("备注：" + str);
        return view;
    }

    class ViewHolder {
        public TextView pm, zyh, ph, gg, kbh, zl, ck, cd, bz;
        public View line1, line2;
    }

}
