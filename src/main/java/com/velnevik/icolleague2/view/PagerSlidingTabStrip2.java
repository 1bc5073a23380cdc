package com.velnevik.icolleague2.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.utils.initdata.MenuItemNav;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tab bar of the main screen and the chat-room chooser: one tab per configured MenuItemNav,
 * inflated from the item layout (icon, title, unread badge). The icons are the drawables named by
 * norIcon / preIcon (selected), the title colours textNorColor / textSelColor.
 */
public class PagerSlidingTabStrip2 extends PagerSlidingTabStrip {

	private OnTabItemClickListen onTabItemClickListen;

	private List<MenuItemNav> mItems = new ArrayList<>();
	/** Unread text per tab id; kept so tabs built later show it too. */
	private Map<String, String> mapUnReadNum = new HashMap<>();
	private int itemResId = R.layout.main_tab_item;

	public PagerSlidingTabStrip2(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip2(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		shouldExpand = true;
		setIndicatorColor(Color.TRANSPARENT);
		setUnderlineColor(Color.TRANSPARENT);
		setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
	}

	public void setItemResId(int itemResId) {
		this.itemResId = itemResId;
	}

	public void setmItems(List<MenuItemNav> items) {
		this.mItems = items == null ? new ArrayList<MenuItemNav>() : items;
	}

	/**
	 * With a listener set, a tab click goes to the listener, which decides whether to switch.
	 */
	public void setOnTabItemClickListen(OnTabItemClickListen listen) {
		this.onTabItemClickListen = listen;
	}

	@Override
	protected void addTab(final int position) {
		View tab = LayoutInflater.from(getContext()).inflate(itemResId, tabsContainer, false);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onTabItemClickListen != null) {
					onTabItemClickListen.onTabitemClick(position);
				} else {
					setCurrentItem(position);
				}
			}
		});
		LinearLayout.LayoutParams lp = shouldExpand || tabCount <= 5
				? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
				: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		tabsContainer.addView(tab, lp);
	}

	public void setCurrentItem(int index) {
		if (pager == null) {
			return;
		}
		pager.setCurrentItem(index);
		currentPosition = index;
		updateTabStyles();
	}

	/**
	 * Shows text in the badge of the tab whose item id is tabId; an empty text hides the badge.
	 * Items with showRedDocType "1" show a plain red dot instead of the text.
	 */
	public void addMapUnReadNum(String tabId, String text) {
		mapUnReadNum.put(tabId, text);
		updateTabStyles();
	}

	private int getDrawableId(String name) {
		if (TextUtils.isEmpty(name)) {
			return 0;
		}
		return getResources().getIdentifier(getContext().getPackageName() + ":drawable/" + name, null, null);
	}

	private int parseColor(String color, int def) {
		try {
			return TextUtils.isEmpty(color) ? def : Color.parseColor(color);
		} catch (IllegalArgumentException e) {
			return def;
		}
	}

	@Override
	protected void updateTabStyles() {
		int selected = pager == null ? 0 : pager.getCurrentItem();
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			View tab = tabsContainer.getChildAt(i);
			MenuItemNav item = i < mItems.size() ? mItems.get(i) : null;
			boolean isSelected = i == selected;
			tab.setSelected(isSelected);
			TextView title = (TextView) tab.findViewById(R.id.tab_item_title);
			if (title == null) {
				// the chat-room item layout names its title textView
				title = (TextView) tab.findViewById(R.id.textView);
			}
			ImageView icon = (ImageView) tab.findViewById(R.id.tab_item_icon);
			TextView num = (TextView) tab.findViewById(R.id.tab_item_num);
			String titleText = item != null ? item.title
					: (pager.getAdapter().getPageTitle(i) == null ? "" : pager.getAdapter().getPageTitle(i).toString());
			if (title != null) {
				title.setText(titleText);
				if (item != null) {
					title.setTextColor(isSelected ? parseColor(item.textSelColor, 0xFF0066FF)
							: parseColor(item.textNorColor, 0xFF666666));
				}
			}
			if (icon != null) {
				int resId = item == null ? 0 : getDrawableId(isSelected ? item.preIcon : item.norIcon);
				if (resId == 0 && item != null) {
					resId = getDrawableId(item.icon);
				}
				if (resId != 0) {
					icon.setImageResource(resId);
					icon.setVisibility(View.VISIBLE);
				} else {
					icon.setVisibility(View.GONE);
				}
			}
			if (num != null) {
				String unread = item == null ? null : mapUnReadNum.get(item.id);
				if (TextUtils.isEmpty(unread) || "0".equals(unread)) {
					num.setVisibility(View.GONE);
				} else {
					num.setText("1".equals(item.showRedDocType) ? "" : unread);
					num.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	public interface OnTabItemClickListen {
		void onTabitemClick(int index);
	}
}
