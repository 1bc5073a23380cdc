/*
 * Shows a company's name, taken from the arguments, and its HTML introduction, which arrives
 * through changeRefreshData either before or after the view exists. The root view is registered
 * with the static SignViewPager under index 0, and the height for that index is reset after each
 * text change. showContent is called from both onCreateView and changeRefreshData and returns
 * until both the view and the text are present, so either order of arrival ends with the text
 * shown.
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
import com.velnevik.icolleague2.common.view.SignViewPager;

/**
 * 企业概况: the company's name and its introduction, registered at index 0 of the shared
 * SignViewPager. The introduction arrives through changeRefreshData(String).
 */
public class CpanyInfoZYGKFragment extends BaseFragment {

    public static String TAG = CpanyInfoZYGKFragment.class.getSimpleName();

    /**
     * Static, so the pager passed to the latest newInstance call gets the root view. It is let go
     * when the hosting activity finishes.
     */
    private static SignViewPager pager;
    private String seller = "";
    private String industryCode = "";
    private String content;
    private TextView sellerTv;
    private TextView contentTv;

    public static CpanyInfoZYGKFragment newInstance(SignViewPager signPager, String seller, String industryCode) {
        CpanyInfoZYGKFragment fragment = new CpanyInfoZYGKFragment();
        Bundle args = new Bundle();
        args.putString("seller", seller);
        args.putString("industryCode", industryCode);
        fragment.setArguments(args);
        pager = signPager;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        seller = getArguments().getString("seller");
        industryCode = getArguments().getString("industryCode");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static pager is also cleared on a configuration change; only newInstance sets it
        // again.
        if (getActivity() != null && (getActivity().isFinishing() || getActivity().isChangingConfigurations())) {
            pager = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_xhb_company_zygk, container, false);
        if (pager != null) {
            pager.setObjectForPosition(view, 0);
        }
        sellerTv = (TextView) view.findViewById(R.id.company_zygk_seller);
        contentTv = (TextView) view.findViewById(R.id.company_zygk_content);
        sellerTv.setText(TextUtils.isEmpty(seller) ? "" : seller);
        showContent();
        return view;
    }

    /**
     * The company introduction (HTML) from the company-info request.
     */
    @Override
    public void changeRefreshData(String urlContent) {
        // The text is kept so that an onCreateView running later still shows it.
        content = urlContent;
        showContent();
    }

    private void showContent() {
        if (contentTv == null || TextUtils.isEmpty(content)) {
            return;
        }
        // From Android N on, fromHtml takes a mode flag; older systems have only the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contentTv.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY));
        } else {
            contentTv.setText(Html.fromHtml(content));
        }
        // Index 0 is the index this page registered under in onCreateView.
        if (pager != null) {
            pager.resetHeight(0);
        }
    }
}
