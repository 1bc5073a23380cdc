/*
 * Shows one row per app that has messages, filled by MsgListAppAdapter, and keeps the rows current
 * by watching the "messagetbl" table from onCreate until onDestroy. When that table changes,
 * onChange posts an adapter reload through the handler. The list is also reloaded in onResume.
 * onCreateView builds the views, and onActivityCreated then sets up the swipe menu, the adapter
 * and the listeners, in that order, all on mListView. Tapping a row passes the app code and name
 * to the host's callback, and the swipe menu's single delete item removes that app's messages.
 */
package com.velnevik.icolleague2.cmp.appstore.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.adapter.MsgListAppAdapter;
import com.velnevik.icolleague2.cmp.appstore.service.IAppStoreDBObserver;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.AppStoreDBObserver;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.ICAppStoreDbUtil;
import com.velnevik.icolleague2.cmp.appstore.util.OnFragmentCallback;
import com.velnevik.icolleague2.utils.DisplayUtil;

import java.lang.ref.WeakReference;

/**
 * 消息中心界面
 */
public class MsgListByAppFragment extends BaseFragment implements IAppStoreDBObserver {
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private SwipeMenuListView mListView;
    private MyHandler mHandler;
    private MsgListAppAdapter mAdapter;

    /**
     * Optional and set by the host; while it is null, row taps do nothing.
     */
    private OnFragmentCallback mOnFragmentCallback;
    public void setOnFragmentCallback(OnFragmentCallback onFragmentCallback) {
        mOnFragmentCallback = onFragmentCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribes to changes of the message table; onDestroy removes the same registration by
        // the same table name.
        AppStoreDBObserver.getInstance().addObserver(this, "messagetbl");
        // The handler is bound to the thread running onCreate, so runnables posted from onChange
        // run there and not on the thread that reported the change.
        mHandler = new MyHandler(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent, so the returned root is the layout's own top view, which must
        // be a SwipeRefreshLayout for this cast to hold.
        this.mSwipeRefreshLayout = (SwipeRefreshLayout)inflater.inflate(R.layout.fragment_msg_list, null);
        this.mListView = (SwipeMenuListView) this.mSwipeRefreshLayout.findViewById(R.id.swipe_menu_listview);
        return this.mSwipeRefreshLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
        initListenr();
    }

    private void initView() {
        // Pull-to-refresh is switched off; reloads come only from onResume and onChange.
        this.mSwipeRefreshLayout.setEnabled(false);
        // The creator adds exactly one item to each row's menu, so the menu index passed to
        // onMenuItemClick is always 0.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                    SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                    deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                            0x3F, 0x25)));
                    // 90 dp converted to pixels for the screen density.
                    deleteItem.setWidth(DisplayUtil.dip2px(getActivity(), 90));
                    deleteItem.setIcon(R.drawable.ic_swipe_delete);
                    menu.addMenuItem(deleteItem);
            }
        };
        mListView.setMenuCreator(creator);
    }

    @Override
    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint();
    }

    private void initData() {
        // An adapter that survives a rebuilt view is reused, and only its data and its binding to
        // the new list are redone.
        if (this.mAdapter == null) {
            this.mAdapter = new MsgListAppAdapter(getActivity());
        }
        this.mAdapter.loadData();
        this.mListView.setAdapter(this.mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads when the screen comes back into view, so changes made elsewhere show up; the
        // null check covers a resume before initData has run.
        if (this.mAdapter != null) {
            this.mAdapter.loadData();
        }
    }

    private void initListenr() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mOnFragmentCallback != null) {
                    // The position comes from the list, so it indexes the adapter's current rows.
                    mOnFragmentCallback.changeByAppcode(mAdapter.getItem(position).getAppCode(),mAdapter.getItem(position).getAppName());
                }
            }
        });
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(final int position, SwipeMenu menu,  int index) {
                // Deletes every message with this app code; the messagetbl observer reloads the list.
                ICAppStoreDbUtil.getInstance().deleteAppAllMsgByAppCode(mAdapter.getItem(position).getAppCode());
            }
        });
    }

    @Override
    public void onChange() {
        // onDestroy sets mHandler to null, so a change reported after that is dropped instead of
        // posted.
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.loadData();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppStoreDBObserver.getInstance().removeObserver(this, "messagetbl");
        mHandler = null;
    }

    /**
     * Holds the fragment only through a weak reference, so a queued message does not keep a
     * destroyed fragment in memory; runnables passed to post run without going through
     * handleMessage.
     */
    public static class MyHandler extends Handler {
        private final WeakReference<MsgListByAppFragment> mMsgListByAppFragment;
        public MyHandler(MsgListByAppFragment msgListByAppFragment) {
            mMsgListByAppFragment = new WeakReference<>(msgListByAppFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mMsgListByAppFragment.get() == null) {
               return;
            }

        }
    }

}
