/*
 * Binds money records to rows that show a type label, an amount, a date and a state, reusing
 * recycled rows through a ViewHolder kept in the row's tag. The amount's colour comes from whether
 * its text holds a plus or minus sign.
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
import com.velnevik.icolleague2.bean.MineMoneyListBean;

import java.util.ArrayList;
import java.util.List;

public class MineMoneyListAdapter extends BaseAdapter {
	private Context context;
	private List<MineMoneyListBean.Data> items;
	private LayoutInflater inflater;

	public MineMoneyListAdapter(Context context,
			List<MineMoneyListBean.Data> items) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// A null list becomes an empty list; a non-null list is kept by reference, so later
		// changes appear after notifyDataSetChanged.
		if (items == null) {
			this.items = new ArrayList<MineMoneyListBean.Data>();
		} else {
			this.items = items;
		}
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public MineMoneyListBean.Data getItem(int arg0) {
		return items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mine_money_list_item, null);

			holder = new ViewHolder();

			holder.typeShow = (TextView) convertView
					.findViewById(R.id.mine_money_list_typeshow);
			holder.moneyShow = (TextView) convertView
					.findViewById(R.id.mine_money_list_moneyShow);
			holder.rq = (TextView) convertView
					.findViewById(R.id.mine_money_list_rq);
			holder.stateShow = (TextView) convertView
					.findViewById(R.id.mine_money_list_stateShow);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MineMoneyListBean.Data item = items.get(position);

		// Null or empty typeShow shows as empty text.
		holder.typeShow.setText(TextUtils.isEmpty(item.typeShow) ? "" : item.typeShow );

		// The default amount and colour are set first because a recycled row may still hold the
		// previous record's amount and colour.
		holder.moneyShow.setText("0.00");
		holder.moneyShow.setTextColor(context.getResources().getColor(R.color.text_color_333333));
		// String concatenation turns a null rq or stateShow into the text "null".
		holder.rq.setText(""+item.rq);
		holder.stateShow.setText(""+item.stateShow);
		if (!TextUtils.isEmpty(item.moneyShow)) {
			holder.moneyShow.setText(""+item.moneyShow);
			// "+" is checked before "-", so text holding both gets the first colour. The colour is
			// preset above and changed here only when moneyShow has text.
			if(item.moneyShow.contains("+"))
			{
				holder.moneyShow.setTextColor(context.getResources().getColor(R.color.text_color_ff3333));
			}
			else if(item.moneyShow.contains("-"))
			{
				holder.moneyShow.setTextColor(context.getResources().getColor(R.color.text_color_359838));
			}
			else
			{
				holder.moneyShow.setTextColor(context.getResources().getColor(R.color.text_color_333333));
			}
		}

		return convertView;
	}

	class ViewHolder {
		public TextView typeShow;
		public TextView moneyShow;
		public TextView rq;
		public TextView stateShow;
	}
}
