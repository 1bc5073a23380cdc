/*
 * Filters a list of accounts, passed in as the "datas" extra, by a typed keyword, and opens the
 * detail screen for the chosen one. BaseSearchActivity supplies the hint views, the list view,
 * mKeyword and the search() hook. This class fills the hint, ties the adapter to dataList and
 * rebuilds dataList on each search. Whatever the detail screen returns is passed back to this
 * activity's caller, and the search screen then closes.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.velnevik.bean.PublicAccountBean;
import com.velnevik.icolleague2.base.BaseSearchActivity;
import com.velnevik.icolleague2.cmp.message.adapter.BusinessNoAdapter;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.initdata.InitConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BusinessSearchActivity extends BaseSearchActivity {
    /**
     * Full set from the intent, replaced in intdata. search reads it and expects it to be
     * non-null.
     */
    private ArrayList<PublicAccountBean> allDatas = new ArrayList<>();
    /**
     * Visible subset. The adapter holds this same list, so search edits it in place.
     */
    private List<PublicAccountBean> dataList = new ArrayList<PublicAccountBean>();
    private BusinessNoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intdata();
    }

    private void intdata() {
        mHintIv.setImageResource(R.drawable.chat_business_search_hint_icon);

        String title = getString(R.string.message_title_business_no);
        // The for loop does not stop at a match, because break only leaves the switch. The last
        // entry with id businessNo or officeAccount sets the title; with none, the default string
        // stays.
        if(InitConfig.getInstance().contactList != null){
            for (int i = 0;i<InitConfig.getInstance().contactList.size();i++){
                switch (InitConfig.getInstance().contactList.get(i).id){
                    case "businessNo":
                    case "officeAccount":
                        title = InitConfig.getInstance().contactList.get(i).title;
                        break;
                }
            }
        }
        mHintTv.setText(title + getString(R.string.base_label_search));
        adapter = new BusinessNoAdapter(this,dataList);
        mPullToRefreshListView.setAdapter(adapter);
        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions are one ahead of dataList indexes, so position 1 opens
                // dataList.get(0).
                int index = position - 1;
                Intent intent = new Intent(BusinessSearchActivity.this, BusinessNoDetailActivity.class);
                intent.putExtra("businessNo", (Serializable) dataList.get(index));
                intent.putExtra("id", dataList.get(index).id);
                startActivityForResult(intent, 111);
            }
        });
        allDatas = (ArrayList<PublicAccountBean>) getIntent().getSerializableExtra("datas");
        // Pulling is disabled, so the list changes only through search.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
    }
    @Override
    public void search() {
        dataList.clear();
        // An empty keyword shows every account. Otherwise name must contain the keyword,
        // case-sensitively, so "Ba" keeps "Bank" but not "bank".
        if (TextUtils.isEmpty(mKeyword)) {
            dataList.addAll(allDatas);
        } else {
            for (int i = 0; i < allDatas.size(); i++) {
                if (allDatas.get(i).name.contains(mKeyword)) {
                    dataList.add(allDatas.get(i));
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from the detail screen, whatever its request or result code, is forwarded as
        // RESULT_OK with the same data, and this screen closes.
        setResult(RESULT_OK,data);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter = null;
        allDatas = null;
        dataList = null;
        searchEt = null;
    }
}
