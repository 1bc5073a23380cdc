/*
 * Lists the goods lines of a contract. Each row shows product name, brand, grade, packing number,
 * warehouse, measuring mode, resource number, origin, quantity, weight and remarks, each behind a
 * Chinese label. The list is fixed at construction, with null replaced by an empty list, and rows
 * are bound through a ViewHolder cached in each recycled view's tag.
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
import com.velnevik.icolleague2.bean.ContractListItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 合同信息adapter
 *
 */
public class ContractInfoAdapter extends BaseAdapter {

    private Context context;
    private List<ContractListItemBean.ItemList> items;
    private LayoutInflater inflater;

    /**
     * Storing an empty list in place of null keeps getItem and getView from indexing a null list;
     * a non-null caller list is kept as is, not copied.
     */
    public ContractInfoAdapter(Context context, List<ContractListItemBean.ItemList> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        if (items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items = items;
        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public ContractListItemBean.ItemList getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only newly inflated rows look up their eleven text views; recycled rows take them from
        // the tag set below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.contract_info_listview_item, null);
            viewHolder = new ViewHolder();
            viewHolder.productName = (TextView) convertView.findViewById(R.id.contract_info_listview_pm);
            viewHolder.brand = (TextView) convertView.findViewById(R.id.contract_info_listview_ph);
            viewHolder.grade = (TextView) convertView.findViewById(R.id.contract_info_listview_gg);
            viewHolder.packingNo = (TextView) convertView.findViewById(R.id.contract_info_listview_kbh);
            viewHolder.warehouse = (TextView) convertView.findViewById(R.id.contract_info_listview_ck);
            viewHolder.calcNumMode = (TextView) convertView.findViewById(R.id.contract_info_listview_jlfs);
            viewHolder.resourceNum = (TextView) convertView.findViewById(R.id.contract_info_listview_zyh);
            viewHolder.productPlace = (TextView) convertView.findViewById(R.id.contract_info_listview_cd);
            viewHolder.quantity = (TextView) convertView.findViewById(R.id.contract_info_listview_sl);
            viewHolder.weight = (TextView) convertView.findViewById(R.id.contract_info_listview_zl);
            viewHolder.remark = (TextView) convertView.findViewById(R.id.contract_info_listview_remark);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ContractListItemBean.ItemList data = items.get(position);
        viewHolder.productName.setText("品名：" + data.proName);
        // The holder field named brand shows the specification value under the 牌号 label.
        viewHolder.brand.setText("牌号：" + data.specification);
        viewHolder.grade.setText("规格：" + data.grade);
        viewHolder.packingNo.setText("捆包号：" + data.packingNo);
        viewHolder.warehouse.setText("仓库：" + data.warehouse);
        // Only measuring mode and remarks fall back to 无 when null or empty; other fields are
        // concatenated as they are, so a null one reads as null after its label.
        viewHolder.calcNumMode.setText("计量方式：" + (TextUtils.isEmpty(data.calcNumMode)?"无":data.calcNumMode));
        viewHolder.resourceNum.setText("资源号：" + data.resourceNum);
        viewHolder.productPlace.setText("产地：" + data.productPlace);
        viewHolder.quantity.setText("数量：" + data.num);
        // Weight gets a tonne suffix: a weight of 12.5 shows as 重量：12.5吨.
        viewHolder.weight.setText("重量：" + data.weight + "吨");
        viewHolder.remark.setText("备注：" + (TextUtils.isEmpty(data.remarks)?"无":data.remarks));

        return convertView;
    }

    /**
     * Holds a row's eleven text views so that a recycled row is rebound without searching its view
     * tree again.
     */
    class ViewHolder {
        public TextView productName;//品名
        public TextView warehouse;//仓库
        public TextView brand;//牌号
        public TextView grade;//规格
        public TextView calcNumMode;//计量方式

        public TextView packingNo;//捆包号
        public TextView resourceNum;//资源号
        public TextView productPlace;//产地
        public TextView quantity;//数量
        public TextView weight;//重量
        public TextView remark;//备注

    }

}
