/*
 * Feeds a list with followed trade previews. It inflates the shared home preview row only when
 * there is no view to reuse and caches the row's text views in a ViewHolder tag. Each bind takes
 * the date text from khsj or from the khrqstart/khrqend pair, and the seller text from hzjc or
 * hzmc. The list passed in is held by reference, so callers change it and then notify the adapter.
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
import com.velnevik.icolleague2.bean.CpanyInfoJJYGBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Followed trade previews: title, viewing time, category and seller. Distance and counters of the
 * shared row layout are not shown here.
 */
public class JyygListAttAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<CpanyInfoJJYGBean> items;

	public JyygListAttAdapter(Context context, List<CpanyInfoJJYGBean> items) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// A null list is replaced by an empty one, so getCount reports zero and the list asks for
		// no rows.
		if (items == null) {
			this.items = new ArrayList<CpanyInfoJJYGBean>();
		} else {
			this.items = items;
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
			contentView = inflater.inflate(R.layout.home_jyyg_list_item, null);
			vh = new ViewHolder();
			vh.title = (TextView) contentView.findViewById(R.id.home_jyyg_listitem_ggmc);
			vh.dateTv = (TextView) contentView.findViewById(R.id.home_jyyg_listitem_khrq);
			vh.selName = (TextView) contentView.findViewById(R.id.home_jyyg_listitem_seller);
			vh.type = (TextView) contentView.findViewById(R.id.home_jyyg_listitem_leibie);
			// These views are hidden only at inflation. No later bind touches them, so recycled
			// rows stay hidden.
			contentView.findViewById(R.id.home_jyyg_listitem_juli).setVisibility(View.GONE);
			contentView.findViewById(R.id.home_jyyg_listitem_liulan).setVisibility(View.GONE);
			contentView.findViewById(R.id.home_jyyg_listitem_canjia).setVisibility(View.GONE);
			contentView.setTag(vh);
		} else {
			vh = (ViewHolder) contentView.getTag();
		}
		CpanyInfoJJYGBean item = items.get(position);
		// Concatenating with "" turns a null ggmc into the text "null".
		vh.title.setText("" + item.ggmc);
		// The viewing time when given, else the viewing date range.
		String dateStr = item.khsj;
		if (TextUtils.isEmpty(dateStr)) {
			// Examples with khsj empty: start "A" and end "B" give "A-B". Only a start gives "A",
			// only an end gives "-B", and with neither the label is followed by nothing.
			dateStr = (TextUtils.isEmpty(item.khrqstart) ? "" : item.khrqstart)
					+ (TextUtils.isEmpty(item.khrqend) ? "" : "-" + item.khrqend);
		}
		vh.dateTv.setText("看货时间：" + dateStr);
		vh.type.setText(TextUtils.isEmpty(item.ssdl) ? "" : item.ssdl);
		// hzjc is used when it is non-empty, otherwise hzmc. A null hzmc prints as "null" through
		// the concatenation.
		vh.selName.setText("" + (TextUtils.isEmpty(item.hzjc) ? item.hzmc : item.hzjc));
		return contentView;
	}

	class ViewHolder {
		public TextView title;
		public TextView dateTv;
		public TextView type;
		public TextView selName;
	}
}
