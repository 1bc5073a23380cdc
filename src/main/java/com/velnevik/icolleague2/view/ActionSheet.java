/*
 * The constructor inflates the sheet and wraps it in a dialog pinned to the bottom edge at full
 * width, and addMenuItem calls can be chained before show. Items stack in the order they are
 * added, above the cancel row, which only dismisses.
 */
package com.velnevik.icolleague2.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.R;

/**
 * Menu that slides up from the bottom of the screen: one row per added item and a cancel row.
 * A click on an item closes the sheet and then runs the item's listener.
 */
public class ActionSheet {
	private Context mContext;
	private Dialog mDialog;
	private LinearLayout mItemsLayout;

	public ActionSheet(Context context) {
		mContext = context;
		View root = LayoutInflater.from(context).inflate(R.layout.base_action_sheet, null);
		mItemsLayout = (LinearLayout) root.findViewById(R.id.action_sheet_items);
		root.findViewById(R.id.action_sheet_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// The style supplies the sheet's look, and touching outside the sheet cancels it.
		mDialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		mDialog.setContentView(root);
		mDialog.setCanceledOnTouchOutside(true);
		Window window = mDialog.getWindow();
		if (window != null) {
			// Left and bottom gravity, zero offsets and a MATCH_PARENT width make the sheet span
			// the screen's lower edge.
			window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.x = 0;
			lp.y = 0;
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			window.setAttributes(lp);
		}
	}

	public ActionSheet addMenuItem(int textId, View.OnClickListener listener) {
		return addMenuItem(mContext.getString(textId), listener);
	}

	public ActionSheet addMenuItem(String text, final View.OnClickListener listener) {
		TextView item = (TextView) LayoutInflater.from(mContext).inflate(R.layout.base_action_sheet_item, mItemsLayout, false);
		item.setText(text);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sheet is already closing when the listener runs; a null listener just closes
				// it.
				dismiss();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
		// A one-pixel divider goes in only before the second and later items, so there is none
		// above the first.
		if (mItemsLayout.getChildCount() > 0) {
			View line = new View(mContext);
			line.setBackgroundResource(R.color.base_action_sheet_line);
			mItemsLayout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		mItemsLayout.addView(item);
		return this;
	}

	public void show() {
		mDialog.show();
	}

	public void dismiss() {
		// The isShowing guard makes repeated calls from cancel, item clicks or the caller
		// harmless.
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}
