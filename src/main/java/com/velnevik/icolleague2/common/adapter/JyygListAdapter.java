/*
 * Lists CpanyInfoJJYGBean entries, using the inflate-once, ViewHolder-tag row pattern. Each row
 * shows the title, a viewing-date range plus optional khsjtime text, the seller from hzmc, and a
 * distance from the location in ICApplication.Latitude and Longitude to the first coordinate in
 * ckxxs. The type, liulan and canjia views receive the same fixed text on every row.
 */
package com.velnevik.icolleague2.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnevik.bean.LngLat;
import com.velnevik.icolleague2.ICApplication;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.bean.CpanyInfoJJYGBean;
import com.velnevik.icolleague2.utils.DataUtil;
import com.velnevik.icolleague2.utils.DateUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class JyygListAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater inflater;
	private List<CpanyInfoJJYGBean> items;
	
	public JyygListAdapter(Context context, List<CpanyInfoJJYGBean> items) {
		super();
		this.context=context;
		this.inflater = LayoutInflater.from(context);
		if(items==null)
		{
			this.items=new ArrayList<CpanyInfoJJYGBean>();
		}else{
			this.items=items;
		}
	}
	
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public CpanyInfoJJYGBean getItem(int i) {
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
			contentView = inflater.inflate(R.layout.home_jyyg_list_item,null);
			vh = new ViewHolder();
			vh.title = (TextView) contentView.findViewById(R.id.home_jyyg_listitem_ggmc);
			vh.dateTv = (TextView) contentView.findViewById(R.id.home_jyyg_listitem_khrq);
			vh.selName = (TextView) contentView.findViewById(R.id.home_jyyg_listitem_seller);
			vh.juli = (TextView) contentView.findViewById(R.id.home_jyyg_listitem_juli);
			vh.type = (TextView) contentView.findViewById(R.id.home_jyyg_listitem_leibie);
			vh.liulan = (TextView) contentView.findViewById(R.id.home_jyyg_listitem_liulan);
			vh.canjia = (TextView) contentView.findViewById(R.id.home_jyyg_listitem_canjia);
			contentView.setTag(vh);
		} else {
			vh = (ViewHolder) contentView.getTag();
		}
		CpanyInfoJJYGBean item = items.get(position);
		vh.title.setText(""+item.ggmc);
		// Builds "MM月dd日-MM月dd日" from the viewing start and end, dates only. Values without '-' go
		// through DateUtil first. A space-separated time part is optional.
		String dateStr1="";
		if(!TextUtils.isEmpty(item.khrqstart)){
			String starDate = item.khrqstart;
			if (!starDate.contains("-")) {
				starDate = DateUtil.getXhbDateY_M_D_H_M_S(starDate);
			}
			String[] str = starDate.split(" ");
			String[] str1 = str[0].split("-");//yyyy-mm-dd
			String[] str2 = str.length>1 ? str[1].split(":") : new String[0];
			// The trailing '-' is written even when khrqend is empty, so a start-only range ends
			// with '-'.
			dateStr1 = str1[1]+"月"+str1[2]+"日-";
		}
		if(!TextUtils.isEmpty(item.khrqend)){
			String endDate = item.khrqend;
			if (!endDate.contains("-")) {
				endDate = DateUtil.getXhbDateY_M_D_H_M_S(endDate);
			}
			String[] str = endDate.split(" ");
			String[] str1 = str[0].split("-");//yyyy-mm-dd
			String[] str2 = str.length>1 ? str[1].split(":") : new String[0];
			dateStr1 += str1[1]+"月"+str1[2]+"日";
		}
		// khsjtime follows the date range after a space and is left out when empty.
		vh.dateTv.setText("看货日期："+dateStr1+" "+(TextUtils.isEmpty(item.khsjtime)?"":item.khsjtime));
		vh.type.setText("不知道字段");
		// The origin is read from ICApplication on every bind, so a changed location shows the
		// next time rows are bound.
		String Latitude = ICApplication.Latitude;
		String Longitude = ICApplication.Longitude;
		String adressStr="";
		if(!TextUtils.isEmpty(item.ckxxs)){
			adressStr = item.ckxxs;
		}
		// ckxxs uses '#'-separated records whose comma-separated fields hold longitude and
		// latitude at indexes 3 and 4. An empty value yields one empty record, which hides the
		// distance.
		String[] strs = adressStr.split("#");
		if(strs.length>0){
			String[] str = strs[0].split(",");
			vh.juli.setVisibility(View.VISIBLE);
			if(str.length>4){
				DecimalFormat df=new DecimalFormat("#0.0");
				try {
					// The calculated distance is divided by 1000 and shown with one decimal. For
					// example, 2560 gives "2.6Km".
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
		vh.canjia.setText("不知道字段");
		vh.selName.setText(""+item.hzmc);
		vh.liulan.setText("不知道字段");
		return contentView;
	}

	class ViewHolder{
		public TextView title;
		public TextView juli;
		public TextView dateTv;
		public TextView type;
		public TextView liulan;
		public TextView selName;
		public TextView canjia;
	}
}
