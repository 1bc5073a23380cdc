/*
 * Shows the first page of an auction notice: the proclamation's title, its HTML text (or
 * pubmsg.txt when that is empty), and the lots through PpInfoAdapter. The bean sits in a static
 * field together with the SignViewPager, and newInstance sets both, so every instance reads the
 * bean from the latest call. initData runs when the view is created and again on
 * changeRefreshData. Each full run ends by resetting the pager's height for index 0, the index the
 * root view registered under.
 */
package com.velnevik.icolleague2.fragment;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.bean.MonopolyListInfoBean;
import com.velnevik.icolleague2.common.adapter.PpInfoAdapter;
import com.velnevik.icolleague2.common.view.SignViewPager;
import com.velnevik.icolleague2.view.CustomListView;

/**
 * First page of the auction-notice detail: the notice's title and text and its lots, registered
 * at index 0 of the shared SignViewPager.
 */
public class MonopolyNoticeFragment extends BaseFragment {
    public static String TAG = MonopolyNoticeFragment.class.getSimpleName();
    /**
     * Static like the pager of the other detail pages: the latest newInstance call sets both.
     */
    private static SignViewPager pager;
    private static MonopolyListInfoBean listBean;
    private TextView titleTv;
    private TextView contentTv;
    private CustomListView mListView;
    private String title = "";

    public static MonopolyNoticeFragment newInstance(String title, SignViewPager pager, MonopolyListInfoBean listBean) {
        MonopolyNoticeFragment fragment = new MonopolyNoticeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        MonopolyNoticeFragment.pager = pager;
        MonopolyNoticeFragment.listBean = listBean;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getArguments().getString("title");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_xhb_monopoly_notice, container, false);
        if (pager != null) {
            pager.setObjectForPosition(view, 0);
        }
        initView(view);
        initData();
        return view;
    }

    private void initView(View mView) {
        titleTv = (TextView) mView.findViewById(R.id.monopoly_notice_title);
        contentTv = (TextView) mView.findViewById(R.id.monopoly_notice_content);
        mListView = (CustomListView) mView.findViewById(R.id.monopoly_notice_pplist);
    }

    /**
     * Title and HTML text of the proclamation (the seller's publication text when the
     * proclamation has none), then one row per lot.
     */
    private void initData() {
        // Returning while titleTv is null keeps a changeRefreshData call that comes before
        // onCreateView away from views that do not exist yet; onCreateView runs initData again
        // once they do.
        if (listBean == null || listBean.data == null || titleTv == null) {
            return;
        }
        MonopolyListInfoBean.Data data = listBean.data;
        String html = "";
        // Without a proclamation, the title keeps what the layout gives it and the text falls back
        // to pubmsg.
        if (data.proclamation != null) {
            titleTv.setText(TextUtils.isEmpty(data.proclamation.ggmc) ? "" : data.proclamation.ggmc);
            html = data.proclamation.ggny;
        }
        if (TextUtils.isEmpty(html) && data.pubmsg != null) {
            html = data.pubmsg.txt;
        }
        // Empty text hides the text view, and a later run that has text shows it again.
        if (TextUtils.isEmpty(html)) {
            contentTv.setVisibility(View.GONE);
        } else {
            contentTv.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                contentTv.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
            } else {
                contentTv.setText(Html.fromHtml(html));
            }
        }
        String hydm = "";
        String sqsj = "";
        String seller = "";
        // Without jyAuctionWt, the adapter gets empty strings for all three values; seller is also
        // made non-null when its own field is null.
        if (data.jyAuctionWt != null) {
            hydm = data.jyAuctionWt.hydm;
            sqsj = data.jyAuctionWt.sqsj;
            seller = data.jyAuctionWt.seller == null ? "" : data.jyAuctionWt.seller;
        }
        // A missing pp passes a null list to the adapter; true and data.isJoin are passed through
        // unchanged.
        PpInfoAdapter adapter = new PpInfoAdapter(getActivity(), data.pp == null ? null : data.pp.list,
                true, data.isJoin, hydm, sqsj, seller);
        mListView.setAdapter(adapter);
        if (pager != null) {
            pager.resetHeight(0);
        }
    }

    @Override
    public void changeRefreshData() {
        // Set before the base call, as on the other detail pages.
        showStyle = false;
        super.changeRefreshData();
        // initData reads the static listBean again, so data passed by a later newInstance call
        // shows here.
        initData();
    }
}
