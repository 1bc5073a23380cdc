package com.velnevik.icolleague2.view;

import android.content.Context;
import android.view.View;

/**
 * Horizontal quick action popup of the chat messages: the QuickVerticalAction popup with a listener
 * that names this class as the source.
 */
public class QuickAction extends QuickVerticalAction {

	public QuickAction(Context context, int orientation) {
		super(context, orientation);
	}

	public void setOnActionItemClickListener(final OnActionItemClickListener listener) {
		super.setOnActionItemClickListener(listener == null ? null : new QuickVerticalAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickVerticalAction source, int pos, String actionId) {
				listener.onItemClick(QuickAction.this, pos, actionId);
			}
		});
	}

	/**
	 * Shows the popup at the anchor view.
	 */
	public void show(View anchor) {
		show(anchor, 0);
	}

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, String actionId);
	}
}
