/*
 * Feeds a list view with YgWzList rows, one numbered row per entry. Each row view is inflated
 * once, its text views are cached in a ViewHolder kept as the view's tag, and recycled views reuse
 * that holder. getView fills labelled fields such as quantity, grade, spec, weight and remarks,
 * and shows "--" or "无" where a field is empty.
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
import com.velnevik.icolleague2.bean.BusinessListInfoBean.YgWzList;

import java.util.ArrayList;
import java.util.List;

public class JjggInfoBusinessAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater inflater;
	private List<YgWzList> items;
	
	public JjggInfoBusinessAdapter(Context context, List<YgWzList> items) {
		super();
		this.context=context;
		this.inflater = LayoutInflater.from(context);
		// A null list becomes an empty ArrayList so getCount and getItem work. A non-null list is
		// the same object the caller holds, so changes to it show once the list view redraws.
		if(items==null)
		{
			this.items=new ArrayList<YgWzList>();
		}else{
			this.items=items;
		}
	}
	
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public YgWzList getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The row id is simply the position.
		return i;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup viewGroup) {
		ViewHolder vh = null;
		// A null contentView means no recycled row exists, so the layout is inflated and its views
		// looked up once; otherwise the holder comes from the tag.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.monopoly_jjgg_list_item,
					null);
			vh = new ViewHolder();
			vh.id = (TextView) contentView.findViewById(R.id.jjgg_list_item_id);
			vh.pm = (TextView) contentView.findViewById(R.id.jjgg_list_item_pm);
			vh.fwfl = (TextView) contentView.findViewById(R.id.jjgg_list_item_fwfl);
			vh.ph = (TextView) contentView.findViewById(R.id.jjgg_list_item_ph);
			vh.gg = (TextView) contentView.findViewById(R.id.jjgg_list_item_gg);
			vh.zl = (TextView) contentView.findViewById(R.id.jjgg_list_item_zl);
			vh.qpj = (TextView) contentView.findViewById(R.id.jjgg_list_item_qpj);
			contentView.setTag(vh);
		} else {
			vh = (ViewHolder) contentView.getTag();
		}
		YgWzList item = items.get(position);
		// Rows are numbered from 1, so position 0 shows "1".
		vh.id.setText(""+(position+1));
		// Concatenating with "" turns a null pm into the text "null" instead of throwing.
		vh.pm.setText(""+item.pm);
		// Quantity shows "--" when sl is empty; otherwise it is sl followed by dw, or by "--" when
		// dw is empty. For example, sl "5" and dw "件" give "数量：5件", and sl "5" with no dw gives
		// "数量：5--".
		vh.fwfl.setText("数量："+(TextUtils.isEmpty(item.sl)?"--":(item.sl+(TextUtils.isEmpty(item.dw)?"--":item.dw))));
		
		vh.ph.setText("牌号："+(TextUtils.isEmpty(item.cz)?"--":item.cz));
		vh.gg.setText("规格："+(TextUtils.isEmpty(item.gg)?"--":item.gg));
		// The "吨" unit is appended only when zl has a value.
		vh.zl.setText("重量："+(TextUtils.isEmpty(item.zl)?"--":item.zl+"吨"));
		
		vh.qpj.setText("备注："+(TextUtils.isEmpty(item.bz)?"无":item.bz));
		return contentView;
	}

	/**
	 * Holds the row's text views so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder{
		public TextView id;
		public TextView pm;
		public TextView fwfl;
		public TextView ph;
		public TextView gg;
		public TextView zl;
		public TextView qpj;
	}
}
