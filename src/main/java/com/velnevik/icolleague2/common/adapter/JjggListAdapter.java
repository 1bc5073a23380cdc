/*
 * Lists bidding entries from MonopolyListBean.Item, reusing row views through a ViewHolder kept as
 * the view tag. Each row shows the product name, a start-to-end time window, the bidding mode and
 * status of the first ppList entry, the seller, and the number of ppList entries. The status text
 * is coloured by its value. The row also shows the distance from an origin, given to the
 * constructor as latitude and longitude strings, to the first coordinate in the item's ckxxs text;
 * when no usable coordinate exists, the distance view is hidden.
 */
package com.velnevik.icolleague2.common.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.bean.LngLat;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.bean.MonopolyListBean;
import com.velnevik.icolleague2.utils.DataUtil;
import com.velnevik.icolleague2.utils.DateUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class JjggListAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater inflater;
	private List<MonopolyListBean.Item> items;
	/**
	 * The origin is kept as strings and parsed again on every getView call.
	 */
	private String Latitude="";
	private String Longitude="";
	public JjggListAdapter(Context context, List<MonopolyListBean.Item> items,String Latitude,String Longitude) {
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
			contentView = inflater.inflate(R.layout.home_jjgg_list_item,
					null);
			vh = new ViewHolder();
			vh.title = (TextView) contentView.findViewById(R.id.home_jjgg_listitem_pName);
			vh.juli = (TextView) contentView.findViewById(R.id.home_jjgg_listitem_junli);
			vh.dateTv = (TextView) contentView.findViewById(R.id.home_jjgg_listitem_date);
			vh.jjType = (TextView) contentView.findViewById(R.id.home_jjgg_listitem_jjtype);
			vh.jjState = (TextView) contentView.findViewById(R.id.home_jjgg_listitem_state);
			vh.selName = (TextView) contentView.findViewById(R.id.home_jjgg_listitem_selName);
			vh.pNumber = (TextView) contentView.findViewById(R.id.home_jjgg_listitem_ppNumber);
			vh.image = (ImageView) contentView.findViewById(R.id.home_jjgg_listitem_img);
			contentView.setTag(vh);
		} else {
			vh = (ViewHolder) contentView.getTag();
		}
		MonopolyListBean.Item item = items.get(position);
		vh.title.setText(""+item.productName);
		String dateStr="";
		// The start becomes "MM月dd日 HH:mm-". Values without '-' are converted by DateUtil first.
		if(!TextUtils.isEmpty(item.startDate)){
			String starDate = item.startDate;
			if (!starDate.contains("-")) {
				starDate = DateUtil.getXhbDateY_M_D_H_M_S(starDate);
			}
			// The value must have a date part and a time part separated by a space, or str[1] does
			// not exist.
			String[] str = starDate.split(" ");
			String[] str1 = str[0].split("-");
			String[] str2 = str[1].split(":");
			dateStr = str1[1]+"月"+str1[2]+"日 "+str2[0]+":"+str2[1]+"-";
		}
		if(!TextUtils.isEmpty(item.endDate)){
			String endDate = item.endDate;
			if (!endDate.contains("-")) {
				endDate = DateUtil.getXhbDateY_M_D_H_M_S(endDate);
			}
			// Only the hour and minute of the end are appended; its date is dropped. For example,
			// a start at 09:30 and an end at 11:00 give "…日 09:30-11:00".
			String[] str1 = endDate.split(" ")[1].split(":");
			dateStr+=str1[0]+":"+str1[1];
		}
		vh.dateTv.setText(dateStr);
		// ppList must hold at least one entry; mode and status come from entry 0.
		vh.jjType.setText(item.ppList.get(0).biddingMode+"");
		String jjState = item.ppList.get(0).biddingStatus;
		String adressStr="";
		if(!TextUtils.isEmpty(item.ckxxs)){
			adressStr = item.ckxxs;
		}
		Log.e("经纬度", "Latitude=="+Latitude+"--Longitude="+Longitude+"--"+adressStr);
		// ckxxs holds '#'-separated records of comma-separated fields, with longitude and latitude
		// at indexes 3 and 4. An empty ckxxs splits into one empty record, which then fails the
		// length check and hides the distance.
		String[] strs = adressStr.split("#");
		if(strs.length>0){
			String[] str = strs[0].split(",");
			vh.juli.setVisibility(View.VISIBLE);
			if(str.length>4){
				DecimalFormat df=new DecimalFormat("#0.0");
				try {
					// The result of calculateLineDistance is divided by 1000 and formatted with
					// one decimal. For example, 12345 gives "12.3Km".
					double lengh = DataUtil.calculateLineDistance(new LngLat(Double.parseDouble(Longitude),Double.parseDouble(Latitude)),  //原点
							new LngLat(Double.parseDouble(str[3]), Double.parseDouble(str[4]))  //目标位置
							)/1000.0;
					vh.juli.setText(df.format(lengh)+"Km");
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					vh.juli.setText("0.0km");
					vh.juli.setVisibility(View.INVISIBLE);
				}
			}else{
				vh.juli.setText("0.0km");
				vh.juli.setVisibility(View.INVISIBLE);
			}
			
		}else{
			vh.juli.setText("0.0km");
			vh.juli.setVisibility(View.INVISIBLE);
		}
		//待开始--蓝色   进行中--红色   其他--灰色
		switch (jjState == null ? "" : jjState) {
		case "待开始":
			vh.jjState.setTextColor(Color.parseColor("#0066FF"));
			break;
		case "进行中":
			vh.jjState.setTextColor(Color.parseColor("#FF3333"));
			break;
		default:
			vh.jjState.setTextColor(Color.parseColor("#666666"));
			break;
		}
		vh.jjState.setText(item.ppList.get(0).biddingStatus);
		vh.selName.setText(""+item.sellerName);
		// Shows how many ppList entries the item has.
		vh.pNumber.setText(""+item.ppList.size());
		return contentView;
	}

	class ViewHolder{
		public TextView title;
		public TextView juli;
		public TextView dateTv;
		public TextView jjType;
		public TextView jjState;
		public ImageView image;
		public TextView selName;
		public TextView pNumber;
	}
}
