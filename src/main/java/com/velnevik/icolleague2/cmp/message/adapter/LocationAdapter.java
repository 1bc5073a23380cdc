/*
 * Lists address search results for choosing a location, one row per AddressSearchTextEntity with a
 * main address, a detail snippet and a marker for the chosen entry. getView binds through a
 * ViewHolder kept in the row tag and restyles every row on each bind from the entity's isChoose
 * flag.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.message.util.AddressSearchTextEntity;
import com.velnevik.icolleague2.message.R;

import java.util.ArrayList;

public class LocationAdapter extends BaseAdapter {

    protected Context context;
    /**
     * Held by reference; getCount and getItem treat null as an empty list, so getView is not
     * reached without data.
     */
    private ArrayList<AddressSearchTextEntity> mDatas;


    public LocationAdapter(Context context, ArrayList<AddressSearchTextEntity> mDatas) {
        this.context = context;
        this.mDatas = mDatas;
    }

    @Override
    public int getCount() {
        return mDatas==null?0:mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas==null?null:mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.chat_location_item, null);
            viewHolder.choiceIv = (ImageView) convertView.findViewById(R.id.iv_location);
            viewHolder.addressTv = (TextView) convertView.findViewById(R.id.poi_text);
            viewHolder.addressDetailTv = (TextView) convertView.findViewById(R.id.poi_location);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Empty fields clear their view so a recycled row does not keep an earlier address.
        if (!TextUtils.isEmpty(mDatas.get(position).mainAddress)) {
            viewHolder.addressTv.setText(mDatas.get(position).mainAddress);
        } else {
            viewHolder.addressTv.setText("");
        }

        if (!TextUtils.isEmpty(mDatas.get(position).snippet)) {
            viewHolder.addressDetailTv.setText(mDatas.get(position).snippet);
        } else {
            viewHolder.addressDetailTv.setText("");
        }

        // A chosen row shows the marker and colours both texts blue. Other rows get a grey detail,
        // black main text and a hidden marker. Both branches set all three because recycled rows
        // carry the previous row's styling.
        if (mDatas.get(position).isChoose) {
            viewHolder.choiceIv.setImageResource(R.drawable.chat_position_point_02);
            viewHolder.choiceIv.setVisibility(View.VISIBLE);
            viewHolder.addressDetailTv.setTextColor(Color.parseColor("#2A8BFF"));
            viewHolder.addressTv.setTextColor(Color.parseColor("#2A8BFF"));
        } else {
            viewHolder.addressDetailTv.setTextColor(Color.parseColor("#888888"));
            viewHolder.addressTv.setTextColor(Color.parseColor("#000000"));
            viewHolder.choiceIv.setImageResource(R.drawable.base_check_normal);
            viewHolder.choiceIv.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder {
        ImageView choiceIv;
        TextView addressTv;
        TextView addressDetailTv;
        View view;
    }

}
