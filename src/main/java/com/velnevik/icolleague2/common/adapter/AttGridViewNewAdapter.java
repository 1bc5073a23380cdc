/*
 * Binds the same checkable grid cells as AttGridViewAdapter, but over MineAttPzNewBean entries
 * handed in at construction. Each cell shows the entry's name, checked entries get the tinted
 * background and visible icon, and unchecked ones alternate background by position. The adapter
 * keeps the caller's list reference itself, so getItems returns that same list for reading or
 * changing selections.
 */
package com.velnevik.icolleague2.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.bean.MineAttPzNewBean;

import java.util.List;

/**
 * 我的关注自选新adapter
 *
 */
public class AttGridViewNewAdapter extends BaseAdapter {

       private Context context;
       private List<MineAttPzNewBean> items;
       private LayoutInflater inflater;

       /**
        * The list may be null, in which case getCount reports no cells. There is no setter, so
        * after entries in the list from getItems change, notifyDataSetChanged is what makes the
        * grid rebind.
        */
       public AttGridViewNewAdapter(Context context,List<MineAttPzNewBean> items) {
              this.context = context;
              this.inflater = LayoutInflater.from(context);
              this.items = items;
       }

       public List<MineAttPzNewBean> getItems(){
              return items;
       }

       @Override
       public int getCount() {
              return items == null ? 0 : items.size();
       }

       @Override
       public MineAttPzNewBean getItem(int position) {
              return items.get(position);
       }

       @Override
       public long getItemId(int position) {
              return position;
       }

       @Override
       public View getView(int position, View convertView, ViewGroup parent) {

              ViewHolder viewHolder;
              if (convertView == null) {
                     convertView = inflater.inflate(R.layout.activity_home_allfenlei_itemview_ziview, null);
                     viewHolder = new ViewHolder();
                     viewHolder.titleText = (TextView) convertView.findViewById(R.id.view_listview_title);
                     viewHolder.checkIv = (ImageView) convertView.findViewById(R.id.view_listview_iv);
                     convertView.setTag(viewHolder);
              } else {
                     viewHolder = (ViewHolder) convertView.getTag();
              }

              MineAttPzNewBean data = items.get(position);

              // Concatenating with an empty string hands setText a String whatever type name has;
              // a null name appears as the text null.
              viewHolder.titleText.setText("" + data.name);
              if (data.isCheck) {
                     viewHolder.titleText.setBackgroundResource(R.drawable.shape_gz_d9edfe_bg);
                     viewHolder.checkIv.setVisibility(View.VISIBLE);
              } else {
                     // INVISIBLE rather than GONE keeps the icon's space in the layout whether or
                     // not the entry is checked.
                     viewHolder.checkIv.setVisibility(View.INVISIBLE);
                     viewHolder.titleText.setBackgroundResource(R.color.text_color_FBFBFB);

                     // Even positions replace the FBFBFB color with white: with four unchecked
                     // entries, cells 0 and 2 are white and cells 1 and 3 stay FBFBFB.
                     if (position % 2 == 0) {
                            viewHolder.titleText.setBackgroundResource(R.color.text_color_ffffff);
                     }
              }
              return convertView;
       }

       class ViewHolder {
              public TextView titleText;
              public ImageView checkIv;
       }

}
