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
 * Binds MonopolyListInfoBean.WtBean entries as numbered rows of labeled fields. Missing amounts
 * and prices show "0", and jjfs decides whether quantity or weight is shown, each followed by
 * jjdwStr.
 */
public class JjggInfoAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<MonopolyListInfoBean.WtBean> items;

    /**
     * Stores the given list reference; null becomes an empty list, so getCount and getView never
     * work on null.
     */
    public JjggInfoAdapter(Context context, List<MonopolyListInfoBean.WtBean> items) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        if (items == null){
            this.items = new ArrayList<>();
        }else {
            this.items = items;
        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public MonopolyListInfoBean.WtBean getItem(int i) {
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
            view = inflater.inflate(R.layout.monopoly_jjgg_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.id = (TextView) view.findViewById(R.id.jjgg_list_item_id);
            viewHolder.pm = (TextView) view.findViewById(R.id.jjgg_list_item_pm);
            viewHolder.fwfl = (TextView) view.findViewById(R.id.jjgg_list_item_fwfl);
            viewHolder.ph = (TextView) view.findViewById(R.id.jjgg_list_item_ph);
            viewHolder.gg = (TextView) view.findViewById(R.id.jjgg_list_item_gg);
            viewHolder.zl = (TextView) view.findViewById(R.id.jjgg_list_item_zl);
            viewHolder.qpj = (TextView) view.findViewById(R.id.jjgg_list_item_qpj);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        MonopolyListInfoBean.WtBean item = items.get(position);
        // Row numbers are one-based positions, not ids from the data.
        viewHolder.id.setText(""+(position+1));
        viewHolder.pm.setText(""+item.pm);
        // The fee rate shows the default text when mjfwfstr is empty or exactly "0%"; "0.5%" is
        // shown as is, and "0.0%" is shown too, because only the exact text "0%" counts as zero.
        String fwflStr = "无";
        if (!TextUtils.isEmpty(item.mjfwfstr)) {
            if (!TextUtils.equals("0%", item.mjfwfstr)) {
                fwflStr = item.mjfwfstr;
            }
        }
        viewHolder.fwfl.setText("服务费率：" + fwflStr);
        viewHolder.ph.setText("牌号：" + item.cz);
        viewHolder.gg.setText("规格：" + item.gg);
        // jjfs "1" shows sl under the quantity label; any other value, null included, shows zl
        // under the weight label. An empty amount becomes "0", so zl "" with jjdwStr "t" gives
        // "0t" after the label.
        if (TextUtils.equals("1", item.jjfs)) {
            viewHolder.zl.setText("数量：" + (TextUtils.isEmpty(item.sl) ? "0" : item.sl) + item.jjdwStr);
        }else {
            viewHolder.zl.setText("重量："+(TextUtils.isEmpty(item.zl) ? "0" : item.zl) + item.jjdwStr);
        }
        // The starting price also falls back to "0" and is followed by a per-jjdwStr unit, e.g.
        // qpj "3500" with jjdwStr "t" reads 3500 per t.
        viewHolder.qpj.setText("起拍价："+(TextUtils.isEmpty(item.qpj) ? "0" : item.qpj) + "元/" + item.jjdwStr);
        return view;
    }

    class ViewHolder {
        public TextView id, pm, fwfl, ph, gg, zl, qpj;
    }

}
