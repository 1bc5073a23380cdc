package com.velnevik.icolleague2.view;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickAction / QuickVerticalAction popup.
 */
public class ActionItem {
	private Drawable icon;
	private String title;
	private String actionId;
	private boolean sticky;

	public ActionItem(String actionId, String title) {
		this(actionId, title, null);
	}

	public ActionItem(String actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public Drawable getIcon() {
		return icon;
	}

	public String getActionId() {
		return actionId;
	}

	/**
	 * A sticky item does not close the popup when clicked.
	 */
	public boolean isSticky() {
		return sticky;
	}
}
