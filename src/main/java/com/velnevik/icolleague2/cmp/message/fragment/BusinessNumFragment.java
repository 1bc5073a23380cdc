/*
 * Lists the current user's chat rooms of the public contact type in a pull-to-refresh view. A
 * background thread loads the data and the UI thread displays it. A pull-down, becoming the
 * current fragment, or a local close-chat or update-chat-list broadcast while current all call
 * getData. getData queries and sorts the rooms, then reFreshData swaps them into the shared
 * catalogueData list and builds a new adapter around it. Row taps hand the matching room to
 * mFragmentCallback. When IS_CHOOSE is not set, a footer opens the message controller's
 * business-number screen, passing the title along.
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

public class BusinessNumFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private Context activity;

    /**
     * Shared between the adapter and onItemClick; it is reset and filled on the UI thread in
     * reFreshData and set to null in onDestroy.
     */
    private List<ChatRoomVo> catalogueData;
    private GroupAdapter adapter;
    private CustomListView contactListview;
    private PullToRefreshScrollView mScrollView;

    private boolean isChoose;
    private String title;

    private UpdateChatListReceiver updateChatListReceiver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate keeps the receiver alive through view recreation, until
        // onDestroy removes it.
        updateChatListReceiver = new UpdateChatListReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        // Building the actions requires the fragment to be attached, because getActivity()
        // supplies the context.
        intentFilter.addAction(Constants.getCloseChatReceiverAction(getActivity()));
        intentFilter.addAction(Constants.getUpdateChatlistReceiverAction(getActivity()));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateChatListReceiver,intentFilter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = getActivity();
        // Passing false avoids adding the view to the container twice; the fragment manager
        // attaches it.
        View view = inflater.inflate(R.layout.fragment_message_businessno, container, false);
        findViews(view);
        return view;
    }

    private void findViews(View view) {
        contactListview = (CustomListView) view.findViewById(R.id.contact_listview);
        // The arguments bundle must exist. "title" may be absent, and IS_CHOOSE falls back to
        // false.
        title = getArguments().getString("title");
        isChoose = getArguments().getBoolean("IS_CHOOSE", false);
        // The footer for adding an entry is shown only outside choose mode.
        if (!isChoose) {
            View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_message_businessno_footer, null);
            contactListview.addFooterView(footerView);
            TextView textView = (TextView) footerView.findViewById(R.id.des_tv);
            // A missing title becomes empty, so the footer text is just the add label instead of
            // ending in "null".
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
                        // The started screen receives the title as the "title" extra; request code
                        // 1111 comes back through onActivityResult.
                        startActivityForResult(intent, 1111);
                    }
                }
            });
        }
        contactListview.setOnItemClickListener(this);

        mScrollView = (PullToRefreshScrollView) view.findViewById(R.id.scroll_view);
        // Only pulling down reloads the list; the pull-up callback is left empty.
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
        // A fresh thread runs per call, so overlapping loads can finish in any order; the last one
        // posted replaces the others.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // When no message controller exists, the list is null, which later shows an empty
                // list.
                List<ChatRoomVo> catalogueData = null == ICContext.getInstance().getMessageController() ? null
                        : ICContext.getInstance().getMessageController().queryListByChatTypeLikeManager(ContactType.PUBLIC.getVal(),CacheUtil.getInstance().getUserId());
                // The guard skips sorting both a null list and an empty one.
                if (catalogueData != null && catalogueData.size() > 0) {
                    Collections.sort(catalogueData, new sortByAlpha());
                }
                reFreshData(catalogueData);
            }
        }.start();
    }


    public void reFreshData(final List<ChatRoomVo> datas) {
        if (getActivity() != null) {
            // When the fragment has no activity, the result is dropped and no views are touched.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The list instance is kept and refilled rather than replaced, except the
                        // first time, when it is still null.
                        if (catalogueData == null) {
                            catalogueData = new ArrayList<ChatRoomVo>();
                        } else {
                            catalogueData.clear();
                        }
                        if (datas != null && datas.size() > 0) {
                            catalogueData.addAll(datas);
                        }
                        // Stops the pull-down spinner whether or not any rooms came back.
                        mScrollView.onRefreshComplete();
                        // A new adapter is created over the same list on each refresh.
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
        // The guards skip taps that arrive after onDestroy cleared the list, and positions past
        // its end, such as the footer row.
        if (null != mFragmentCallback && catalogueData != null && position < catalogueData.size()) {
            mFragmentCallback.onFragmentOperate(catalogueData.get(position));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to the base class; a result for request 1111 causes no reload here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() != null) {
            // Unregistering only happens with an attached activity; the field clearing below runs
            // in every case.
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
         * Sorts ascending by order number, then by creator id read as an int. Order numbers 8 and
         * 2 give 6, which returns 2, so 2 comes first. With the same order numbers, ids "4" and
         * "9" give -5, which returns -2, so "4" comes first. If an id cannot be parsed, the result
         * stays 0.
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
        // A reload happens only when the fragment becomes current; otherwise the flag just gates
        // later broadcasts.
        this.isCurrentFragment = isCurrentFragment;
        if (isCurrentFragment) {
            getData();
        }
    }

    public static class UpdateChatListReceiver extends BroadcastReceiver{

        /**
         * A weak reference lets the fragment be collected even while the receiver stays
         * registered.
         */
        private final WeakReference<BusinessNumFragment> mBusinessNumFragment;

        public UpdateChatListReceiver(BusinessNumFragment mBusinessNumFragment) {
            this.mBusinessNumFragment = new WeakReference<BusinessNumFragment>(mBusinessNumFragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                String action = intent.getAction();
                // Either action triggers the same reload; a null action matches neither.
                if (TextUtils.equals(Constants.getUpdateChatlistReceiverAction(context),action)
                        || TextUtils.equals(Constants.getCloseChatReceiverAction(context), action)
                        ) {
                    // Broadcasts that arrive while the fragment is not current are ignored. Any
                    // exception, including one from a cleared reference, is caught and printed.
                    if (mBusinessNumFragment.get().isCurrentFragment){
                        mBusinessNumFragment.get().getData();
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
}
