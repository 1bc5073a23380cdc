/*
 * Base adapter for lists of one-line rows. A subclass passes a layout id and the id of a text view
 * inside that layout, and implements rowText to pick each item's string. getView inflates the
 * layout only when there is no view to recycle, then finds the text view and sets its text on
 * every bind.
 */
package com.velnevik.icolleague2.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of one text each, taken from the item by rowText; the row layout and its text view are given.
 */
public abstract class TextRowAdapter<T> extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<T> items;
    private final int layoutId;
    private final int textId;

    protected TextRowAdapter(Context context, List<T> items, int layoutId, int textId) {
        this.inflater = LayoutInflater.from(context);
        // A null list becomes an empty one, so getCount and getItem need no null checks.
        this.items = items == null ? new ArrayList<T>() : items;
        this.layoutId = layoutId;
        this.textId = textId;
    }

    /**
     * Called once per bind with the item at the row's position; the returned string is shown as it
     * is.
     */
    protected abstract String rowText(T item);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(layoutId, null);
        }
        ((TextView) convertView.findViewById(textId)).setText("" + rowText(items.get(position)));
        return convertView;
    }
}
