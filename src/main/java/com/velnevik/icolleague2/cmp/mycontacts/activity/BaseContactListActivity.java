/*
 * Base for contact-picker screens. setUpList must run first, since it binds the search box, list,
 * empty label and adapter that loadAll, search and onLoadFail then use. loadAll fetches the full
 * colleague list into allContacts, and each edit of the search box either redisplays allContacts
 * (blank keyword) or starts a keyword search. Every reply is parsed on the network callback's
 * thread and then handed to runOnUiThread, where a parse result of null counts as a failure.
 * Subclasses decide how rows look through showRows, using toRow to turn a ContactVo into an
 * adapter row.
 */
package com.velnevik.icolleague2.cmp.mycontacts.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.velnevik.icolleague2.utils.cmp.message.ChatType;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

/**
 * The colleague list of the contact pickers (layout mycontacts_activity_list): org/user/list at the start,
 * syn/search while a keyword is typed (a reply to an older keyword is dropped). The screen builds the rows.
 */
public abstract class BaseContactListActivity extends BaseActivity {

    protected EditText searchEt;
    protected ListView listView;
    protected TextView emptyTv;
    protected ContactListAdapter adapter;
    /**
     * Null until loadAll succeeds; clearing the search box before then calls showRows with a null
     * list.
     */
    protected ArrayList<ContactVo> allContacts;
    /** The signed-in user is listed too. */
    protected boolean choiceSelf;

    /** Finds the list's views and sets the adapter up, with check boxes for the picked contacts unless null. */
    protected void setUpList(Map<String, ContactVo> selected) {
        searchEt = (EditText) findViewById(R.id.mycontacts_search_et);
        listView = (ListView) findViewById(R.id.mycontacts_lv);
        emptyTv = (TextView) findViewById(R.id.mycontacts_empty_tv);
        listView.setEmptyView(emptyTv);
        adapter = new ContactListAdapter(this, selected);
        listView.setAdapter(adapter);
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so whitespace-only input counts as empty and shows the full list again.
                String keyword = s.toString().trim();
                if (TextUtils.isEmpty(keyword)) {
                    showRows(null, allContacts);
                } else {
                    // Each non-blank edit sends its own request, so typing "abc" sends searches
                    // for "a", "ab" and "abc"; the reply handlers show only the one still matching
                    // the box.
                    search(keyword);
                }
            }
        });
    }

    /** Shows the rows for the keyword (null: none typed) and the colleagues found (null: none fetched). */
    protected abstract void showRows(String keyword, List<ContactVo> contacts);

    protected void loadAll() {
        emptyTv.setText(R.string.mycontacts_label_loading);
        NetWork.getInstance().sendRequest(new ContactListRequest(), new NetWorkCallback() {
            @Override
            public void success(String responseString, Response response, Object... args) {
                final ArrayList<ContactVo> list = ContactParser.getContactList(responseString, choiceSelf);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (list == null) {
                            onLoadFail(null);
                            return;
                        }
                        // Stored even while a keyword is typed, so a later return to an empty box
                        // can show it; rows are shown now only if the box is blank, so search
                        // results on screen are not overwritten.
                        allContacts = list;
                        if (TextUtils.isEmpty(searchEt.getText().toString().trim())) {
                            showRows(null, allContacts);
                        }
                    }
                });
            }

            @Override
            public void fail(int code, String message, Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Null stands for the full-list load, matching the keyword convention of
                        // showRows.
                        onLoadFail(null);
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
                            onLoadFail(keyword);
                            return;
                        }
                        showRows(keyword, list);
                    }
                });
            }

            @Override
            public void fail(int code, String message, Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failure for an outdated keyword is silent, the same rule the success
                        // path applies.
                        if (TextUtils.equals(keyword, searchEt.getText().toString().trim())) {
                            onLoadFail(keyword);
                        }
                    }
                });
            }
        });
    }

    protected void onLoadFail(String keyword) {
        // Replies can arrive after the screen has started finishing; the label change and toast
        // are skipped then.
        if (isFinishing()) {
            return;
        }
        // Replaces the loading text that loadAll set, since the list may now stay empty.
        emptyTv.setText(R.string.mycontacts_label_empty);
        DialogUtil.showToast(this, getString(R.string.base_toast_request_fail));
    }

    static ContactListAdapter.Row toRow(ContactVo vo) {
        ContactListAdapter.Row row = new ContactListAdapter.Row();
        // The contact id becomes the row id; ContactChoiceActivity keys its selection map by the
        // same id.
        row.id = vo.getContactId();
        row.name = vo.getContactName();
        row.subTitle = vo.department;
        // Every row built here is a one-to-one chat target, whatever the contact.
        row.chatType = ChatType.PRIVATE.getVlaue();
        row.contact = vo;
        return row;
    }
}
