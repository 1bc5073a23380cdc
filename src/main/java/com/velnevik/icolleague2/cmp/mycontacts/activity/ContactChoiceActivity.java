package com.velnevik.icolleague2.cmp.mycontacts.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.mycontacts.adapter.ContactListAdapter;
import com.velnevik.icolleague2.cmp.mycontacts.request.ContactListRequest;
import com.velnevik.icolleague2.cmp.mycontacts.request.ContactSearchRequest;
import com.velnevik.icolleague2.cmp.mycontacts.util.ContactParser;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Response;

/**
 * 选择联系人: lists the colleagues (org/user/list, syn/search while a keyword is typed) with check
 * boxes and returns the picked ones, in pick order, as the ArrayList&lt;ContactVo&gt; extra
 * "NAME_LIST" with RESULT_OK.
 * Extras read: "list" (contacts shown as already picked; they stay in the result unless unticked),
 * "isSingleChoice" (a tap returns at once), "choiceSelf" (the signed-in user is listed too),
 * "title". "Mode" (35) is the only mode the callers send here.
 */
public class ContactChoiceActivity extends BaseActivity {

    private TextView headerBarTvMore;
    private EditText searchEt;
    private ListView listView;
    private TextView emptyTv;

    private ContactListAdapter adapter;
    /** Picked contacts by id, in pick order. */
    private LinkedHashMap<String, ContactVo> selected = new LinkedHashMap<String, ContactVo>();
    private ArrayList<ContactVo> allContacts;
    private boolean isSingleChoice;
    private boolean choiceSelf;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mycontacts_activity_list);
        Intent intent = getIntent();
        isSingleChoice = intent.getBooleanExtra("isSingleChoice", false);
        choiceSelf = intent.getBooleanExtra("choiceSelf", false);
        try {
            ArrayList<ContactVo> list = (ArrayList<ContactVo>) intent.getSerializableExtra("list");
            if (list != null) {
                for (ContactVo vo : list) {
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
        searchEt = (EditText) findViewById(R.id.mycontacts_search_et);
        listView = (ListView) findViewById(R.id.mycontacts_lv);
        emptyTv = (TextView) findViewById(R.id.mycontacts_empty_tv);
        listView.setEmptyView(emptyTv);
        adapter = new ContactListAdapter(this, isSingleChoice ? null : selected);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContactVo vo = adapter.getItem(position).contact;
                if (isSingleChoice) {
                    selected.clear();
                    selected.put(vo.getContactId(), vo);
                    returnSelected();
                    return;
                }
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
            refreshSureButton();
        }
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString().trim();
                if (TextUtils.isEmpty(keyword)) {
                    showContacts(allContacts);
                } else {
                    search(keyword);
                }
            }
        });
    }

    private void refreshSureButton() {
        headerBarTvMore.setText(getString(R.string.mycontacts_label_sure_num, selected.size()));
    }

    private void returnSelected() {
        Intent data = new Intent();
        data.putExtra("NAME_LIST", new ArrayList<ContactVo>(selected.values()));
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void loadAll() {
        emptyTv.setText(R.string.mycontacts_label_loading);
        NetWork.getInstance().sendRequest(new ContactListRequest(), new NetWorkCallback() {
            @Override
            public void success(String responseString, Response response, Object... args) {
                final ArrayList<ContactVo> list = ContactParser.getContactList(responseString, choiceSelf);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (list == null) {
                            onLoadFail();
                            return;
                        }
                        allContacts = list;
                        if (TextUtils.isEmpty(searchEt.getText().toString().trim())) {
                            showContacts(allContacts);
                        }
                    }
                });
            }

            @Override
            public void fail(int code, String message, Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onLoadFail();
                    }
                });
            }
        });
    }

    private void search(final String keyword) {
        NetWork.getInstance().sendRequest(new ContactSearchRequest(keyword), new NetWorkCallback() {
            @Override
            public void success(String responseString, Response response, Object... args) {
                final ArrayList<ContactVo> list = ContactParser.getContactList(responseString, choiceSelf);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A reply to an older keyword is dropped.
                        if (!TextUtils.equals(keyword, searchEt.getText().toString().trim())) {
                            return;
                        }
                        if (list == null) {
                            onLoadFail();
                            return;
                        }
                        showContacts(list);
                    }
                });
            }

            @Override
            public void fail(int code, String message, Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onLoadFail();
                    }
                });
            }
        });
    }

    private void onLoadFail() {
        if (isFinishing()) {
            return;
        }
        emptyTv.setText(R.string.mycontacts_label_empty);
        DialogUtil.showToast(this, getString(R.string.base_toast_request_fail));
    }

    private void showContacts(List<ContactVo> contacts) {
        if (isFinishing()) {
            return;
        }
        emptyTv.setText(R.string.mycontacts_label_empty);
        List<ContactListAdapter.Row> rows = new ArrayList<ContactListAdapter.Row>();
        if (contacts != null) {
            for (ContactVo vo : contacts) {
                rows.add(ContactTargetActivity.toRow(vo));
            }
        }
        adapter.setData(rows);
    }
}
