/*
 * Lists the messages of one chat that match a keyword, using the chatId, keyWord and title extras
 * sent by SearchActivity, and opens ChatActivity at the tapped message.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.message.adapter.SearchListDetailAdapter;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.message.R;

import java.util.ArrayList;

public class SearchListDetailActivity extends BaseActivity{
    private TextView headerBarLeftTv;
    private TextView headerBarTvTitle;
    private ImageButton headerBarRightBtn;
    private ListView mListView;

    private SearchListDetailAdapter searchListDetailAdapter;
    private String chatId;
    private ArrayList<MessageUiVo> messageUiVos;
    private String keyWord;
    private String title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_list_detail);
        headerBarLeftTv = (TextView) findViewById(R.id.header_bar_tv_back);
        headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
        headerBarRightBtn = (ImageButton) findViewById(R.id.header_bar_btn_more);
        initHeaderBar();
        mListView = (ListView) findViewById(R.id.msg_lv);
        chatId = getIntent().getStringExtra("chatId");
        keyWord = getIntent().getStringExtra("keyWord");
        title = getIntent().getStringExtra("title");
        // This query takes the keyword and a single chat id, so the list holds only that chat's
        // matches.
        messageUiVos = MessageDBUtil.getInstance().queryMessagesByKeyWord(keyWord, chatId);
        searchListDetailAdapter = new SearchListDetailAdapter(messageUiVos,this);
        // The chat title from the extras is handed to the adapter for its rows.
        searchListDetailAdapter.setTitle(title);
        mListView.setAdapter(searchListDetailAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes messageUiVos directly because the adapter was built
                // over the same list.
                MessageUiVo messageUiVo = messageUiVos.get(position);
                String chatId = messageUiVo.getChatId();
                String messageId = messageUiVo.getMessageId();
                Intent intent = new Intent(SearchListDetailActivity.this, ChatActivity.class);
                // The flag and message id tell ChatActivity to open the existing chat at this
                // message.
                intent.putExtra("isChatRoomExist", true);
                intent.putExtra("chatId", chatId);
                intent.putExtra("messageId", messageId);
                startActivity(intent);
            }
        });
    }

    private void initHeaderBar() {
        headerBarLeftTv.setVisibility(View.VISIBLE);
        // The header's right button is hidden on this screen.
        headerBarRightBtn.setVisibility(View.GONE);
        headerBarTvTitle.setText(R.string.message_title_search_list);
        headerBarLeftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Drops references to views, adapter and messages once the activity is destroyed.
     */
    protected void onDestroy() {
        super.onDestroy();
		headerBarRightBtn = null;
		headerBarTvTitle = null;
		headerBarLeftTv = null;
		mListView = null;
		searchListDetailAdapter = null;
		messageUiVos = null;
		
    }
}
