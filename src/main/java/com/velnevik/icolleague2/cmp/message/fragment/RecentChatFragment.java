/*
 * Shows the user's recent chat rooms in a pull-to-refresh list. getData queries the chat database
 * on a background thread, and reFreshData stores the result in gropdata and rebuilds the adapter
 * on the UI thread. Loads start on pull-down, on onResume or setIsCurrentFragment while this tab
 * is current, and on local broadcasts caught by UpdateChatListReceiver.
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
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.cmp.message.adapter.GroupAdapter;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 最近聊天记录
 */
public class RecentChatFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private PullToRefreshListView mListview;
    private GroupAdapter adapter;
    private TextView hint;
    private UpdateChatListReceiver updateChatListReceiver;
    /**
     * Written only on the UI thread in reFreshData, so onItemClick reads the same list the adapter
     * shows; room i is at list position i + 1.
     */
    private List<ChatRoomVo> gropdata;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver stays registered from onCreate until onDestroy and checks isCurrentFragment
        // itself.
        updateChatListReceiver=new UpdateChatListReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.getCloseChatReceiverAction(getActivity()));
        intentFilter.addAction(Constants.getUpdateChatlistReceiverAction(getActivity()));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateChatListReceiver, intentFilter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recent_chatroom, container, false);
        findViews(view);
        return view;
    }

    private void findViews(View view) {
        hint = (TextView) view.findViewById(R.id.gorp_hint);
        mListview = (PullToRefreshListView) view.findViewById(R.id.contact_listview);
        // Only pull-down reloads; the mode set below allows pulling from the start only.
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
        mListview.setOnItemClickListener(this);
    }

    public void getData() {
        // A new thread per call keeps the database query off the UI thread.
        new Thread() {
            public void run() {
                super.run();
                try {
                    List<ChatRoomVo> gropdata = ChatDBUtil.getInstance().queryRecentChatRoomList();
                    // Rooms are shown in the order the query returns them; no sorting or index is
                    // applied here.
                    reFreshData(gropdata);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // On failure only the refresh animation is stopped, on the UI thread, and the
                    // old list stays.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mListview != null) {
                                    mListview.onRefreshComplete();
                                }
                            }
                        });
                    }
                }
            }
        }.start();

    }

    public void reFreshData(final List<ChatRoomVo> datas) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The field is assigned here rather than on the loader thread, so the
                        // list, the adapter and the click handler stay in step.
                        gropdata=datas;
                        if (gropdata.size() > 0) {
                            hint.setVisibility(View.GONE);
                        } else {
                            // The empty-list hint uses the same string as the group tab.
                            hint.setText(R.string.message_text_add_group_warn);
                            hint.setVisibility(View.VISIBLE);
                        }
                        // Ends the refresh animation for manual pulls and for programmatic loads
                        // alike.
                        mListview.onRefreshComplete();
                        if (gropdata == null || gropdata.size() < 0) {
                            return;
                        }
                        adapter = new GroupAdapter(getActivity(), gropdata);
                        mListview.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                    }
                }
            });

        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // isCurrentFragment comes from BaseFragment, so only the visible tab reloads when resumed.
        if (isCurrentFragment) {
            getData();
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
        gropdata = null;
        hint = null;
        updateChatListReceiver = null;
    }

    @Override
    public void setIsCurrentFragment(boolean isCurrentFragment) {
        this.isCurrentFragment = isCurrentFragment;
        // Becoming the current tab triggers a load right away.
        if (isCurrentFragment) {
            getData();
        }
    }

    /**
     * Static with a weak reference, so the broadcast registration does not keep the fragment
     * alive.
     */
    public static class UpdateChatListReceiver extends BroadcastReceiver {
        private final WeakReference<RecentChatFragment> mGroupFragment;

        public UpdateChatListReceiver(RecentChatFragment fragment) {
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
