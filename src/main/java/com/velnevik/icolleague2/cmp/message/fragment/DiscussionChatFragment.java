/*
 * Shows the user's discussion-group chats as a list with a letter index bar. getData reads the
 * discussion rooms from ChatDBUtil on a new background thread. initSortData gives each room a
 * first-letter sortKey, sorts the rooms and builds the index entries. reFreshData then rebuilds
 * the adapter and the empty-list hint on the UI thread. Loads start on pull-down, on onResume or
 * setIsCurrentFragment while the fragment is current, and on local broadcasts received through
 * UpdateChatListReceiver, which onCreate registers and onDestroy unregisters.
 */
package com.velnevik.icolleague2.cmp.message.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnevik.bean.IndexItem;
import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.cmp.message.adapter.GroupAdapter;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.PinyinUtil;
import com.velnevik.icolleague2.utils.cmp.SortByChatRoomVo;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactType;
import com.velnevik.icolleague2.view.IndexListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Item clicks hand the chosen ChatRoomVo to the inherited mFragmentCallback rather than opening
 * anything here.
 */
public class DiscussionChatFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private PullToRefreshListView contactListview;
    private GroupAdapter adapter;
    // 索引导航栏 A 显示索引
    private TextView indexTv;
    // 讨论组List
    private List<ChatRoomVo> gropData;

    /**
     * Section starts for the index bar: each IndexItem pairs a position in gropData with the
     * upper-case key whose rows begin there.
     */
    private List<IndexItem> indexItemList;
    /**
     * Captured in onCreateView and used as the adapter's context in reFreshData; cleared in
     * onDestroy.
     */
    private Context activity;
    private TextView hint;
    /**
     * Held so that onDestroy can unregister the same instance that onCreate registered.
     */
    private UpdateChatListReceiver updateChatListReceiver;
    private IndexListView indexListView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册刷新群组列表广播
        updateChatListReceiver = new UpdateChatListReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        // Both the close-chat and the update-chat-list actions lead to a reload; the receiver
        // checks for the same two actions before acting.
        intentFilter.addAction(Constants.getCloseChatReceiverAction(getActivity()));
        intentFilter.addAction(Constants.getUpdateChatlistReceiverAction(getActivity()));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateChatListReceiver, intentFilter);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_group, container, false);
        findViews(view);
        initListener();
        return view;
    }

    /**
     * 初始化通讯录
     */
    private void findViews(View view) {
        hint = (TextView) view.findViewById(R.id.gorp_hint);
        contactListview=(PullToRefreshListView)view.findViewById(R.id.contact_listview);
        indexTv=(TextView)view.findViewById(R.id.contact_index);
        indexListView = (IndexListView) view.findViewById(R.id.index_listview);
        // Binds the index bar to the ListView wrapped inside the pull-to-refresh view, not to the
        // wrapper itself.
        indexListView.setSourceListView(contactListview.getRefreshableView());
        contactListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            }
        });
        // A transparent selector and zero divider height leave row appearance entirely to
        // GroupAdapter's row views.
        contactListview.getRefreshableView().setSelector(new ColorDrawable(0));
        contactListview.getRefreshableView().setDividerHeight(0);
        contactListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    /**
     * 初始化事件
     */
    private void initListener(){
        contactListview.setOnItemClickListener(this);
        contactListview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                switch (i) {
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // The floating letter label stays hidden while the header row is at the top, so it
                // only appears once the list has scrolled.
                if(absListView.getFirstVisiblePosition() == 0){
                    indexTv.setVisibility(View.GONE);
                } else {
                    indexTv.setVisibility(View.VISIBLE);
                }
                // Position 0 is the pull-to-refresh header, so list positions are one ahead of gropData.
                int dataIndex = firstVisibleItem - 1;
                if (gropData!=null&&dataIndex>=0&&dataIndex<gropData.size()) {
                    indexTv.setText(gropData.get(dataIndex).sortKey);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // isCurrentFragment comes from BaseFragment, so a fragment that is resumed but not current
        // does not query the database.
        if (isCurrentFragment) {
            getData();
        }
    }

    /**
     * 获取讨论组列表
     */
    public void getData() {
        // Each call starts its own thread. An exception from the query stops reFreshData from
        // running, so the list already on screen stays unchanged.
        Thread t = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    List<ChatRoomVo> gropdata = ChatDBUtil.getInstance().queryListByChatType(ContactType.DISCUSS.getVal());
                    initSortData(gropdata);//拼音格式化获取讨论组列表
                    reFreshData();
                } catch (Exception e) {

                }
            }
        };
        t.start();
    }

    /**
     * 刷新UI
     */
    public void reFreshData() {
        // A fragment with no activity cannot post to the UI thread, so the results stay in the
        // fields and are not shown.
        if (getActivity()==null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An empty result shows the hint; the adapter is rebuilt either way.
                    contactListview.onRefreshComplete();
                    if (gropData.size() <= 0) {
                        hint.setText(R.string.message_text_add_discuss_warn);
                        hint.setVisibility(View.VISIBLE);
                    } else {
                        hint.setVisibility(View.GONE);
                        // The index bar is given the new index entries only when rooms exist, so
                        // an empty result keeps the previous letters.
                        indexListView.setIndexItemList(indexItemList);
                    }
                    if (gropData != null&&gropData.size()>=0) {
                        // A new adapter is built on every refresh instead of updating the old
                        // one's data.
                        adapter = new GroupAdapter(activity, gropData);
                        contactListview.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * 对获取到的讨论组列表格式化拼音，并在名称前加入字母区分
     */
    private void initSortData(List<ChatRoomVo> datas) {
        try {
            // A title starting with a digit gets the key "Z#". Any other title takes the
            // upper-cased first letter of its pinyin, so a title whose pinyin begins with "w" gets
            // "W". An empty or null title throws inside the inner try and also falls back to "Z#".
            for (int i = 0; i < datas.size(); i++) {
                try {
                    char pinyin = datas.get(i).getTitle().charAt(0);
                    if (pinyin >= '0' && pinyin <= '9') {
                        datas.get(i).sortKey = "Z#";
                    } else {
                        PinyinUtil.spellNoneTone("English");
                        pinyin = PinyinUtil.spellWithTone(datas.get(i).getTitle()).charAt(0);
                        String tempPinyin = String.valueOf(pinyin).toUpperCase();
                        datas.get(i).sortKey = tempPinyin;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    datas.get(i).sortKey = "Z#";
                }
            }
            // The grouping loop below starts a new section whenever a key changes, so equal keys
            // must already be next to each other after this sort.
            Collections.sort(datas, new SortByChatRoomVo());
            List<IndexItem> newIndexItems = new ArrayList<IndexItem>();
            String tmpPinhyin = "";
            // New lists are built here on the background thread and replace gropData and
            // indexItemList only once complete, so the lists the UI shows are never modified.
            List<ChatRoomVo> newGropData = new ArrayList<ChatRoomVo>();
            for (int i = 0; i < datas.size(); i++) {
                // "Z#" is only used while sorting. From here on, empty keys and "Z#" are shown as
                // "#".
                if (TextUtils.isEmpty(datas.get(i).sortKey)||
                        TextUtils.equals(datas.get(i).sortKey,"Z#")) {
                    datas.get(i).sortKey = "#";
                }
                String temppinyin = datas.get(i).sortKey.toUpperCase(Locale.getDefault());
                // A row starts a section when its key differs from the previous row's, ignoring
                // case. For example, keys A, A, B, # mark rows 0, 2 and 3 with showIndex and add
                // the IndexItems (0,"A"), (2,"B") and (3,"#").
                if (!temppinyin.equalsIgnoreCase(tmpPinhyin)) {
                    tmpPinhyin = temppinyin;
                    datas.get(i).showIndex = true;
                    newIndexItems.add(new IndexItem(i, tmpPinhyin));
                }
                newGropData.add(datas.get(i));
            }
            indexItemList = newIndexItems;
            gropData = newGropData;
        } catch (Exception e) {
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (mFragmentCallback!=null){
            // Uses the same one-row header offset as onScroll to map the clicked list position
            // onto gropData.
            mFragmentCallback.onFragmentOperate(gropData.get(i-1));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //注销广播接收器
        if (getActivity() != null) {
            // Without an activity there is no LocalBroadcastManager to reach, so unregistering is
            // skipped.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateChatListReceiver);
            updateChatListReceiver = null;
        }
        // Dropping the view and data references lets them be collected once the fragment is gone.
        contactListview = null;
        adapter = null;
        indexTv = null;
        gropData = null;
        activity = null;
        hint = null;
        updateChatListReceiver = null;
        indexListView = null;
        indexItemList = null;
    }

    /**
     * A static class holding the fragment through a WeakReference, so the registered receiver does
     * not keep the fragment alive.
     */
    public static class UpdateChatListReceiver extends BroadcastReceiver {

        private final WeakReference<DiscussionChatFragment> mDiscussionFragment;

        public UpdateChatListReceiver(DiscussionChatFragment mDiscussionFragment) {
            this.mDiscussionFragment = new WeakReference<>(mDiscussionFragment);
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if ((TextUtils.equals(Constants.getUpdateChatlistReceiverAction(context), action)
                        || TextUtils.equals(Constants.getCloseChatReceiverAction(context), action))) {
                    // A fragment that has already been collected makes get() return null. The
                    // resulting NullPointerException is caught and printed by the outer catch.
                    if (mDiscussionFragment.get().isCurrentFragment) {
                        // new Handler() uses the looper of the thread running onReceive, and
                        // LocalBroadcastManager delivers on the main thread. The reload therefore
                        // starts there 300 ms later and again checks for a collected fragment.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    mDiscussionFragment.get().getData();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 300);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * desc:当前Fragment是否可见
     * param isCurrentFragment
     */
    @Override
    public void setIsCurrentFragment(boolean isCurrentFragment) {
        // Becoming current triggers an immediate reload; becoming not current only records the
        // flag.
        this.isCurrentFragment = isCurrentFragment;
        if (isCurrentFragment){
            getData();
        }
    }

    /**
     * desc:关闭索引提示框
     */
    @Override
    public void changeRefreshData() {
        // The index bar can be gone after onDestroy, hence the null check before dismissing its
        // letter popup.
        if (indexListView!=null){
            indexListView.setTextDialogDismiss();
        }
    }
}
