/*
 * Builds a small drop-down popup menu with two entries; each opens a different activity from the
 * host Activity and then closes the popup. The constructor inflates the layout and configures the
 * PopupWindow once, so the same instance can be shown again and again. The one-argument show
 * places the popup at a fixed dp offset from the anchor view.
 */
package com.velnevik.icolleague2.util;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.common.activity.MineAttentionMjActivity;
import com.velnevik.icolleague2.common.activity.MineAttentionPzNewActivity;
import com.velnevik.icolleague2.utils.DisplayUtil;

/**
 * 关注管理弹出菜单
 */
public class AttMenuPopuwindow {

	/**
	 * Created from the host Activity before initPopuwindow runs, because the constructor calls
	 * initPopuwindow straight after setting it.
	 */
	private LayoutInflater mInflater;
	private PopupWindow mPopupWindow;
	private LinearLayout attPz;
	private LinearLayout attMj;

	public Activity mContext;

	public AttMenuPopuwindow(Activity context) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		initPopuwindow();
	}

	/**
	 * The click listeners read mPopupWindow only when an entry is tapped, so it can be assigned
	 * after they are attached.
	 */
	public void initPopuwindow() {
		View popupWindowView = mInflater.inflate(R.layout.mine_attention_view_menu, null);

		attPz = (LinearLayout) popupWindowView.findViewById(R.id.mine_view_gzgl_pz);
		attMj = (LinearLayout) popupWindowView.findViewById(R.id.mine_view_gzgl_mj);

		attPz.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MineAttentionPzNewActivity.class);
				mContext.startActivity(intent);
				mPopupWindow.dismiss();
				mPopupWindow.dismiss();
			}
		});

		attMj.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MineAttentionMjActivity.class);
				mContext.startActivity(intent);
				mPopupWindow.dismiss();
			}
		});

		// The width is fixed at 125 dp, converted to pixels; the height follows the inflated
		// content.
		mPopupWindow = new PopupWindow(popupWindowView, DisplayUtil.dip2px(mContext, 125), ViewGroup.LayoutParams.WRAP_CONTENT);
		// A transparent background, together with outside-touchable and focusable, lets taps
		// outside the popup and the back key close it.
		mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.transparent));
		mPopupWindow.setAnimationStyle(R.style.popwin_anim_down_style);
		mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);

	}

	/**
	 * Does nothing if either the popup or the Activity is null.
	 */
	public void show(View view, int xoff, int yoff) {
		if (mPopupWindow != null && mContext != null) {
			mPopupWindow.showAsDropDown(view, xoff, yoff);
		}
	}

	public void show(View view) {
		// Moves the popup 92 dp left of the anchor's left edge and 8 dp below its bottom edge,
		// with both values converted through DisplayUtil.dip2px.
		int xoff = -DisplayUtil.dip2px(mContext, 92);
		int yoff = DisplayUtil.dip2px(mContext, 8);
		show(view, xoff, yoff);
	}

}
