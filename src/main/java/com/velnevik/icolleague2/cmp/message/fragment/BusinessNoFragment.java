/*
 * Shows a pull-to-refresh list of chat rooms of the public contact type that belong to the cached
 * user. The list is loaded on a background thread and then handed to the UI thread. A load is
 * triggered by a pull-down, by the fragment becoming current, or by a local close-chat or
 * update-chat-list broadcast while it is current. getData queries the message controller, sorts by
 * order number and then by numeric creator id, and passes the result to reFreshData. reFreshData
 * refills the shared catalogueData list, which both the adapter and onItemClick read. Unless the
 * IS_CHOOSE argument is true, a footer starts the message controller's business-number screen with
 * the title.
 */
package com.velnevik.icolleague2.cmp.message.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.cmp.message.adapter.GroupAdapter;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactType;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.view.CustomListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BusinessNoFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * The backing list for the adapter, indexed by row position in onItemClick. It is only cleared
     * and refilled on the UI thread inside reFreshData.
     */
    private List<ChatRoomVo> catalogueData;
    private GroupAdapter adapter;
    private CustomListView contactListview;
    private Context activity;
    private PullToRefreshScrollView mScrollView;
    private String title;
    private boolean isChoose;

    private UpdateChatListReceiver updateChatListReceiver;

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered here and not in onCreateView, so it lasts for the fragment's
        // whole life until onDestroy unregisters it.
        updateChatListReceiver = new UpdateChatListReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        // The action strings are built from the activity, so getActivity() must already be
        // non-null when onCreate runs.
        intentFilter.addAction(Constants.getCloseChatReceiverAction(getActivity()));
        intentFilter.addAction(Constants.getUpdateChatlistReceiverAction(getActivity()));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateChatListReceiver, intentFilter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = getActivity();
        View view = null;
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        view = inflater.inflate(R.layout.fragment_message_businessno, container, false);
        findViews(view);
        return view;
    }


    private void findViews(View view) {
        contactListview = (CustomListView) view.findViewById(R.id.contact_listview);
        // getArguments() must be set by whoever creates the fragment; "title" may be missing,
        // while IS_CHOOSE defaults to false.
        title = getArguments().getString("title");
        isChoose = getArguments().getBoolean("IS_CHOOSE", false);
        // In choose mode no footer is added, so the screen offers no way to add an entry.
        if (!isChoose) {
            View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_message_businessno_footer, null);
            contactListview.addFooterView(footerView);
            TextView textView = (TextView) footerView.findViewById(R.id.des_tv);
            // Without this, string concatenation would show the label followed by "null", and a
            // null would also go into the intent extra.
            if (title == null) {
                title = "";
            }
            textView.setText(getString(R.string.base_label_add) + title);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != ICContext.getInstance().getMessageController()) {
                        Intent intent = ICContext.getInstance().getMessageController().getBusinessNoIntent(getActivity());
                        intent.putExtra("title", title);
                        // The title travels to the started screen as the "title" extra, under
                        // request code 1111.
                        startActivityForResult(intent, 1111);
                    }
                }
            });
        }
        contactListview.setOnItemClickListener(this);

        mScrollView = (PullToRefreshScrollView) view.findViewById(R.id.scroll_view);
        // The second listener interface separates pull-down from pull-up; only pull-down reloads,
        // and pull-up does nothing.
        mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            }
        });
    }

    public void getData() {
        // Every call starts a new thread; if calls overlap, whichever result is posted last is the
        // one that stays on screen.
        new Thread() {
            @Override
            public void run() {
                super.run();
                if (null == ICContext.getInstance().getMessageController()) {
                    // Posting null still empties the list and stops the refresh indicator, so a
                    // pull-down never stays spinning.
                    reFreshData(null);
                    return;
                }
                // The query uses the public contact type and the user id from CacheUtil.
                List<ChatRoomVo> catalogueData = ICContext.getInstance().getMessageController().queryListByChatTypeLikeManager(ContactType.PUBLIC.getVal(),CacheUtil.getInstance().getUserId());
                if (catalogueData.size() > 0) {
                    Collections.sort(catalogueData, new sortByAlpha());
                }
                reFreshData(catalogueData);
            }
        }.start();

    }


    public void reFreshData(final List<ChatRoomVo> datas) {
        // If the fragment is detached, nothing is posted and the views are not touched.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The same list object is reused, so references held elsewhere keep
                        // pointing at the current data.
                        if (catalogueData == null) {
                            catalogueData = new ArrayList<ChatRoomVo>();
                        } else {
                            catalogueData.clear();
                        }
                        if (datas != null && datas.size() > 0) {
                            catalogueData.addAll(datas);
                        }
                        // Ends the pull-to-refresh animation once the new data is in place.
                        mScrollView.onRefreshComplete();
                        // The adapter is rebuilt on every refresh instead of being notified of
                        // changes.
                        adapter = new GroupAdapter(activity, catalogueData);
                        contactListview.setAdapter(adapter);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (null != mFragmentCallback) {
            // position indexes catalogueData directly, so it relies on rows matching the list
            // order.
            mFragmentCallback.onFragmentOperate(catalogueData.get(position));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() != null) {
            // The receiver is only unregistered while an activity is attached; all the fields
            // below are cleared either way.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateChatListReceiver);
            updateChatListReceiver = null;
        }
        contactListview = null;
        adapter = null;
        catalogueData = null;
        activity = null;
        updateChatListReceiver = null;
    }

    /**
     * Title list sorting conditions
     */
    private class sortByAlpha implements Comparator<ChatRoomVo> {
        /**
         * Only the sign is used by Collections.sort. Order numbers 3 and 5 give -2, then -1, so
         * order 3 comes first. With equal order numbers, creator ids "12" and "7" give 5, then 1,
         * so "7" comes first. If either id fails to parse, the exception is printed and the items
         * count as equal (0).
         */
        public int compare(ChatRoomVo personalItem, ChatRoomVo personalItem2) {
            int chSort = 0;
            int order = (personalItem.getOrderNumber() - personalItem2.getOrderNumber());
            if (order != 0) {
                if (order > 0) {
                    chSort = 2;
                } else {
                    chSort = -1;
                }
            } else {
                int item1 = 0, item2 = 0;
                try {
                    item1 = Integer.parseInt(personalItem.getCreaterId());
                    item2 = Integer.parseInt(personalItem2.getCreaterId());
                    order = item1 - item2;
                    if (order != 0) {
                        if (order > 0) {
                            chSort = 1;
                        } else {
                            chSort = -2;
                        }
                    } else {
                        chSort = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return chSort;
        }

    }

    @Override
    public void setIsCurrentFragment(boolean isCurrentFragment) {
        // Becoming current triggers a reload; losing focus only records the flag, which the
        // receiver checks.
        this.isCurrentFragment = isCurrentFragment;
        if (isCurrentFragment) {
            getData();
        }
    }

    public static class UpdateChatListReceiver extends BroadcastReceiver{

        /**
         * Held weakly so the registered receiver does not keep a destroyed fragment in memory.
         */
        private final WeakReference<BusinessNoFragment> mBusinessNoFragment;

        public UpdateChatListReceiver(BusinessNoFragment mBusinessNoFragment) {
            this.mBusinessNoFragment = new WeakReference<BusinessNoFragment>(mBusinessNoFragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                String action = intent.getAction();
                // TextUtils.equals tolerates a null action, which then simply matches neither
                // constant.
                if (TextUtils.equals(Constants.getUpdateChatlistReceiverAction(context),action)
                        || TextUtils.equals(Constants.getCloseChatReceiverAction(context), action)
                        ) {
                    // Reloads only while the fragment is current. Any exception here, including a
                    // cleared reference, is printed and the broadcast is dropped.
                    if (mBusinessNoFragment.get().isCurrentFragment){
                        mBusinessNoFragment.get().getData();
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
}
