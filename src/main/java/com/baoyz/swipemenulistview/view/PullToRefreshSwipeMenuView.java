/*
 * Builds one ImageView per menu item, in item order, each sized to the item's width and as tall as
 * the row. A click maps the button's id back to the item index and passes it, with the menu and
 * this view, to the listener. The row sets the list position through setPosition, and getMenuWidth
 * gives the drag range.
 */
package com.baoyz.swipemenulistview.view;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.interfaces.OnSwipeItemClickListener;

import java.util.List;

/**
 * The buttons of one row's swipe menu, side by side; a click on a button tells the listener the menu and the
 * button's index.
 */
public class PullToRefreshSwipeMenuView extends LinearLayout implements View.OnClickListener {

    private SwipeMenu mMenu;
    private OnSwipeItemClickListener onItemClickListener;
    private int position;

    public PullToRefreshSwipeMenuView(SwipeMenu menu) {
        super(menu.getContext());
        mMenu = menu;
        setOrientation(HORIZONTAL);
        List<SwipeMenuItem> items = menu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            addItem(items.get(i), i);
        }
    }

    private void addItem(SwipeMenuItem item, int id) {
        LayoutParams params = new LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT);
        ImageView button = new ImageView(getContext());
        // The id is the item index so onClick can recover it; the same ids repeat in every row's
        // menu.
        button.setId(id);
        button.setScaleType(ImageView.ScaleType.CENTER);
        button.setBackground(item.getBackground());
        if (item.getIcon() != null) {
            button.setImageDrawable(item.getIcon());
        }
        button.setOnClickListener(this);
        params.gravity = Gravity.CENTER;
        addView(button, params);
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(this, mMenu, v.getId());
        }
    }

    /** Total width of the buttons. */
    public int getMenuWidth() {
        int width = 0;
        // Summed from the items on each call; for example, two items of 180 px give 360 px.
        for (SwipeMenuItem item : mMenu.getMenuItems()) {
            width += item.getWidth();
        }
        return width;
    }

    public void setOnSwipeItemClickListener(OnSwipeItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
