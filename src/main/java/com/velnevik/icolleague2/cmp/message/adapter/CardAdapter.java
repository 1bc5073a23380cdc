/*
 * Displays contacts as rows of a name and a cellphone number. The constructor replaces a null list
 * with an empty one. setData keeps the given list and refreshes the view. getCount and getItem
 * tolerate a null list.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;

import java.util.ArrayList;
import java.util.List;

public class CardAdapter extends BaseAdapter {
    private List<ContactVo> contactVos;
    private final LayoutInflater inflater;

    public CardAdapter(Context mContext, List<ContactVo> list) {
        if (list != null) {
            contactVos = list;
        } else {
            contactVos = new ArrayList<>();
        }
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Accepts null; the count then becomes 0 until new data arrives.
     */
    public void setData(ArrayList<ContactVo> contactVos) {
        this.contactVos = contactVos;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return contactVos != null ? contactVos.size() : 0;
    }

    @Override
    public ContactVo getItem(int position) {
        return contactVos != null ? contactVos.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Passing the parent with attachToRoot false keeps the item layout's root params.
            convertView = inflater.inflate(R.layout.message_chat_card_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.nameTv = (TextView) convertView.findViewById(R.id.chat_card_person_name_tv);
            viewHolder.numberTv = (TextView) convertView.findViewById(R.id.chat_card_phone_num_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ContactVo vo = getItem(position);
        viewHolder.nameTv.setText(vo.getContactName());
        String cell = vo.getCellphone();
        // Semicolons separate several numbers and are shown as two spaces, so "123;456" displays
        // as "123  456". A missing number shows as empty text.
        if (cell != null) {
            cell = cell.replaceAll(";", "  ");
        } else {
            cell = "";
        }
        viewHolder.numberTv.setText(cell);
        return convertView;
    }


    public class ViewHolder {
        public TextView nameTv;
        public TextView numberTv;
    }
}
