/*
 * Builds the chat's emotion keyboard. init takes every token from EmotionUtil, cuts the list into
 * pages of PAGE_SIZE tokens plus a delete key, lays each page out as a grid and replaces
 * faceLayout's content with a ViewPager over those pages. A click on a grid cell either inserts
 * that emotion at editText's selection or removes what sits just before the cursor. Pages are
 * built once, so the keyboard shows the token list as it was when init ran.
 */
package com.velnevik.icolleague2.emotion;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velnevik.icolleague2.message.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The emotion keyboard of the chat: pages of 20 emotions and a delete key, swiped in a ViewPager
 * inside the given layout. Choosing an emotion puts its token, drawn as its image, at the cursor
 * of the input box; the delete key removes the emotion or character before the cursor.
 */
public class FaceViewPagerManager {

	/**
	 * With the delete key, a full page has 21 cells, which fill exactly three rows of COLUMNS
	 * cells.
	 */
	private static final int PAGE_SIZE = 20;
	private static final int COLUMNS = 7;
	/** Marks the delete key in a page's cells. */
	private static final String DELETE = "";

	private Context context;
	private LinearLayout faceLayout;
	private EditText editText;

	public FaceViewPagerManager(Context context, LinearLayout faceLayout, EditText editText) {
		this.context = context;
		this.faceLayout = faceLayout;
		this.editText = editText;
	}

	public void init() {
		List<String> tokens = EmotionUtil.getInstance().getEmotionTokens();
		List<View> pages = new ArrayList<View>();
		// There is one page per PAGE_SIZE tokens, and the last page may be shorter: 45 tokens give
		// pages holding 20, 20 and 5 tokens. An empty token list gives no pages and an empty
		// pager.
		for (int start = 0; start < tokens.size(); start += PAGE_SIZE) {
			// The sub-list is copied because subList is a view of tokens, and adding the delete
			// key to that view would insert it into the token list itself.
			List<String> cells = new ArrayList<String>(tokens.subList(start, Math.min(start + PAGE_SIZE, tokens.size())));
			cells.add(DELETE);
			pages.add(getPageView(cells));
		}
		ViewPager viewPager = new ViewPager(context);
		viewPager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(150)));
		viewPager.setAdapter(new FacePagerAdapter(pages));
		// Clearing first keeps a second init call from stacking another pager into the layout.
		faceLayout.removeAllViews();
		faceLayout.addView(viewPager);
	}

	private View getPageView(final List<String> cells) {
		GridView gridView = new GridView(context);
		gridView.setNumColumns(COLUMNS);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setVerticalSpacing(dp(8));
		gridView.setGravity(Gravity.CENTER);
		gridView.setPadding(dp(8), dp(8), dp(8), dp(8));
		gridView.setAdapter(new FaceAdapter(cells));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String token = cells.get(position);
				if (DELETE.equals(token)) {
					deleteBeforeCursor();
				} else {
					insertAtCursor(token);
				}
			}
		});
		return gridView;
	}

	private void insertAtCursor(String token) {
		SpannableString emotion = EmotionUtil.getInstance().convertStringToSpannableString(context, token,
				EmotionType.CHAT_LIST);
		Editable editable = editText.getText();
		// A selection position is -1 when the input has none, hence the clamp to 0. Taking min and
		// max covers a selection made backwards, and any selected text is replaced by the emotion.
		int start = Math.max(editText.getSelectionStart(), 0);
		int end = Math.max(editText.getSelectionEnd(), 0);
		editable.replace(Math.min(start, end), Math.max(start, end), emotion);
	}

	private void deleteBeforeCursor() {
		Editable editable = editText.getText();
		// Only the selection start counts, so a selection is not removed; the character or token
		// before its start is.
		int end = editText.getSelectionStart();
		if (end <= 0) {
			return;
		}
		int start = end - 1;
		// A whole emotion token goes at once.
		if (editable.charAt(end - 1) == ']') {
			// This looks for the nearest '[' before the closing bracket and deletes from it only
			// when the bracketed text is a token EmotionUtil knows (resource id not 0). With
			// "x[ab]" and the cursor at 5, open is 1, so "[ab]" goes whole if it is known;
			// otherwise only "]" goes.
			int open = editable.toString().lastIndexOf('[', end - 1);
			if (open >= 0 && EmotionUtil.getInstance()
					.getEmotionResId(editable.subSequence(open, end).toString()) != 0) {
				start = open;
			}
		}
		editable.delete(start, end);
	}

	/**
	 * Converts density-independent pixels to pixels for this screen and truncates the fraction.
	 */
	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				context.getResources().getDisplayMetrics());
	}

	private class FaceAdapter extends BaseAdapter {
		private final List<String> cells;

		FaceAdapter(List<String> cells) {
			this.cells = cells;
		}

		@Override
		public int getCount() {
			return cells.size();
		}

		@Override
		public String getItem(int position) {
			return cells.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell is reused only when it is already an ImageView; its size and image
			// are set again either way.
			ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
			imageView.setLayoutParams(new GridView.LayoutParams(dp(30), dp(30)));
			String token = getItem(position);
			imageView.setImageResource(DELETE.equals(token) ? R.drawable.emotion_delete
					: EmotionUtil.getInstance().getEmotionResId(token));
			imageView.setContentDescription(DELETE.equals(token) ? "删除" : token);
			return imageView;
		}
	}

	private static class FacePagerAdapter extends PagerAdapter {
		private final List<View> pages;

		FacePagerAdapter(List<View> pages) {
			this.pages = pages;
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Pages are built ahead and kept in the list. destroyItem removes a page from the
		 * container so the same view can be added again when the user swipes back, since a view
		 * can have only one parent.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pages.get(position));
			return pages.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
