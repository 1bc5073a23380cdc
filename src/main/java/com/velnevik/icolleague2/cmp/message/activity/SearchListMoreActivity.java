/*
 * Shows every match of one category, received from SearchActivity as the "group" and "child"
 * extras, in a single group that cannot be collapsed. Tapping a row opens ChatActivity at that
 * row's message, reading the row from allChildArray by its child position.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.message.adapter.SearchListMoreAdapter;
import com.velnevik.icolleague2.cmp.message.service.vo.SearchListGroupUiVo;
import com.velnevik.icolleague2.cmp.message.service.vo.SearchListItemUiVo;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;

import java.util.ArrayList;

public class SearchListMoreActivity  extends BaseActivity{
    private ExpandableListView expandableListView;
    private SearchListMoreAdapter adapter;
    private TextView headerBarTvTitle;
    private TextView headerBarLeftTv;
    ArrayList<SearchListGroupUiVo> groupArray;
    /**
     * Full list of matches from the "child" extra; adapter child positions index it directly.
     */
    private ArrayList<SearchListItemUiVo> allChildArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_list);
        // initView must come first because initData and initListener use expandableListView, which
        // it looks up.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        headerBarLeftTv = findViewById(R.id.header_bar_tv_back);
        headerBarTvTitle = findViewById(R.id.header_bar_tv_title);
        initHeaderBar();
        expandableListView = findViewById(R.id.group_log_lv);
    }
    private void initHeaderBar() {
        headerBarLeftTv.setVisibility(View.VISIBLE);
        headerBarTvTitle.setText(R.string.message_title_search);
        headerBarLeftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData(){
        groupArray = new ArrayList<>();
        // The single group from the extra is wrapped in a one-element list because the adapter
        // takes a list of groups.
        SearchListGroupUiVo searchListGroupUiVo = (SearchListGroupUiVo) getIntent().getSerializableExtra("group");
        groupArray.add(searchListGroupUiVo);
        allChildArray = (ArrayList<SearchListItemUiVo>) getIntent().getSerializableExtra("child");
        adapter = new SearchListMoreAdapter(groupArray,allChildArray,this);
        expandableListView.setAdapter(adapter);
        // Expands the one group so its rows are visible at once.
        for (int i = 0 ;groupArray != null && i < groupArray.size(); i++) {
            expandableListView.expandGroup(i);
        }
    }
    private void initListener(){
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Consuming the group click keeps the group expanded.
                return true;
            }
        });
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Any exception while reading the row, such as a missing chat room, is printed and
                // the tap opens nothing.
                try {
                    SearchListItemUiVo searchListItemUiVo = allChildArray.get(childPosition);
                    ChatRoomVo chatRoomVo = searchListItemUiVo.getChatRoomVo();
                    String chatId = chatRoomVo.getChatId();
                    // Unlike SearchActivity, the row's own message id is sent, so ChatActivity
                    // opens at that message.
                    String messageId = searchListItemUiVo.getMessageId();
                    Intent intent = new Intent(SearchListMoreActivity.this, ChatActivity.class);
                    intent.putExtra("isChatRoomExist", true);
                    intent.putExtra("chatId", chatId);
                    intent.putExtra("messageId", messageId);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
    }
    /**
     * Drops references to views, adapter and the passed lists once the activity is destroyed.
     */
    protected void onDestroy() {
        super.onDestroy();
		headerBarTvTitle = null;
		headerBarLeftTv = null;
		expandableListView = null;
		adapter = null;
		allChildArray = null;
		groupArray = null;
		
    }
}
