/*
 * Lists bidding entries from MonopolyListBean.Item in a compact row, using the same inflate-once
 * and ViewHolder-tag pattern as the other list adapters. Each row shows ssdl, kssj in a fixed red
 * colour, a bidding-mode label taken from the jjms code, and hzjc.
 */
package com.velnevik.icolleague2.common.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.bean.MonopolyListBean;

import java.util.ArrayList;
import java.util.List;

public class JjggListAttAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater inflater;
	private List<MonopolyListBean.Item> items;
	private String Latitude="";
	private String Longitude="";
	public JjggListAttAdapter(Context context, List<MonopolyListBean.Item> items,String Latitude,String Longitude) {
		super();
		this.context=context;
		this.inflater = LayoutInflater.from(context);
		if(items==null)
		{
			this.items=new ArrayList<MonopolyListBean.Item>();
		}else{
			this.items=items;
		}
		this.Latitude=Latitude;
		this.Longitude=Longitude;
	}
	
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public MonopolyListBean.Item getItem(int i) {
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
			contentView = inflater.inflate(R.layout.home_jjgg_list_item_att,
					null);
			vh = new ViewHolder();
			vh.title = (TextView) contentView.findViewById(R.id.home_jjgg_listitem_pName);
			vh.dateTv = (TextView) contentView.findViewById(R.id.home_jjgg_listitem_date);
			vh.jjType = (TextView) contentView.findViewById(R.id.home_jjgg_listitem_jjms);
			vh.selName = (TextView) contentView.findViewById(R.id.home_jjgg_listitem_selName);
			contentView.setTag(vh);
		} else {
			vh = (ViewHolder) contentView.getTag();
		}
		MonopolyListBean.Item item = items.get(position);
		vh.title.setText(""+item.ssdl);
		vh.dateTv.setText(""+item.kssj);
		// The colour is looked up through ContextCompat on each bind and is the same for every
		// row.
		vh.dateTv.setTextColor(ContextCompat.getColor(context,R.color.text_color_ff3333));

		// Maps jjms codes to labels: "1" for open ascending price, "2" for free quoting and "3"
		// for open descending price. A switch on a String throws NullPointerException when the
		// value is null, so jjms must be set.
		switch (item.jjms){
			case "1":
				vh.jjType.setText("公开增价");
				break;
			case "2":
				vh.jjType.setText("自由报价");
				break;
			case "3":
				vh.jjType.setText("公开降价");
				break;
			default:
				// Unknown codes clear the text, so a recycled row does not keep the previous row's
				// label.
				vh.jjType.setText("");
				break;
		}
		vh.selName.setText(""+item.hzjc);
		return contentView;
	}

	class ViewHolder{
		public TextView title;
		public TextView dateTv;
		public TextView jjType;
		public TextView selName;
	}
}
