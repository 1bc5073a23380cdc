/*
 * Shows the user's group chat rooms in a pull-to-refresh list with an alphabetical side index and
 * a floating letter for the top row. getData reads the rooms from the chat database on a
 * background thread, initSortData gives each room a sort key, sorts the rooms and builds the index
 * entries, and reFreshData then pushes the result to the views on the UI thread. Loads start on
 * pull-down, on onResume or setIsCurrentFragment while this tab is current, and on local
 * broadcasts caught by UpdateChatListReceiver. gropdata and indexItemList are written on the
 * loader thread and read on the UI thread.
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
 * 群组
 */
public class GroupChatFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    
    /**
     * Set in onCreateView and used only as the context for each new GroupAdapter; cleared in
     * onDestroy.
     */
    private Context activity;
    private PullToRefreshListView mListview;
    private GroupAdapter adapter;
    private TextView indexTv;
    /**
     * Sorted rooms as last published by initSortData; room i appears at list position i + 1, which
     * is why the click and scroll handlers subtract one.
     */
    private List<ChatRoomVo> gropdata;
    private TextView hint;
    private UpdateChatListReceiver updateChatListReceiver;
    private IndexListView indexListView;
    /**
     * One entry per distinct sort key, holding the gropdata index of the first room with that key;
     * handed to indexListView on each refresh.
     */
    private List<IndexItem> indexItemList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver stays registered from onCreate until onDestroy, so broadcasts also arrive
        // while this tab is hidden; the receiver checks isCurrentFragment itself.
        updateChatListReceiver=new UpdateChatListReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.getCloseChatReceiverAction(getActivity()));
        intentFilter.addAction(Constants.getUpdateChatlistReceiverAction(getActivity()));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateChatListReceiver, intentFilter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity=getActivity();
        View view = inflater.inflate(R.layout.fragment_group, container, false);
        findViews(view);
        initListener();
        return view;
    }

    private void findViews(View view) {
        hint = (TextView) view.findViewById(R.id.gorp_hint);
        mListview = (PullToRefreshListView) view.findViewById(R.id.contact_listview);
        indexTv = (TextView) view.findViewById(R.id.contact_index);
        indexListView = (IndexListView) view.findViewById(R.id.index_listview);
        // The index jumps within the inner ListView, not within the pull-to-refresh wrapper.
        indexListView.setSourceListView(mListview.getRefreshableView());
        // Only pull-down does anything; the mode set below allows pulling from the start only.
        mListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                getData();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {

            }
        });
        mListview.getRefreshableView().setSelector(new ColorDrawable(0));
        mListview.getRefreshableView().setDividerHeight(0);
        mListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    private void initListener() {
        mListview.setOnItemClickListener(this);
        mListview.setOnScrollListener(new AbsListView.OnScrollListener() {
            /**
             * 滚动状态改变时调用
             */
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                switch (scrollState) {
                    // 当不滚动时

                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        break;

                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;

                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;

                    default:
                        break;
                }
            }

            /**
             * 滚动时调用
             * @param firstVisibleItem 第一个可见item的索引值
             * @param visibleItemCount 可见条目的总数
             * @param totalItemCount 列表中条目的总数
             */
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // At the top the floating letter is hidden, and currentScrollIndex is reset so
                // that scrolling back to position 1 writes the letter again.
                if (view.getFirstVisiblePosition() == 0) {
                    currentScrollIndex = -1;
                    indexTv.setVisibility(View.GONE);
                } else {
                    indexTv.setVisibility(View.VISIBLE);
                }
                // The ternary binds looser than &&, so this is true only when the first visible
                // row moved, is not position 0, and gropdata is non-null and non-empty. Example:
                // firstVisibleItem 3 shows the sort key of gropdata.get(2).
                if (firstVisibleItem >= 1 && firstVisibleItem != currentScrollIndex && null != gropdata?gropdata.size()>0:false) {
                    indexTv.setText(gropdata.get(firstVisibleItem - 1).sortKey);
                    currentScrollIndex = firstVisibleItem;

                }
            }

        });
    }

    private final int START_INDEX = 0;
    /**
     * Last firstVisibleItem whose key was written to indexTv; -1 means none, so the next row at
     * position 1 or below always updates the letter.
     */
    private int currentScrollIndex = -1;

    public void getData() {
        // Each call starts its own thread, so the database query never blocks the UI thread.
        new Thread() {
            public void run() {
                super.run();
                try {
                    // This local shadows the field; initSortData publishes its sorted copy into
                    // the field.
                    List<ChatRoomVo> gropdata = ChatDBUtil.getInstance().queryListByChatType(ContactType.GROUP.getVal());
                    initSortData(gropdata);
                    // Must follow initSortData, because reFreshData reads the gropdata and
                    // indexItemList that it sets.
                    reFreshData();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Runs even on failure so the pull-down spinner stops; the views then show
                    // whatever gropdata held before.
                    reFreshData();
                }
            }

        }.start();

    }

    @Override
    public void onResume() {
        super.onResume();
        // isCurrentFragment comes from BaseFragment, so only the visible tab reloads when resumed.
        if (isCurrentFragment) {
            getData();
        }

    }

    public void reFreshData() {
        // getActivity() is null once the fragment is detached, and then no UI work is posted.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        if (gropdata.size() > 0) {
                            hint.setVisibility(View.GONE);
                        } else {
                            hint.setText(R.string.message_text_add_group_warn);
                            hint.setVisibility(View.VISIBLE);
                        }
                        indexListView.setIndexItemList(indexItemList);
                        // Ends the refresh animation for manual pulls and for programmatic loads
                        // alike.
                        mListview.onRefreshComplete();
                        if (gropdata == null || gropdata.size() < 0) {
                            return;
                        }
                        // A fresh adapter is built over the current list on every load instead of
                        // updating the old one.
                        adapter = new GroupAdapter(activity, gropdata);
                        mListview.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (mListview != null) {
                            // mListview is nulled in onDestroy, so it is checked before the
                            // animation is stopped here.
                            mListview.onRefreshComplete();
                        }
                    }
                }
            });

        }
    }

    /**
     * Gives each room a sortKey in a first pass, sorts, then in a second pass sets showIndex and
     * builds index entries on the final order.
     */
    private void initSortData(List<ChatRoomVo> datas) {
        try {
            for (int i = 0; i < datas.size(); i++) {
                try {
                    // An empty or null title throws here, and the catch below gives that room
                    // "Z#".
                    char first = datas.get(i).getTitle().charAt(0);
                    // A title starting with a digit gets "Z#" without any pinyin conversion.
                    if (first >= '0' && first <= '9') {// 0~9
                        datas.get(i).sortKey = "Z#";
                    } else {
                        PinyinUtil.spellNoneTone("English");
                        // The key is the first character of the PinyinUtil.spellWithTone result
                        // for the title, upper-cased.
                        char initial = PinyinUtil.spellWithTone(datas.get(i).getTitle()).charAt(0);
                        String pinyin = String.valueOf(initial);
                        pinyin = pinyin.toUpperCase();
                        datas.get(i).sortKey = pinyin;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    datas.get(i).sortKey = "Z#";
                }
            }
            if (datas.size() > 0) {
                // The sort runs before the second pass because IndexItem positions must match the
                // final order.
                Collections.sort(datas, new SortByChatRoomVo());
            }
            List<IndexItem> items = new ArrayList<>();
            String charactor = "";
            if (gropdata == null) {
                gropdata = new ArrayList<>();
            }
            // A new list is filled in sorted order and then published, so IndexItem positions match
            // gropdata indices and a list already handed to the adapter is never changed.
            List<ChatRoomVo> sorted = new ArrayList<>();
            for (int m = 0; m < datas.size(); m++) {
                // Keys still "Z#" or empty are shown as "#".
                if (TextUtils.isEmpty(datas.get(m).sortKey) || TextUtils.equals(datas.get(m).sortKey, "Z#")) {
                    datas.get(m).sortKey = "#";
                }
                String tmpPinhyin = datas.get(m).sortKey.toUpperCase(Locale.getDefault());
                // A key that differs from the previous one starts a group. Example: keys A, A, B,
                // # give entries (0,A), (2,B), (3,#), and showIndex is set on rooms 0, 2 and 3.
                if (!tmpPinhyin.equalsIgnoreCase(charactor)) {
                    charactor = tmpPinhyin;
                    datas.get(m).showIndex = true;
                    items.add(new IndexItem(m, charactor));
                }
                sorted.add(datas.get(m));
            }
            gropdata = sorted;
            indexItemList = items;
        } catch (Exception ex) {
            // Wrapped so that the catch in getData handles it and reFreshData still runs.
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mFragmentCallback != null) {
            // The list row at position p is room p - 1.
            mFragmentCallback.onFragmentOperate(gropdata.get(position - 1));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() != null) {
            // Unregistering needs a context, so it happens only while the activity is still
            // available.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateChatListReceiver);
            updateChatListReceiver = null;
        }
        mListview = null;
        adapter = null;
        indexTv = null;
        gropdata = null;
        activity = null;
        hint = null;
        updateChatListReceiver = null;
        indexListView = null;
        indexItemList = null;
    }
    @Override
    public void setIsCurrentFragment(boolean isCurrentFragment) {
        this.isCurrentFragment = isCurrentFragment;
        // Becoming the current tab triggers a load right away.
        if (isCurrentFragment) {
            getData();
        }
    }

    @Override
    public void changeRefreshData() {
        // Called on the host's refresh; it closes the index letter dialog if the view exists.
        if (indexListView != null) {
            indexListView.setTextDialogDismiss();
        }
    }

    /**
     * Static with a weak reference, so the registration in LocalBroadcastManager does not keep the
     * fragment alive.
     */
    public static class UpdateChatListReceiver extends BroadcastReceiver {
        private final WeakReference<GroupChatFragment> mGroupFragment;

        public UpdateChatListReceiver(GroupChatFragment fragment) {
            mGroupFragment = new WeakReference<>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (TextUtils.equals(Constants.getUpdateChatlistReceiverAction(context), action) || TextUtils.equals(Constants.getCloseChatReceiverAction(context), action)) {
                    // If the fragment has been collected, get() returns null and the outer catch
                    // prints the exception.
                    if (mGroupFragment.get().isCurrentFragment) {
                        // The reload runs 300 ms later through a Handler on the thread that calls
                        // onReceive.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    mGroupFragment.get().getData();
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
}
