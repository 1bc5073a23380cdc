/*
 * Searches chats on the server by keyword and lists the results; tapping one opens
 * AddGroupChatInfoActivity with that chat. onCreate registers with MessageSubject for
 * SearchChat_Response and onDestroy unregisters; onSearch sends a request through IColleagueClient
 * when the keyboard's search action is pressed. receive handles the reply on the UI thread by
 * refilling mChatForSearchs, the same list instance the adapter was built over, and then toggling
 * the empty view.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.message.adapter.SearchColleagueAdapter;
import com.velnevik.icolleague2.cmp.message.service.IMessageObserver;
import com.velnevik.icolleague2.cmp.message.service.core.IColleagueClient;
import com.velnevik.icolleague2.cmp.message.service.core.MessageSubject;
import com.velnevik.icolleague2.cmp.message.service.request.SearchChatRequestTool;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索同事列表
 */
public class SearchColleagueListActivity extends BaseActivity implements IMessageObserver {
    private TextView headerBarTvTitle;
    private TextView headerBarLeftTv;
    private TextView mEmptyView;
    private ListView mListView;
    private SearchColleagueAdapter adapter;
    private EditText searchEt;
    /**
     * Shared with the adapter, so it is changed in place with clear and addAll rather than
     * replaced; set to null in onDestroy so late responses are ignored.
     */
    private List<IcolleagueProtocol.ChatForSearch> mChatForSearchs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_colleague);
        // Registration happens before initView; a response handled before mChatForSearchs exists
        // is skipped by the null check in receive.
        MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.SearchChat_Response);
        initView();
    }

    private void initView() {
        headerBarLeftTv = (TextView) findViewById(R.id.header_bar_tv_back);
        headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
        mEmptyView = (TextView) findViewById(R.id.empty_view);
        headerBarLeftTv.setVisibility(View.VISIBLE);
        headerBarTvTitle.setText(R.string.message_title_search_colleague);
        headerBarLeftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        mListView = (ListView) findViewById(R.id.msg_lv);
        mChatForSearchs = new ArrayList<>();
        adapter = new SearchColleagueAdapter(this, mChatForSearchs);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(SearchColleagueListActivity.this, AddGroupChatInfoActivity.class);
                // The chat id and the whole search result, cast to Serializable, are passed as
                // extras.
                intent.putExtra("chatId",mChatForSearchs.get(i).getChatId());
                intent.putExtra("chatEntity", (Serializable) mChatForSearchs.get(i));
                startActivity(intent);
            }
        });
        searchEt = (EditText) findViewById(R.id.search_et);
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Only the search action starts a request; returning false leaves the editor's
                // default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onSearch();
                }
                return false;
            }
        });

        // After 200 ms the field is focused without explicitly opening the keyboard; any exception
        // from the field is printed and ignored.
        new Handler().postDelayed(new Runnable() {
            public void run() {

                try {
                    searchEt.setFocusable(true);
                    searchEt.setFocusableInTouchMode(true);
                    searchEt.requestFocus();
                    searchEt.findFocus();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, 200);
    }

    /**
     * An empty keyword shows a toast and sends nothing; otherwise the request is sent and results
     * arrive later through receive.
     */
    private void onSearch() {
        String text = searchEt.getText().toString();
        //检测是否输入关键字，若没输入则提示
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(SearchColleagueListActivity.this,R.string.base_hint_search_et_keyword,Toast.LENGTH_SHORT).show();
            return;
        }

        IcolleagueProtocol.Message searhGroupMessage = SearchChatRequestTool.searGroupReuest(text);
        IColleagueClient.getInstance().sendMessage(searhGroupMessage);
    }

    @Override
    public void receive(final IcolleagueProtocol.Message message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only messages whose type number equals 36 are handled, and only while
                // mChatForSearchs still exists.
                if(message != null && message.getType().getNumber() == 36 && mChatForSearchs != null) {
                    IcolleagueProtocol.Response response = message.getResponse();
                    // The list is cleared before the response is checked, so a reply without a
                    // response empties the screen and shows the empty view.
                    mChatForSearchs.clear();
                    if (response != null) {
                        IcolleagueProtocol.SearchChatResponse searchChatResponse = response.getSearchChat();
                        if(searchChatResponse.getChatList()!=null){
                            mChatForSearchs.addAll(searchChatResponse.getChatList());
                        }

                    }
                    adapter.notifyDataSetChanged();

                    // The empty view appears whenever the refilled list has zero entries.
                    if (mChatForSearchs.size() > 0) {
                        mEmptyView.setVisibility(View.GONE);
                    } else {
                        mEmptyView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The observer is removed before the fields are cleared, so no later response reaches this
        // instance through MessageSubject.
        MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.SearchChat_Response);
        mEmptyView = null;
		headerBarTvTitle = null;
		headerBarLeftTv = null;
		mListView = null;
		adapter = null;
		mChatForSearchs = null;
		searchEt = null;
		
    }
}
