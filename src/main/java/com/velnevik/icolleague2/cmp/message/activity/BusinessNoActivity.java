/*
 * Lists the public accounts returned by a server request and filters them by name as the user
 * types. sendRequest fetches the list into allDatas. initSortData gives each entry a first-letter
 * sortKey, sorts by it and marks where each group starts. searchData then copies the matching
 * entries into dataList, which is the list the adapter displays. Tapping an entry opens its detail
 * screen for a result, and a returned "refresh" flag repeats the request. onDestroy nulls the
 * lists, and the success callback checks for that before touching them.
 */
package com.velnevik.icolleague2.cmp.message.activity;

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
import android.widget.Toast;

import com.google.gson.Gson;
import com.velnevik.bean.PublicAccountBean;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.message.adapter.BusinessNoAdapter;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.message.httpservice.request.GetBusinessNoRequest;
import com.velnevik.icolleague2.message.httpservice.response.BusinessNoResponse;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.PinyinUtil;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;

import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import okhttp3.Response;

/**
 * 展示和搜索业务号页面
 */
public class BusinessNoActivity extends BaseActivity {

    private TextView mTitleTv;
    private TextView mBackTv;
    private ListView mListView;
    protected TextView mEmptyTv;
    private BusinessNoAdapter adapter;
    /**
     * Full sorted result of the last successful request. It is never shown directly, only copied
     * into dataList.
     */
    private List<PublicAccountBean> allDatas = new ArrayList<>();
    /**
     * Entries currently on screen. The adapter holds this same list object, so it is cleared and
     * refilled in place rather than reassigned; otherwise notifyDataSetChanged would not show the
     * change.
     */
    private List<PublicAccountBean> dataList = new ArrayList<>();
    private EditText searchEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_no);
        initView();
        initListeners();
        sendRequest();
    }

    private void initView() {
        mTitleTv = (TextView) findViewById(R.id.header_bar_tv_title);
        mBackTv = (TextView) findViewById(R.id.header_bar_tv_back);
        mEmptyTv = (TextView) findViewById(com.velnevik.icolleague2.base.R.id.empty_view);

        String title = getString(R.string.message_title_business_no);

        // The loop does not break. When several contactList entries have id "businessNo" or
        // "officeAccount", the last one's title wins; when none match, the string resource stays.
        if ( InitConfig.getInstance().contactList != null ) {
            for ( int i = 0; i < InitConfig.getInstance().contactList.size(); i++ ) {
                switch ( InitConfig.getInstance().contactList.get(i).id ) {
                    case "businessNo":
                    case "officeAccount":
                        title = InitConfig.getInstance().contactList.get(i).title;
                }
            }
        }
        mTitleTv.setText(title);
        mBackTv.setVisibility(View.VISIBLE);
        mListView = (ListView) findViewById(R.id.contact_listview);
        searchEt = (EditText) findViewById(R.id.search_et);
        adapter = new BusinessNoAdapter(this, dataList);
        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(BusinessNoActivity.this, BusinessNoDetailActivity.class);
                // Position i indexes dataList, the filtered list, so the detail screen gets the
                // entry the user actually tapped, not the one at i in allDatas.
                intent.putExtra("businessNo", (Serializable) dataList.get(i));
                intent.putExtra("id", dataList.get(i).id);
                // Request code 111 is the one onActivityResult checks for a refresh.
                startActivityForResult(intent, 111);
            }
        });
    }

    private void initListeners() {
        mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Re-filters on every keystroke using the field's whole current text.
                String keyword = searchEt.getText().toString();
                searchData(keyword);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Matching is a case-sensitive substring test on name, so "Pay" finds "CardPay" but not
     * "payroll". An empty keyword restores every entry. Names are non-empty here because
     * initSortData fills in blanks before the first call. The empty view shows exactly when
     * nothing matches.
     */
    public void searchData(String keyword) {
        dataList.clear();
        if ( TextUtils.isEmpty(keyword) ) {
            dataList.addAll(allDatas);
        } else {
            for ( int i = 0; i < allDatas.size(); i++ ) {
                if ( allDatas.get(i).name.contains(keyword) ) {
                    dataList.add(allDatas.get(i));
                }
            }
        }
        adapter.notifyDataSetChanged();
        if ( dataList.size() > 0 ) {
            mEmptyTv.setVisibility(View.GONE);
        } else {
            mEmptyTv.setVisibility(View.VISIBLE);
        }
    }

    private void sendRequest() {
        // The dialog is cancelled on both the success and the fail paths.
        DialogUtil.getInstance().showProgressDialog(this);
        NetWork.getInstance().sendRequest(new GetBusinessNoRequest(), new NetWorkCallback() {
            @Override
            public void success(String responseString, Response response, Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            DialogUtil.getInstance().cancelProgressDialog();
                            // onDestroy sets allDatas to null, so this returns when a reply
                            // arrives after the activity is gone.
                            if ( allDatas == null ) {
                                return;
                            }
                            BusinessNoResponse mResponse = new Gson().fromJson(responseString, BusinessNoResponse.class);
                            // Only code "1000" counts as success. Any other code shows the
                            // server's message instead of changing the list.
                            if ( mResponse != null && TextUtils.equals(mResponse.code, "1000") ) {
                                allDatas.clear();
                                if ( mResponse.data != null && mResponse.data.size() > 0 ) {
                                    allDatas.addAll(mResponse.data);
                                }
                                initSortData();
                                // Resets the display to the full list, even if the search field
                                // still holds text.
                                searchData("");
                            } else {
                                Toast.makeText(BusinessNoActivity.this, mResponse.message, Toast.LENGTH_SHORT).show();
                            }
                        } catch ( Exception e ) {
                            e.printStackTrace();
                            Toast.makeText(BusinessNoActivity.this, R.string.base_toast_data_exception, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }

            @Override
            public void fail(int code, String message, Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                        Toast.makeText(BusinessNoActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

    }

    /**
     * Example: keys "B", "Z#" and "A" sort to A, B, Z#. Z# then becomes "#", and the entries keyed
     * A, B and # each get showIndex as the first of their group.
     */
    private void initSortData() {

        for ( int i = 0; i < allDatas.size(); i++ ) {
            if ( TextUtils.isEmpty(allDatas.get(i).name) ) {
                // Blank names become "name" so that charAt(0) below always has a character.
                allDatas.get(i).name = "name";
            }
            char ch = allDatas.get(i).name.charAt(0);
            if ( ch >= '0' && ch <= '9' ) {
                // Names starting with a digit get "Z#", which the English collator orders after
                // the keys A to Y. The second loop relabels it "#".
                allDatas.get(i).sortKey = "Z#";
            } else {
                PinyinUtil.spellNoneTone("English");
                // The key is the uppercased first character of the name's toneless pinyin
                // spelling.
                char c = PinyinUtil.spellNoneTone(allDatas.get(i).name).charAt(0);
                String pinyin = String.valueOf(c).toUpperCase();
                allDatas.get(i).sortKey = pinyin;
            }
        }

        if ( allDatas.size() > 0 ) {
            Collections.sort(allDatas, new sortByAlpha());
        }
        String charactor = "";
        for ( int i = 0; i < allDatas.size(); i++ ) {

            // Relabelling happens only after sorting, so digit-led entries keep their place at the
            // end while displaying "#".
            if ( TextUtils.isEmpty(allDatas.get(i).sortKey) || TextUtils.equals(allDatas.get(i).sortKey, "Z#") ) {
                allDatas.get(i).sortKey = "#";
            }
            String tmpPinhyin = allDatas.get(i).sortKey.toUpperCase(Locale.getDefault());
            // The entries are already sorted, so comparing each key with the previous one marks
            // only the first entry of each run. showIndex is only ever set to true here and is
            // never cleared.
            if ( !tmpPinhyin.equalsIgnoreCase(charactor) ) {
                charactor = tmpPinhyin;
                allDatas.get(i).showIndex = true;
            }
        }
    }

    /**
     * Orders entries by sortKey alone using an English-locale Collator. Entries with equal keys
     * keep their relative order because Collections.sort is stable.
     */
    private class sortByAlpha implements Comparator<PublicAccountBean> {
        private Comparator<Object> cpt = Collator
                .getInstance(Locale.ENGLISH);

        @Override
        public int compare(PublicAccountBean personalItem,
                           PublicAccountBean personalItem2) {
            return cpt.compare(personalItem.sortKey, personalItem2.sortKey);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 111 is the code used when opening the detail screen. The list is fetched again only if
        // that screen returned "refresh" as true.
        if ( requestCode == 111 ) {
            if ( data != null && data.getBooleanExtra("refresh", false) ) {
                sendRequest();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTitleTv = null;
        mBackTv = null;
        mListView = null;
        adapter = null;
        // Setting allDatas to null here is what the null check in the success callback guards
        // against.
        allDatas = null;
        dataList = null;
        searchEt = null;
    }
}
