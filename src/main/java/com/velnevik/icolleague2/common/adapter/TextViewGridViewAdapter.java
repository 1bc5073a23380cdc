/*
 * Feeds a grid with a fixed array of words, one word per cell. It inflates the grid cell layout
 * only when there is no view to reuse and caches the cell's text view in a ViewHolder tag. The
 * array is held as given, and getItem returns the word itself, so a click handler can read the
 * tapped word from the adapter.
 */
package com.velnevik.icolleague2.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnevik.icolleague2.R;

/**
 * Grid of fixed words (the hot search words), one word per cell.
 */
public class TextViewGridViewAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private String[] items;

    public TextViewGridViewAdapter(Context context, String[] items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // A null array becomes an empty one, so getCount is 0, getItem needs no null check and the
        // grid shows no cells.
        this.items = items == null ? new String[0] : items;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public String getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.home_textview_grid_item, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.textview_grid_item_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null element of the array shows as "null" because of the empty-string prefix.
        holder.title.setText("" + items[position]);
        return convertView;
    }

    class ViewHolder {
        public TextView title;
    }
}
