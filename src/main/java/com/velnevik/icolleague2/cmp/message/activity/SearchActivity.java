/*
 * Searches locally stored messages by keyword on every text change, limited to the chat categories
 * whose check boxes are ticked, and shows the matches grouped by category in a list whose groups
 * stay expanded. onSearch builds a SearchFliterVo from the check boxes, queries MessageDBUtil,
 * drops categories without matches, and gives the adapter at most four rows per category while
 * keeping every match in allChildArray. The child-click handler maps a group position through
 * groupArray to a category and reads the row from allChildArray, so both fields must be rebuilt
 * together on each search. The fourth row opens SearchListMoreActivity with the whole category;
 * any other row opens SearchListDetailActivity for that chat.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.message.adapter.SearchListAdapter;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatEntityType;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.cmp.message.service.vo.SearchFliterVo;
import com.velnevik.icolleague2.cmp.message.service.vo.SearchListGroupUiVo;
import com.velnevik.icolleague2.cmp.message.service.vo.SearchListItemUiVo;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;
import com.velnevik.icolleague2.utils.initdata.InitConfig;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchActivity extends BaseActivity{
    /**
     * 群
     */
    private CheckBox searchGroupCb;
    /**
     * 私聊
     */
    private CheckBox searchPrivateCb;
    /**
     * 讨论组
     */
    private CheckBox searchDiscussCb;
    /**
     * 公众号
     */
    private CheckBox searchPublicCb;
    /**
     * 搜索输入框
     */
    private EditText searchEt;
    /**
     * Shown only when a search with a keyword and at least one ticked category finds nothing;
     * hidden when the keyword is empty or results exist.
     */
    private TextView searchWarningTv;

    private ExpandableListView expandableListView;

    private SearchListAdapter adapter;
    /**
     * Category headers of the last search, in adapter group order; the click handler indexes it by
     * groupPosition.
     */
    ArrayList<SearchListGroupUiVo> groupArray = new ArrayList<>();
    /**
     * Every match of the last search per category, keyed by ChatEntityType value, not trimmed to
     * four, so the "more" screen can receive the full list.
     */
    private HashMap<Integer, ArrayList<SearchListItemUiVo>> allChildArray = new HashMap<Integer, ArrayList<SearchListItemUiVo>>();
    /**
     * Rebuilt by every search that gets past the checkbox and keyword checks.
     */
    private SearchFliterVo fliter;

    private TextView headerBarTvTitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findViews must run first because initView sets text on headerBarTvTitle and initListener
        // uses expandableListView, both looked up there.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_message);
        findViews();
        initView();
        initListener();
    }

    private void findViews() {
        searchWarningTv = findViewById(R.id.message_search_warning_tv);
        searchGroupCb = findViewById(R.id.search_group_cb);
        searchPrivateCb = findViewById(R.id.search_private_cb);
        searchDiscussCb = findViewById(R.id.search_discuss_cb);
        searchPublicCb = findViewById(R.id.search_public_cb);
        //默认勾选私聊
        searchPrivateCb.setChecked(true);
        // 设置版本动态加载的栏目
        if(InitConfig.getInstance().contactList != null){
            // Each contactList entry with a known id makes its check box visible, ticks it and
            // labels it with the entry title; a box that no entry names keeps the state it had
            // before this loop.
            for(int i = 0;i<InitConfig.getInstance().contactList.size();i++){
                    switch (InitConfig.getInstance().contactList.get(i).id){
                        case "group":
                            searchGroupCb.setVisibility(View.VISIBLE);
                            searchGroupCb.setChecked(true);
                            searchGroupCb.setText(InitConfig.getInstance().contactList.get(i).title);
                            break;
                        case "discuss":
                            searchDiscussCb.setVisibility(View.VISIBLE);
                            searchDiscussCb.setChecked(true);
                            searchDiscussCb.setText(InitConfig.getInstance().contactList.get(i).title);
                            break;
                        case "officeAccount":
                        case "businessNo":
                            // Both ids drive the same public check box, whose label later becomes
                            // the business title in onSearch.
                            searchPublicCb.setVisibility(View.VISIBLE);
                            searchPublicCb.setChecked(true);
                            searchPublicCb.setText(InitConfig.getInstance().contactList.get(i).title);
                        default:
                            break;
                    }
            }
        }

        headerBarTvTitle = findViewById(R.id.header_bar_tv_title);
        expandableListView = findViewById(R.id.group_log_lv);
        searchEt = findViewById(R.id.search_et);
        // Searching on each change, deletions included, means clearing the field hides the result
        // list straight away.
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //每次输入文字变更执行搜索
                onSearch();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // After a 100 ms delay the field is made focusable and focused before showSoftInput is
        // asked to open the keyboard for it.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                searchEt.setFocusable(true);
                searchEt.setFocusableInTouchMode(true);
                searchEt.requestFocus();
                searchEt.findFocus();
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(searchEt,0);
            }

        }, 100);

    }

    private void initView() {
        showBackButton();
        headerBarTvTitle.setText(R.string.message_title_search);

    }

    /**
     * With no category ticked it only shows a toast and returns, leaving earlier results on
     * screen; with an empty keyword it hides the list and the warning; otherwise it rebuilds
     * groupArray, allChildArray and a new adapter.
     */
    private void onSearch() {
        //检测复选框是否全部处于非选中状态，就弹出提示框
        boolean ischecked = searchGroupCb.isChecked();
        boolean isDiscussch = searchDiscussCb.isChecked();
        boolean isPriavchecked = searchPrivateCb.isChecked();
        boolean isPublicchecked = searchPublicCb.isChecked();

        if (!ischecked && !isDiscussch && !isPriavchecked && !isPublicchecked ){
            DialogUtil.showToast(this,getString(R.string.message_label_search_scrope));
            return;
        }
        //检测是否输入关键字，若没输入，则不显示搜索结果
        String text = searchEt.getText().toString();
        if (TextUtils.isEmpty(text)){
            expandableListView.setVisibility(View.GONE);
            searchWarningTv.setVisibility(View.GONE);
            return;
        }
        //执行搜索--->获取搜索筛选VO
        fliter = new SearchFliterVo(ischecked,isDiscussch,isPriavchecked,isPublicchecked);
        // The public check box text, which may have come from the contact config title, is passed
        // along as the business title.
        fliter.setBusinessTitle(searchPublicCb.getText().toString());
        //查询出所有相关message
        ArrayList<MessageUiVo> messageUiVos = MessageDBUtil.getInstance().queryMessagesByKeyWord(text, fliter);
        //拼装adapter需要的child数据
        HashMap<Integer, ArrayList<SearchListItemUiVo>> childArray = new HashMap<Integer, ArrayList<SearchListItemUiVo>>();
        //根据搜索通过的CheckBox类别组装数据源
        groupArray = fliter.getGroupList();
        allChildArray = fliter.getChildList(messageUiVos);
        // Walking backwards keeps indexes still to visit valid after a removal; with groups A, B,
        // C and B empty, i = 2 keeps C, i = 1 removes B, i = 0 keeps A.
        for (int i = groupArray.size()-1 ; i>=0 ; i--){
            int pKey = groupArray.get(i).getChatEntityType().getValue();
            // A category with no entry or an empty list is removed from both groupArray and
            // allChildArray, so the two stay aligned for the click handler.
            if (allChildArray.get(pKey) == null || allChildArray.get(pKey).size() == 0){
                groupArray.remove(i);
                allChildArray.remove(pKey);
            }else {
                ArrayList<SearchListItemUiVo> temp = new ArrayList<>();
                // With more than three matches, the first four entries are copied in order, so
                // that row i opens match i of the full list in the click handler. The fourth row
                // is the one treated as "more" at childPosition 3. With 10 matches the adapter gets
                // 4 rows. With exactly 3, all 3 are copied and no "more" row exists.
                if (allChildArray.get(pKey).size() > 3){
                    temp.add((allChildArray.get(pKey).get(0)));
                    temp.add((allChildArray.get(pKey).get(1)));
                    temp.add((allChildArray.get(pKey).get(2)));
                    temp.add((allChildArray.get(pKey).get(3)));
                }else {
                    temp.addAll(allChildArray.get(pKey));
                }
                // childArray holds only the trimmed lists the adapter shows; allChildArray keeps
                // the untrimmed ones.
                childArray.put(pKey,temp);
            }
        }
        // A fresh adapter is set on each search and every group is expanded, since collapsing is
        // blocked by the group click listener.
        if (groupArray != null && groupArray.size()>0){
            //搜索列表
            adapter = new SearchListAdapter(groupArray, childArray, this);
            expandableListView.setAdapter(adapter);
            for (int i = 0 ;groupArray != null && i < groupArray.size(); i++) {
                expandableListView.expandGroup(i);
            }
            expandableListView.setVisibility(View.VISIBLE);
            searchWarningTv.setVisibility(View.GONE);
        }else{
            searchWarningTv.setVisibility(View.VISIBLE);
            expandableListView.setVisibility(View.GONE);
        }
    }

    private void initListener(){
        // Returning true consumes the group click, so a tap never collapses a group.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                /**
                 * 都让他展开，去掉他点击隐藏的功能
                 */
                return true;
            }
        });
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                /**
                 * 判断如果是更多就跳转到更多界面，否则就跳转到聊天详情页面
                 */
                SearchListGroupUiVo searchListGroupUiVo = groupArray.get(groupPosition);
                ChatEntityType chatEntityType = searchListGroupUiVo.getChatEntityType();
                // The full list is used because the adapter's rows are its first four entries in
                // order, so childPosition points at the same match in both.
                ArrayList<SearchListItemUiVo> searchListItemUiVos = allChildArray.get(chatEntityType.getValue());
                SearchListItemUiVo searchListItemUiVo = searchListItemUiVos.get(childPosition);
                ChatRoomVo chatRoomVo = searchListItemUiVo.getChatRoomVo();
                String chatId = chatRoomVo.getChatId();
                // Position 3 exists only when a category has more than three matches; that row
                // opens the list of every match instead of one chat.
                if (childPosition == 3){
                    //更多
                    Intent intent = new Intent(SearchActivity.this,SearchListMoreActivity.class);
                    intent.putExtra("group",groupArray.get(groupPosition));
                    intent.putExtra("child",searchListItemUiVos);
                    startActivity(intent);
                }else {
                    //跳转到聊天详情页面
                    String title = chatRoomVo.getTitle();
                    Intent intent = new Intent(SearchActivity.this, SearchListDetailActivity.class);
                    intent.putExtra("chatId", chatId);
                    intent.putExtra("title", title);
                    // The current field text is sent as the keyword so the detail screen can
                    // repeat the search within one chat.
                    intent.putExtra("keyWord", searchEt.getText().toString());
                    startActivity(intent);
                }
                return false;
            }
        });
    }
    /**
     * Drops references to views, adapter and search results once the activity is destroyed.
     */
    protected void onDestroy() {
        super.onDestroy();
		searchGroupCb = null;
		searchEt = null;
		searchPublicCb = null;
		searchDiscussCb = null;
		searchPrivateCb = null;
		searchWarningTv = null;
		expandableListView = null;
		adapter = null;
		allChildArray = null;
		groupArray = null;
		fliter = null;
		
    }
}
