/*
 * Builds one tab per page of a ViewPager's adapter inside a horizontal LinearLayout that scrolls
 * within this view. It draws an indicator bar under the current tab and a thin underline across
 * the strip. setViewPager must come first: it installs PageListener on the pager and builds the
 * tabs, and outside listeners attach through setOnPageChangeListener, which receives every page
 * event forwarded. While a page is dragged, PageListener records the position and fraction and
 * redraws, so the indicator slides between tabs, and selection updates the text colours.
 * Subclasses replace addTab and updateTabStyles to use their own tab views.
 */
package com.velnevik.icolleague2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of text tabs over a ViewPager (one tab per page title) with a sliding indicator line under
 * the current tab and a thin underline across the strip.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	/**
	 * The only child of this scroll view; each tab's index equals its page index.
	 */
	protected LinearLayout tabsContainer;
	protected ViewPager pager;
	/**
	 * Receives every page event after the strip has handled it, because the strip's own listener
	 * takes the pager's listener slot.
	 */
	private ViewPager.OnPageChangeListener delegatePageListener;

	protected int tabCount;
	/**
	 * Left page of the current drag; with currentPositionOffset, its fraction from 0 to 1 towards
	 * the next page, it sets the indicator's position.
	 */
	protected int currentPosition = 0;
	/**
	 * Page whose tab text uses the selected colour; it changes only on selection or rebuild.
	 */
	private int selectedPosition = 0;
	private float currentPositionOffset = 0f;

	private Paint rectPaint;

	private int indicatorColor = 0xFF0066FF;
	private int underlineColor = 0x1A000000;
	/**
	 * true gives every tab an equal share of the width (width 0, weight 1); false lets each tab
	 * wrap its text.
	 */
	protected boolean shouldExpand = false;
	/** true: a tab click moves the pager with the sliding animation. */
	private boolean scanScroll = false;

	private int indicatorHeight;
	private int underlineHeight;
	private int tabPadding;
	private int tabTextSize;
	private int tabTextColor = 0xFF666666;
	private int selectedTabTextColor = 0xFF0066FF;
	private int tabBackgroundResId = 0;

	private LinearLayout.LayoutParams defaultTabLayoutParams;
	private LinearLayout.LayoutParams expandedTabLayoutParams;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Fill viewport stretches the container to at least the strip's width, so expanded tabs
		// can share it.
		setFillViewport(true);
		// Scroll containers skip onDraw by default; this enables the indicator drawing.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);

		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);

		indicatorHeight = dp(3);
		underlineHeight = dp(1);
		tabPadding = dp(12);
		tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());

		rectPaint = new Paint();
		rectPaint.setAntiAlias(true);
		rectPaint.setStyle(Paint.Style.FILL);

		defaultTabLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// These two parameter objects are shared by every tab that uses them.
		expandedTabLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
	}

	private int dp(float v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// Tabs are built from the adapter, so one must already be set.
		if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		// This replaces any listener already set on the pager; use setOnPageChangeListener on the
		// strip to still receive events.
		pager.setOnPageChangeListener(new PageListener());
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.delegatePageListener = listener;
	}

	/**
	 * Call after the adapter's page count or titles change; it drops all tabs, rebuilds them, then
	 * syncs with the pager's current item.
	 */
	public void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		tabCount = pager.getAdapter().getCount();
		for (int i = 0; i < tabCount; i++) {
			addTab(i);
		}
		currentPosition = pager.getCurrentItem();
		selectedPosition = currentPosition;
		updateTabStyles();
	}

	/** Adds the tab of the page at position: here a text tab with the page title. */
	protected void addTab(final int position) {
		CharSequence pageTitle = pager.getAdapter().getPageTitle(position);
		String title = pageTitle == null ? "" : pageTitle.toString();
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With scanScroll false the pager jumps without animation.
				pager.setCurrentItem(position, scanScroll);
			}
		});
		tab.setPadding(tabPadding, 0, tabPadding, 0);
		// Tabs are inserted at their page index, so after removeAllViews their order matches the
		// pages.
		tabsContainer.addView(tab, position, shouldExpand ? expandedTabLayoutParams : defaultTabLayoutParams);
	}

	protected void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			View v = tabsContainer.getChildAt(i);
			v.setLayoutParams(shouldExpand ? expandedTabLayoutParams : defaultTabLayoutParams);
			// 0 means no background, and existing tab backgrounds are left unchanged.
			if (tabBackgroundResId != 0) {
				v.setBackgroundResource(tabBackgroundResId);
			}
			if (v instanceof TextView) {
				TextView tab = (TextView) v;
				// The size is set in pixels because tabTextSize already holds the sp value
				// converted to pixels.
				tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
				tab.setTextColor(i == selectedPosition ? selectedTabTextColor : tabTextColor);
			}
		}
	}

	private void scrollToChild(int position, int offset) {
		// Positions without a tab are ignored, such as a drag reported before the tabs exist.
		if (tabCount == 0 || tabsContainer.getChildAt(position) == null) {
			return;
		}
		// Scrolls so the tab's left edge plus the drag offset lands at the strip's left edge;
		// HorizontalScrollView clamps the value to its scroll range.
		int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
		scrollTo(newScrollX, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isInEditMode() || tabCount == 0) {
			return;
		}
		final int height = getHeight();

		View currentTab = tabsContainer.getChildAt(currentPosition);
		if (currentTab != null) {
			float lineLeft = currentTab.getLeft();
			float lineRight = currentTab.getRight();
			// While dragging towards the next page, the indicator edges move between the two tabs
			// in proportion: offset 0.25 with a current left of 0 and a next left of 200 gives 50.
			if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
				View nextTab = tabsContainer.getChildAt(currentPosition + 1);
				lineLeft = (currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft);
				lineRight = (currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight);
			}
			rectPaint.setColor(indicatorColor);
			canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);
		}

		rectPaint.setColor(underlineColor);
		// Drawn on the scrolled canvas across the whole container, so the underline moves with the
		// tabs.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);
	}

	private class PageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentPositionOffset = positionOffset;
			View child = tabsContainer.getChildAt(position);
			if (child != null) {
				// Scrolls the strip by the same fraction of the current tab's width as the page
				// drag: halfway through a 160 px tab scrolls 80 px past its left edge.
				scrollToChild(position, (int) (positionOffset * child.getWidth()));
			}
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// When the drag settles, aligns the current tab with the left edge, clearing any
				// leftover fractional offset.
				scrollToChild(pager.getCurrentItem(), 0);
			}
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Resetting the offset puts the indicator fully under the new tab, even before
			// onPageScrolled reports the final position.
			selectedPosition = position;
			currentPosition = position;
			currentPositionOffset = 0f;
			updateTabStyles();
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageSelected(position);
			}
		}
	}

	public void setIndicatorColor(int indicatorColor) {
		this.indicatorColor = indicatorColor;
		invalidate();
	}

	public void setIndicatorHeight(int indicatorLineHeightPx) {
		this.indicatorHeight = indicatorLineHeightPx;
		invalidate();
	}

	public void setUnderlineColor(int underlineColor) {
		this.underlineColor = underlineColor;
		invalidate();
	}

	public void setUnderlineHeight(int underlineHeightPx) {
		this.underlineHeight = underlineHeightPx;
		invalidate();
	}

	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		updateTabStyles();
	}

	public void setScanScroll(boolean scanScroll) {
		this.scanScroll = scanScroll;
	}

	public void setTextSize(int textSizePx) {
		this.tabTextSize = textSizePx;
		updateTabStyles();
	}

	public void setTextColor(int textColor) {
		this.tabTextColor = textColor;
		updateTabStyles();
	}

	public void setSelectedTextColorResource(int resId) {
		// Takes a colour resource id, not a colour value.
		this.selectedTabTextColor = getResources().getColor(resId);
		updateTabStyles();
	}

	/**
	 * Applied to every tab from now on, including tabs rebuilt by notifyDataSetChanged.
	 */
	public void setTabBackground(int resId) {
		this.tabBackgroundResId = resId;
		updateTabStyles();
	}
}
