/*
 * Binds auction lot records to rows that show lot id, bid mode, status, weight, starting price and
 * deal price, plus a nested CustomListView of the lot's jyitem entries. Whether prices show
 * depends on isShowCjj, the seller text, the local member code read from CacheUtil, hydm with
 * isJoin, and the login flag. The nested list uses PpInfoItemAdapter or PpInfoItem2Adapter,
 * depending on whether sqsj is before a fixed cutoff timestamp. The expand state for long entry
 * lists lives on each data item. Tapping the toggle flips it and re-binds the whole list.
 */
package com.velnevik.icolleague2.common.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.ICApplication;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.bean.MonopolyListInfoBean;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DateUtil;
import com.velnevik.icolleague2.utils.initdata.ServerConfig;
import com.velnevik.icolleague2.view.CustomListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class PpInfoAdapter extends BaseAdapter {
	boolean isShowCjj = true;
	private Context context;
	private List<MonopolyListInfoBean.ListItem> items;
	private LayoutInflater inflater;
	DisplayImageOptions options;
	private String isJoin;
	private String hydm;
	private String sqsj;
	private String seller;
	private String localhydm = "";

	public PpInfoAdapter(Context context,
			List<MonopolyListInfoBean.ListItem> items, boolean isShowCjj, String isJoin, String hydm, String sqsj,String seller) {
		this.context = context;
		this.isShowCjj = isShowCjj;
		this.isJoin = isJoin;
		this.hydm = hydm;
		this.sqsj = sqsj;
		this.seller = seller;
		// Read once at construction, so a later change to the cached code is seen only by a new
		// adapter.
		this.localhydm = CacheUtil.getInstance().getAppData("hydm");
		this.inflater = LayoutInflater.from(context);
		if (items == null) {
			this.items = new ArrayList<MonopolyListInfoBean.ListItem>();
		} else {
			this.items = items;
		}
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher)
				.showImageOnLoading(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisk(true).build();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public MonopolyListInfoBean.ListItem getItem(int arg0) {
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
			convertView = inflater.inflate(R.layout.monopoly_ppinfo_list_item,
					null);

			holder = new ViewHolder();

			holder.pm = (TextView) convertView
					.findViewById(R.id.ppinfo_list_item_pm);
			holder.ppms = (TextView) convertView
					.findViewById(R.id.ppinfo_list_item_ppms);
			holder.ppzz = (TextView) convertView
					.findViewById(R.id.ppinfo_list_item_ppzz);
			holder.zl = (TextView) convertView
					.findViewById(R.id.ppinfo_list_item_zl);
			holder.qpj = (TextView) convertView
					.findViewById(R.id.ppinfo_list_item_qpj);
			holder.cjj = (TextView) convertView
					.findViewById(R.id.ppinfo_list_item_cjj);
			holder.mListView = (CustomListView) convertView.findViewById(R.id.ppinfo_list_item_listView);
			holder.topView = (LinearLayout) convertView.findViewById(R.id.ppinfo_list_topview);
			holder.loadMore=(TextView)convertView.findViewById(R.id.pplist_loadmore);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MonopolyListInfoBean.ListItem item = items.get(position);
		// 批号
		holder.pm.setText("" + item.id);

		// Recycled rows carry old text, so the mode label is reset before the bpfs switch.
		holder.ppms.setText("无");
		// 批次描述 1单价竞价 2总价竞价
		switch (item.bpfs) {
			// Unit-price mode appends "元/" and jjdw; total-price mode appends only "元". A deal
			// price shows only when non-empty and not "0", otherwise "-". An empty starting price
			// shows "--".
			case "1":
				holder.ppms.setText("单价报盘");
				// 是否公示成交价
				if (isShowCjj) {
					holder.cjj.setText(!TextUtils.isEmpty(item.cjj) && !TextUtils.equals("0", item.cjj)
							? item.cjj + "元/" + item.jjdw : "-");
					holder.qpj.setText((TextUtils.isEmpty(item.qpj) ? "--" : item.qpj) + "元/" + item.jjdw);
					// jjzt must be non-null. For a settled lot whose seller text holds a fixed
					// substring, the deal price is hidden when a winner zbhy is set and differs
					// from localhydm. For example, zbhy "A" with localhydm "B" hides it.
					if (item.jjzt.equals("5")) {
						if (seller.contains("示例卖家商行")) {
							if (!TextUtils.isEmpty(item.zbhy) && !TextUtils.equals(localhydm, item.zbhy)) {
								holder.cjj.setText("卖家不公开");
							}
						}
					}
				} else {
					//单价报盘，不公示成交价，则均为卖家不公开
					holder.cjj.setText("卖家不公开");
					holder.qpj.setText("卖家不公开");
				}
				break;
			case "2":
				holder.ppms.setText("总价报盘");
				// 是否公示成交价
				if (isShowCjj) {
					holder.qpj.setText((TextUtils.isEmpty(item.qpj) ? "--" : item.qpj) + "元");
					holder.cjj.setText(!TextUtils.isEmpty(item.cjj) && !TextUtils.equals("0", item.cjj)
							? item.cjj + "元" : "-");
					if (item.jjzt.equals("5")) {
						if (seller.contains("示例卖家商行")) {
							if (!TextUtils.isEmpty(item.zbhy) && !TextUtils.equals(localhydm, item.zbhy)) {
								holder.cjj.setText("卖家不公开");
							}
						}
					}
				} else {
					//总价报盘，不公示成交价，则均为卖家不公开
					holder.cjj.setText("卖家不公开");
					holder.qpj.setText("卖家不公开");
				}
				break;
			default:
				// Any bpfs other than "1" or "2" hides both prices.
				holder.cjj.setText("卖家不公开");
				holder.qpj.setText("卖家不公开");
				break;
		}
		// 特定会员代码（测试与正式环境不同）：未参加或未登录时隐藏该价格
		String agtt;
		if (ICApplication.ISTEST){
			agtt="001008";
		}else{
			agtt="048885";
		}
		// This runs after the bpfs switch, so it overrides any starting price already set. It
		// fires when hydm equals the code for the current environment and isJoin is the text
		// "false" or the user is not logged in.
		if (TextUtils.equals(agtt, hydm) && (TextUtils.equals("false", isJoin)||!ServerConfig.getInstance().ICLOGIN)) {
			holder.qpj.setText("参加后显示");
		}

		// 批次状态 1.生成 2.待开始 3竞价中 4已结束 5已成交 6流标
		holder.ppzz.setText("无");

		// Colour and background are reset on each bind because a recycled row may still carry the
		// highlighted style from status "3".
		holder.ppms.setTextColor(Color.parseColor("#CBCCCD"));
		holder.topView.setBackgroundResource(R.drawable.shape_jjgg_gray_bg);

		switch (item.jjzt) {
		case "1":
			holder.ppzz.setText("生成");
			break;
		case "2":
			holder.ppzz.setText("待开始");
			break;
		case "3":
			holder.ppzz.setText("竞价中");
			holder.ppms.setTextColor(Color.parseColor("#0066ff"));
			holder.topView.setBackgroundResource(R.drawable.jjgg_ppxq_topbg);
			break;
		case "4":
			holder.ppzz.setText("已结束");
			break;
		case "5":
			holder.ppzz.setText("已成交");
			break;
		case "6":
			holder.ppzz.setText("流标");
			break;
		default:
			break;
		}
		// A null zzl or jjdw shows as "null" in the text.
		holder.zl.setText(item.zzl + item.jjdw);
		// This local list shadows the items field. A new list and both inner adapters are created
		// on every bind, and only the one matching sqsj's side of the cutoff is attached.
		final List<MonopolyListInfoBean.Jyitem> items=new ArrayList<>();
		final PpInfoItemAdapter adapter= new PpInfoItemAdapter(context,items,item.jjdw);
        final PpInfoItem2Adapter adapter2 = new PpInfoItem2Adapter(context,items,item.jjdw);
        if (DateUtil.stringToLong(sqsj, "yyyy-MM-dd HH:mm:ss") < DateUtil.stringToLong("2020-06-04 18:00:00", "yyyy-MM-dd HH:mm:ss")) {
            holder.mListView.setAdapter(adapter);
        } else {
            holder.mListView.setAdapter(adapter2);
        }
		// In collapsed mode the loop copies entries until three are held, so 5 entries give the
		// first 3 and 2 entries give both. jyitem must be non-null in every branch.
		if (item.isShowBtn){
			holder.loadMore.setVisibility(View.VISIBLE);
			if (item.isShowAll){
                holder.loadMore.setText("收起全部");
				items.addAll(item.jyitem);
                if (DateUtil.stringToLong(sqsj, "yyyy-MM-dd HH:mm:ss") < DateUtil.stringToLong("2020-06-04 18:00:00", "yyyy-MM-dd HH:mm:ss")) {
                    // The inner adapter was attached while its list was still empty, so it is
                    // notified after the list is filled.
                    adapter.notifyDataSetChanged();
                } else {
                    adapter2.notifyDataSetChanged();
                }
            }else{
                holder.loadMore.setText("查看全部");
				for (int i = 0; i < item.jyitem.size(); i++) {
					if(items.size()!=3){
						items.add(item.jyitem.get(i));
					}else
						break;
				}
                if (DateUtil.stringToLong(sqsj, "yyyy-MM-dd HH:mm:ss") < DateUtil.stringToLong("2020-06-04 18:00:00", "yyyy-MM-dd HH:mm:ss")) {
                    adapter.notifyDataSetChanged();
                } else {
                    adapter2.notifyDataSetChanged();
                }
            }
			// The toggle flips isShowAll on the data item and re-binds the whole outer list.
			// getView then rebuilds this row with the other entry count.
			holder.loadMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					item.isShowAll=!item.isShowAll;
					PpInfoAdapter.this.notifyDataSetChanged();
				}
			});
		}else{
			// Without the toggle button, every entry is shown.
			holder.loadMore.setVisibility(View.GONE);
			items.addAll(item.jyitem);
            if (DateUtil.stringToLong(sqsj, "yyyy-MM-dd HH:mm:ss") < DateUtil.stringToLong("2020-06-04 18:00:00", "yyyy-MM-dd HH:mm:ss")) {
                adapter.notifyDataSetChanged();
            } else {
                adapter2.notifyDataSetChanged();
            }
		}
		return convertView;
	}


	class ViewHolder {
		public TextView pm;
		public TextView ppms;
		public TextView ppzz;
		public TextView zl;
		public TextView qpj;
		public TextView cjj;
		public CustomListView mListView;
		public LinearLayout topView;
        public TextView loadMore;
	}
}
