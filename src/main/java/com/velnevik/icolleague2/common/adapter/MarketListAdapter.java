/*
 * Lists market notices from MarketNoticeBean.Data, inflating each row once and reusing it through
 * a ViewHolder tag. Each row shows the notice title ggmc, the publish time fbsj and a fixed author
 * text. A marker image appears only on the first three positions.
 */
package com.velnevik.icolleague2.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.bean.MarketNoticeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 市场公告
 * 
 */
public class MarketListAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater inflater;
	private List<MarketNoticeBean.Data> items;
	
	public MarketListAdapter(Context context, List<MarketNoticeBean.Data> items) {
		super();
		this.context=context;
		this.inflater = LayoutInflater.from(context);
		if(items==null)
		{
			this.items=new ArrayList<MarketNoticeBean.Data>();
		}else{
			this.items=items;
		}
	}
	
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public MarketNoticeBean.Data getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;   
	}

	@Override
	public View getView(int position, View contentView, ViewGroup viewGroup) {
		ViewHolder vh = null;
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.home_market_list_item,	null);
			vh = new ViewHolder();
			vh.title = (TextView) contentView.findViewById(R.id.home_market_listitem_title);
			vh.dateTv = (TextView) contentView.findViewById(R.id.home_market_listitem_date);
			vh.zuozhe = (TextView) contentView.findViewById(R.id.home_market_listitem_zuozhe);
			vh.ding = (ImageView) contentView.findViewById(R.id.home_market_listitem_ding);
			contentView.setTag(vh);
		} else {
			vh = (ViewHolder) contentView.getTag();
		}
		MarketNoticeBean.Data item = items.get(position);
		vh.title.setText(""+item.ggmc);
		vh.dateTv.setText(""+item.fbsj);
		// Every row shows the same author text, whatever the item holds.
		vh.zuozhe.setText("示例商贸");
		// The marker is reset to GONE first, because a recycled view may come from a top row.
		// Without this, a row past index 2 could show the marker.
		vh.ding.setVisibility(View.GONE);
		// Positions 0, 1 and 2 show the marker; position 3 or later hits the default branch and
		// stays GONE.
		switch (position) {
		case 0:
			vh.ding.setVisibility(View.VISIBLE);
			break;
		case 1:
			vh.ding.setVisibility(View.VISIBLE);
			break;
		case 2:
			vh.ding.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

		return contentView;
	}

	/**
	 * Caches the row's views so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder{
		public TextView title;
		public TextView dateTv;
		public TextView zuozhe;
		public ImageView ding;
	}
}
