/*
 * Turns a list of Row objects into list cells that show a name and a subtitle. The cell's check
 * box appears only when a selection map was given. The map is read fresh in every getView and
 * never changed here, so the owning screen updates the map and refreshes the list to move the
 * check marks.
 */
package com.velnevik.icolleague2.cmp.mycontacts.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Rows of the contact screens: colleagues, and in the target screen also groups and discussions.
 * With a selection map the rows show a check box that mirrors it (keyed by contact id).
 */
public class ContactListAdapter extends BaseAdapter {

    /**
     * One row: a colleague (chatType 1, id = user id, contact set) or a chat room (chatType 3 or 4,
     * id = chat id).
     */
    public static class Row {
        public String id;
        public String name;
        public String subTitle;
        public int chatType;
        public ContactVo contact;
    }

    private Context mContext;
    private List<Row> mRows = new ArrayList<Row>();
    /**
     * This is the caller's own map, kept by reference. Null means the cells have no check box.
     */
    private Map<String, ContactVo> mSelected;

    public ContactListAdapter(Context context, Map<String, ContactVo> selected) {
        mContext = context;
        mSelected = selected;
    }

    public void setData(List<Row> rows) {
        // A null list becomes an empty one, so getCount and getItem never meet null. The given
        // list is kept as it is, not copied.
        mRows = rows == null ? new ArrayList<Row>() : rows;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mRows.size();
    }

    @Override
    public Row getItem(int position) {
        return mRows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just its position, because rows have no numeric key.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.mycontacts_list_item, parent, false);
            vh = new ViewHolder();
            vh.checkBox = (CheckBox) convertView.findViewById(R.id.mycontacts_item_cb);
            vh.nameTv = (TextView) convertView.findViewById(R.id.mycontacts_item_name_tv);
            vh.subTitleTv = (TextView) convertView.findViewById(R.id.mycontacts_item_sub_tv);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        Row row = mRows.get(position);
        // The name falls back to the id. For example, name "" with id "u7" shows "u7".
        vh.nameTv.setText(TextUtils.isEmpty(row.name) ? row.id : row.name);
        vh.subTitleTv.setText(row.subTitle == null ? "" : row.subTitle);
        // Both branches set the visibility because a recycled cell keeps the state of the row it
        // showed before.
        if (mSelected != null) {
            vh.checkBox.setVisibility(View.VISIBLE);
            vh.checkBox.setChecked(mSelected.containsKey(row.id));
        } else {
            vh.checkBox.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class ViewHolder {
        CheckBox checkBox;
        TextView nameTv;
        TextView subTitleTv;
    }
}
