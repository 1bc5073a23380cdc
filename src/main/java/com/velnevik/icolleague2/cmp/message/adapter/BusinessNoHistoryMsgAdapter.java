/*
 * Adapts a list of history entries into rows that each hold a date and a nested list of articles
 * filled by BusinessNumContentAdapter. Each getView gives the nested list a fresh adapter and
 * click listener bound to that row's articles, so a recycled row does not keep the articles of an
 * earlier position. A tapped article opens its URL in the web view intent from the app store
 * controller.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.message.httpservice.bean.MessagePublicAccountBean;
import com.velnevik.icolleague2.message.httpservice.bean.MessagePublicAccountHistoryMsg;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.view.CustomListView;

import java.util.List;

/**
 * History of a public account: one row per sent message, its send date above the articles it
 * carried (shown like the public-account bubble of the chat). Tapping an article opens its page.
 */
public class BusinessNoHistoryMsgAdapter extends BaseAdapter {

	private Context context;
	private List<MessagePublicAccountHistoryMsg> list;
	private LayoutInflater inflater;

	public BusinessNoHistoryMsgAdapter(Context context, List<MessagePublicAccountHistoryMsg> list) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list shows as empty; getItem is only reached with a real list.
		return list == null ? 0 : list.size();
	}

	@Override
	public MessagePublicAccountHistoryMsg getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with no parent; the holder keeps both views so recycled rows skip
			// findViewById.
			convertView = inflater.inflate(R.layout.message_chat_business_no_item, null);
			holder = new ViewHolder();
			holder.date = (TextView) convertView.findViewById(R.id.datetime);
			holder.listView = (CustomListView) convertView.findViewById(R.id.listView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MessagePublicAccountHistoryMsg item = getItem(position);
		holder.date.setText(item.sendDate);
		// An empty date hides the label instead of leaving a blank line.
		holder.date.setVisibility(TextUtils.isEmpty(item.sendDate) ? View.GONE : View.VISIBLE);
		final List<MessagePublicAccountBean> articles = item.pnmsg;
		holder.listView.setAdapter(new BusinessNumContentAdapter(context, articles));
		holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Without an app store controller or an article list, taps do nothing; an article
				// with an empty URL is skipped below.
				if (ICContext.getInstance().getAppStoreController() == null || articles == null) {
					return;
				}
				MessagePublicAccountBean article = articles.get(position);
				if (TextUtils.isEmpty(article.url)) {
					return;
				}
				String url = article.url.startsWith("http") ? article.url : "https://" + article.url;
				Intent intent = ICContext.getInstance().getAppStoreController()
						.getEmmWebViewPluginIntent((Activity) context, url, article.title);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView date;
		CustomListView listView;
	}
}
