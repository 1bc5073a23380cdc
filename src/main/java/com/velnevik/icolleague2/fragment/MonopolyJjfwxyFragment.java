/*
 * Shows a fixed, HTML-formatted block of twelve numbered paragraphs in a text view, as page
 * position 2 of a SignViewPager. newInstance stores the title in the argument bundle and keeps the
 * pager in a static field shared by every instance; onCreate reads the title back. onCreateView
 * inflates the layout, registers the view with the pager, then runs initView before initData,
 * since initData writes to the TextView that initView looks up.
 */
package com.velnevik.icolleague2.fragment;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.common.view.SignViewPager;

public class MonopolyJjfwxyFragment extends BaseFragment {
    public static String TAG = MonopolyJjfwxyFragment.class.getSimpleName();
    /**
     * Static, so every instance registers its view with the pager passed to the most recent
     * newInstance call.
     */
    private static SignViewPager pager;
    private TextView tips;
    private String title = "";

    /**
     * The title goes into the arguments so onCreate can read it back; the pager cannot be put in a
     * Bundle and is kept in the static field instead.
     */
    public static MonopolyJjfwxyFragment newInstance(String title, SignViewPager pager) {
        MonopolyJjfwxyFragment fragment = new MonopolyJjfwxyFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        MonopolyJjfwxyFragment.pager = pager;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments set through newInstance; a fragment built any other way has no
        // "title" entry to read.
        title = getArguments().getString("title");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_xhb_monopoly_ppinfo, container, false);
        // Null check as in MonopolyMjXyFragment, since the pager is only set by newInstance.
        if (pager != null) {
            // Index 2 ties this view to the pager's third position; MonopolyMjXyFragment registers
            // at index 1.
            pager.setObjectForPosition(view, 2);
        }
        initView(view);
        initListener();
        initData();
        return view;
    }

    /**
     * The content is a constant, so every created view shows the same text whatever the title;
     * nothing is fetched from the server.
     */
    private void initData() {
        String et_jgjbsm = "<p>1、买方欲参加某场次竞价，须对本次竞价交易进行回应。回应成功后买方方可参加竞价。</p >\n" +
                "\n" +
                "<p>2、竞价结束前成功回应该竞价交易的竞买人总数不足2人时，回应成功的竞买人亦无法出价。竞价结束显示为无人出价的，则该竞价流标，流标的竞价标的物交还出卖人处理。卖家对参与人数另有要求的除外。</p >\n" +
                "\n" +
                "<p>3、为确保交易的有效性，回应时将被冻结一定额度的资金作为保证金，保证金从竞买人平台资金账户的可用余额中锁定，如可用余额不足则回应不能成功。</p >\n" +
                "\n" +
                "<p>4、竞价交易结束未成交的，交易中心将全额释放竞买人及出卖人的保证金。</p >\n" +
                "\n" +
                "<p>5、竞价交易成交后，买受方须在竞买成交日后的次日（节假日顺延）16：00前向出卖人付清全部货款，并在支付全额货款后的3个工作日内完成提货，出卖人和买受人另有约定的除外。</p >\n" +
                "\n" +
                "<p>6、竞价交易成交后，买受方实提重量或数量与电子交易平台成交重量或数量不一致时，如需调整应及时联系交易中心并提供相关的证明文件或发票调整交易服务费。</p >\n" +
                "\n" +
                "<p>7、竞价交易成交后，双方可以约定签订书面合同。约定签订书面合同的，应当以平台生成的《成交通知单》作为竞价结果的证明。</p >\n" +
                "\n" +
                "<p>8、违约认定与违约金金额依照《示例交易平台竞价交易规则》确定，并根据保证金制度将违约方的保证金全数划转给守约方作为违约补偿，交易中心对该合同的义务终止。违约处理方式以书面签订《违约确认书》为准，违约方不配合违约确认的，守约方可以书面方式向交易中心申请强制执行，交易中心将违约方的保证金全数划转给守约方作为违约补偿，交易中心对该合同的义务终止。</p >\n" +
                "\n" +
                "<p>9、合同违约终止后，交易中心将退回守约方的交易服务费，违约方的交易服务费不予退回。</p >\n" +
                "\n" +
                "<p>10、对于收取买方交易服务费的竞价场次，具体事项将在该场次的竞价公告中予以说明。竞价成交后，交易服务费将自动从买方资金账户扣除，请确保资金账户中有足额自由资金。</p >\n" +
                "\n" +
                "<p>11、买方应认真阅读并执行本说明、交易中心竞价规则和卖家相应的附加规定，若有不理解或疑问须及时与交易中心联系。买方一旦在竞价过程中出价，交易中心默认买方已现场确认实物质量、数量并认同其品质，或在放弃现场确认权利同时认可实物质量、数量和品质，示例公司和卖方不承担由于误解造成的责任。</p >\n" +
                "\n" +
                "<p>12、其它有关规定详见《示例公司电子交易中心竞价交易规则》。</p >\n" +
                "\n";
        // The one-argument fromHtml is deprecated from API 24 (N); FROM_HTML_MODE_LEGACY
        // matches the older behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tips.setText(Html.fromHtml(et_jgjbsm, Html.FROM_HTML_MODE_LEGACY));
        } else {
            tips.setText(Html.fromHtml(et_jgjbsm));
        }
    }

    private void initListener() {

    }

    private void initView(View mView) {
        // Must run before initData, which calls setText on this field.
        tips = (TextView) mView.findViewById(R.id.jjgg_item_publishRemind);
    }

    @Override
    public void changeRefreshData() {
        // Sets the inherited showStyle flag to false before the base refresh runs, so the base
        // class sees false.
        showStyle = false;
        super.changeRefreshData();
    }
}
