/*
 * Shows a fixed help screen about the auction process. Six entries each open MyWebviewActivity
 * with a built-in HTML text and a title, and the header back label closes the screen. onCreate
 * sets the layout, then findViews binds and labels the header, then initListener wires all the
 * clicks. The two header fields are the only shared state, so findViews must run before
 * initListener.
 */
package com.velnevik.icolleague2.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.base.BaseActivity;

public class JplcInfoActivity extends BaseActivity {

    /**
     * Header back label, which findViews makes visible and labels, and which initListener turns
     * into the close action.
     */
    private TextView headerBarLeftTv;
    private TextView headerBarTvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set first, because findViewById only searches the current
        // layout and would find none of the header or entry views without it.
        setContentView(R.layout.monopoly_activity_jplc_view);
        // Must come before initListener, which calls a method on headerBarLeftTv; swapping the two
        // calls would throw a NullPointerException.
        findViews();
        initListener();
    }

    private void initListener() {
        headerBarLeftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ends this screen without setting a result, so the user returns to the activity
                // that started it.
                finish();
            }
        });


      // Each entry builds the same kind of intent: isShowLocal true, a url extra that holds HTML
      // markup (paragraphs, br tags, a coloured font, a link) rather than an address, and a title
      // for the next screen.
      findViewById(R.id.jplc_info_01).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent=new Intent(JplcInfoActivity.this, MyWebviewActivity.class);
            // The keys "isShowLocal", "url" and "title" are written out in full in all six
            // handlers, so renaming one means changing it in every handler.
            intent.putExtra("isShowLocal",true);
            intent.putExtra("url","<p>描述：</p ></p ><p>根据示例商城循环宝要求，网上竞价的循环物资，买方必须在竞拍开始前到现场实物看货，以判断标的物的价值。需看货的资源卖方会提前发布交易预告，公布看货联系人、地点等信息。</p >处理：</br>1、在循环物资频道首页，点击首屏右下角的看货日历。您参加的竞价的日期是几号，请您点击相应的日期。 </br>2、在看货日历页面中，您可以看到相应场次的看货地点，时间安排，更详细的信息请点击竞价资源标题进入交易预告查看。部分场次卖方要求必须提前线 上报名才可参与，请点击操作一栏中的“看货报名”，录入您的信息。 </br>");
            intent.putExtra("title","现场看货");
            startActivity(intent);
        }
    });

        findViewById(R.id.jplc_info_02).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(JplcInfoActivity.this, MyWebviewActivity.class);
                intent.putExtra("isShowLocal",true);
                // Double quotes inside this markup, in the font colour and link attributes, are
                // escaped so that the Java string literal stays intact.
                intent.putExtra("url","保证金定义：</br>为确保交易的有效性，客户须在竞价开始前，冻结一定额度的资金作为保证金，场次的保证金额度以竞价公告中公布的数值为准。</br>若您未中标，则您锁定的保证金会在场次结束后立刻释放成为自由款；若您中标，您锁定的保证金将继续锁定，直至买卖双方都确认合同已完成。</br></br>缴纳流程：</br>请客户将足额的保证金汇入示例支付账户，账户请参照示例支付充值</br>请注意：请使用您注册使用的公司抬头所绑定的公司账户进行打款，否则会造成无法正确充值。示例支付信息技术有限公司是由示例商城电子商务有限公司出资组建的专业提供第三方支付服务的子公司。<font color=\"#ff0000\">您在使用公司抬头注册示例商城在线时，系统会为您自动开通示例支付账户，用户名及登录密码与示例商城一致。如果您注册的是示例商城个人用户，您需要自行注册示例支付账户并与示例商城账户进行关联。</font></br>个人会员：</br>请参见：<a href=\"http://www.trade-portal.example/exchange/jsp/myfund/ftchzh.jsp\">http://www.trade-portal.example/exchange/jsp/myfund/ftchzh.jsp</a>");
                intent.putExtra("title","交保证金");
                startActivity(intent);
            }
        });

        findViewById(R.id.jplc_info_03).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(JplcInfoActivity.this, MyWebviewActivity.class);
                intent.putExtra("isShowLocal",true);
                intent.putExtra("url","描述：</br>买家操作，查看所有已响应过的场次信息，包括竞价中、已结束、已完成的场次。已完成的场次可以查看竞价结果，已结束和竞价中的场次可以查看资源，竞价中的场次还可以直接出价。</br>处理：</br>1、点击导航栏中的“买家中心”，进入买家中心。 </br>2、在左侧菜单中点击“我的交易”，在子菜单中点击“我的竞价”。您可查看所有已经参加的竞价场次，包括已经开始的，未开始的，和已经结束的。 </br>3、点击“查看结果”，查看已完成场次的竞价结果</br>4、点击“查看资源”，查看该场次的资源详情</br>5、点击“出价”，直接进入竞价大厅进行报价。");
                intent.putExtra("title","出价竞拍");
                startActivity(intent);
            }
        });

        findViewById(R.id.jplc_info_04).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(JplcInfoActivity.this, MyWebviewActivity.class);
                intent.putExtra("isShowLocal",true);
                intent.putExtra("url","描述：</br>在竞价结束之后，您可以在买家中心—我的交易—我的竞价菜单中，查看您参加的竞价场次的竞价结果。</br>若您成功竞得标的物，您可以在买家中心—我的合同—我的合同菜单中查询到对应的合同信息。");
                intent.putExtra("title","竞拍成功");
                startActivity(intent);
            }
        });

        findViewById(R.id.jplc_info_05).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(JplcInfoActivity.this, MyWebviewActivity.class);
                intent.putExtra("isShowLocal",true);
                intent.putExtra("url","描述：</br>示例商城在线成交的合同，根据支付方式的不同，分为线下付款和线上付款。</br>线下付款：</br> 线下付款即买卖双方通过线下银行转账等方式进行付款、结算，具体方式由双方协商约定。平台大多数资源为线下付款。</br> 线上付款：</br> 线上付款即买卖双方通过示例支付进行结算，买方将资金转入示例支付，过示例支付线上将资金转给卖家。</br> 1、买家须在我的合同页面，选择相应的合同，点击“支付货款”按钮，</br>2、在弹出框中选择直接支付。</br>3、在弹出的示例支付支付页面中完成付款");
                intent.putExtra("title","支付货款");
                startActivity(intent);
            }
        });

        // The last of six ids, jplc_info_01 to jplc_info_06. Each one must exist in the layout,
        // since a null result from findViewById would make setOnClickListener throw.
        findViewById(R.id.jplc_info_06).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(JplcInfoActivity.this, MyWebviewActivity.class);
                intent.putExtra("isShowLocal",true);
                intent.putExtra("url","描述：</br>对已经实际提货、无异议的合同，进行到货确认。中标的合同，相应的保证金会处于锁定状态，不能提取，只有在卖家进行到款确认、买家进行到货确认之后，相应的保证金才会释放。</br> 处理：</br> 1、进入买家中心，点击“我的合同”菜单，在页面上方红框所示位置，可以看到“待到货确认(0)”，点击后面的数字，即可看到全部的待到货确认的合同列表。</br>2、在列表中点击“到货确认”按钮，即可进行到货确认。</br>3、请您在弹出页面中点击“确认”按钮，另外，请您如实填写您本单合同的实际提货量。  ");
                intent.putExtra("title","到货确认");
                startActivity(intent);
            }
        });
    }





    private void findViews() {
        headerBarLeftTv = (TextView)findViewById(R.id.header_bar_tv_back);
        headerBarTvTitle = (TextView)findViewById(R.id.header_bar_tv_title);
        // Visibility is set in code here rather than left to the layout's default, so the back
        // label always shows on this screen.
        headerBarLeftTv.setVisibility(View.VISIBLE);
        headerBarLeftTv.setText("返回");
        // The header carries one fixed title for the whole screen, while each entry passes its own
        // title to the screen it opens.
        headerBarTvTitle.setText("竞拍流程");
    }
}
