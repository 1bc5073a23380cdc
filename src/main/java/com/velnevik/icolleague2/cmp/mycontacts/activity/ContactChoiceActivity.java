/*
 * Contact picker in multi- or single-choice mode built on BaseContactListActivity. onCreate reads
 * the extras and seeds the selection map before findViews calls setUpList, so the adapter receives
 * the already-filled map. In multi-choice mode each tap toggles a contact in that shared map and
 * refreshes both the check boxes and the header's count button, which returns the result. In
 * single-choice mode the adapter gets no map, and a tap returns just that contact.
 */
package com.velnevik.icolleague2.cmp.mycontacts.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.cmp.mycontacts.adapter.ContactListAdapter;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 选择联系人: lists the colleagues (org/user/list, syn/search while a keyword is typed) with check
 * boxes and returns the picked ones, in pick order, as the ArrayList&lt;ContactVo&gt; extra
 * "NAME_LIST" with RESULT_OK.
 * Extras read: "list" (contacts shown as already picked; they stay in the result unless unticked),
 * "isSingleChoice" (a tap returns at once), "choiceSelf" (the signed-in user is listed too),
 * "title". "Mode" (35) is the only mode the callers send here.
 */
public class ContactChoiceActivity extends BaseContactListActivity {

    private TextView headerBarTvMore;

    /** Picked contacts by id, in pick order. */
    private LinkedHashMap<String, ContactVo> selected = new LinkedHashMap<String, ContactVo>();
    /**
     * Read in onCreate before findViews, which uses it to choose the adapter mode and whether the
     * header button appears.
     */
    private boolean isSingleChoice;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mycontacts_activity_list);
        Intent intent = getIntent();
        isSingleChoice = intent.getBooleanExtra("isSingleChoice", false);
        choiceSelf = intent.getBooleanExtra("choiceSelf", false);
        // A wrong type in the "list" extra makes the cast or the loop throw; the exception is
        // logged and the screen opens with whatever entries were added before it.
        try {
            ArrayList<ContactVo> list = (ArrayList<ContactVo>) intent.getSerializableExtra("list");
            if (list != null) {
                for (ContactVo vo : list) {
                    // Entries without an id are dropped, and a repeated id keeps the later object
                    // at the first one's position.
                    if (vo != null && !TextUtils.isEmpty(vo.getContactId())) {
                        selected.put(vo.getContactId(), vo);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        findViews();
        String title = intent.getStringExtra("title");
        setTitle(TextUtils.isEmpty(title) ? getString(R.string.mycontacts_title_choice) : title);
        showBackButton();
        loadAll();
    }

    private void findViews() {
        headerBarTvMore = (TextView) findViewById(R.id.header_bar_tv_more);
        // Single choice passes null, so no check boxes are drawn; the map is still filled on tap
        // to build the result.
        setUpList(isSingleChoice ? null : selected);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContactVo vo = adapter.getItem(position).contact;
                if (isSingleChoice) {
                    // Clearing first means contacts from the "list" extra are not returned in
                    // single-choice mode.
                    selected.clear();
                    selected.put(vo.getContactId(), vo);
                    returnSelected();
                    return;
                }
                // Toggles by id: re-tapping a contact removes it, and picking it again puts it at
                // the end of the pick order.
                if (selected.containsKey(vo.getContactId())) {
                    selected.remove(vo.getContactId());
                } else {
                    selected.put(vo.getContactId(), vo);
                }
                adapter.notifyDataSetChanged();
                refreshSureButton();
            }
        });
        if (!isSingleChoice) {
            headerBarTvMore.setVisibility(View.VISIBLE);
            headerBarTvMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnSelected();
                }
            });
            // Sets the count at once, e.g. 2 when the "list" extra held two contacts with ids.
            refreshSureButton();
        }
    }

    private void refreshSureButton() {
        headerBarTvMore.setText(getString(R.string.mycontacts_label_sure_num, selected.size()));
    }

    private void returnSelected() {
        Intent data = new Intent();
        // A fresh ArrayList of the map's values in pick order; an empty selection still returns
        // RESULT_OK with an empty list.
        data.putExtra("NAME_LIST", new ArrayList<ContactVo>(selected.values()));
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    protected void showRows(String keyword, List<ContactVo> contacts) {
        if (isFinishing()) {
            return;
        }
        emptyTv.setText(R.string.mycontacts_label_empty);
        List<ContactListAdapter.Row> rows = new ArrayList<ContactListAdapter.Row>();
        if (contacts != null) {
            for (ContactVo vo : contacts) {
                rows.add(toRow(vo));
            }
        }
        adapter.setData(rows);
    }
}
