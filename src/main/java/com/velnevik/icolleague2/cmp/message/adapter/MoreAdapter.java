/*
 * Feeds a grid with one cell per item. getView inflates the cell layout once per recycled view,
 * stores its icon and title views in a ViewHolder kept as the view's tag, and on every call binds
 * the item at that position into them. Icons are looked up by resource name each time a cell is
 * bound, through getDrawableByName, so an item whose names match no drawable shows no icon instead
 * of failing.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.initdata.ChatMoreItem;

import java.util.List;

/**
 * One page of the chat's "more" panel: a cell per configured item, its icon taken from the
 * drawable named norIcon (selIcon while pressed) and its title.
 */
public class MoreAdapter extends BaseAdapter {

	private Context context;
	private int page;
	private List<ChatMoreItem> list;
	private LayoutInflater inflater;

	public MoreAdapter(Context context, int page, List<ChatMoreItem> list) {
		this.context = context;
		this.page = page;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid shows no cells instead of throwing.
		return list == null ? 0 : list.size();
	}

	@Override
	public ChatMoreItem getItem(int position) {
		// Relies on the caller passing a position below getCount.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled cell already carries its ViewHolder in the tag, so findViewById runs only
		// when a cell is first inflated.
		if (convertView == null) {
			// Passing parent with attachToRoot false applies the grid's layout params to the cell
			// without adding it; the grid attaches the returned view itself.
			convertView = inflater.inflate(R.layout.message_chat_more_grid_item, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.more_item_iv);
			holder.title = (TextView) convertView.findViewById(R.id.more_item_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ChatMoreItem item = getItem(position);
		holder.title.setText(item.title);
		Drawable nor = getDrawableByName(item.norIconName);
		Drawable sel = getDrawableByName(item.selIconName);
		// The pressed-state drawable is built only when both names resolve. With only the normal
		// icon, or neither, the normal drawable is set directly, and a null value clears the
		// image.
		if (nor != null && sel != null) {
			StateListDrawable states = new StateListDrawable();
			states.addState(new int[]{android.R.attr.state_pressed}, sel);
			// The empty state set matches any state, so it must come after the pressed entry,
			// because StateListDrawable uses the first entry that matches.
			states.addState(new int[]{}, nor);
			holder.icon.setImageDrawable(states);
		} else {
			holder.icon.setImageDrawable(nor);
		}
		return convertView;
	}

	/** The drawable of this package with the given name, or null when there is none. */
	private Drawable getDrawableByName(String name) {
		if (name == null || name.length() == 0) {
			return null;
		}
		Resources resources = context.getResources();
		// A fully qualified "package:drawable/name" string needs no separate type or package
		// arguments. For example, the name ic_x is looked up as the app package followed by
		// ":drawable/ic_x", and the id is 0 when no such drawable exists.
		int id = resources.getIdentifier(context.getPackageName() + ":drawable/" + name, null, null);
		return id == 0 ? null : resources.getDrawable(id);
	}

	static class ViewHolder {
		ImageView icon;
		TextView title;
	}
}
