/*
 * Lets the user confirm joining an auction identified by the intent extra wtid, whose bzj amount
 * must be covered by the user's available balance. initData shows bzj, starts a balance request to
 * selectUserInfo.do, and builds the agreement text with two clickable links. The balance response,
 * handled on the UI thread, sets kyjeNumber and the IsCanJoin flag and shows or hides the recharge
 * layout. The join button checks IsCanJoin and the form, then calls firmJoinAuction, which opens a
 * success dialog on code "1000". A recharge screen returning RESULT_OK for request 100 triggers a
 * fresh balance request.
 */
package com.velnevik.icolleague2.common.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.ICApplication;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.request.getMonopolyList;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DataUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 参加拍卖
 * */
public class JoinAuctionActivity extends BaseActivity {

    private TextView headerBarLeftTv, headerBarTvTitle;
    /**
     * TAG labels the response logs; wtid and bzj are read from the launching intent in initData,
     * and wtid is later sent to firmJoinAuction.do and to MjxyActivity.
     */
    private String TAG = JoinAuctionActivity.class.getSimpleName(),
            wtid, bzj;
    /**
     * Made visible whenever joining is blocked, either because the balance is below bzj or because
     * the balance response could not be parsed.
     */
    private LinearLayout czLayout;
    private TextView bzjTv, kyje, cz, tips;
    private EditText name, tel;
    /**
     * Starts false so the join button refuses until a balance response proves the balance covers
     * bzj; only getSelectUserInfo's success path changes it.
     */
    private boolean IsCanJoin = false;
    /**
     * Last parsed kyye value, kept at 0 until a response carries kyye; it is also handed to the
     * recharge screens as the "dqye" string, e.g. 1500.0 becomes "1500.0".
     */
    private double kyjeNumber = 0;
    private CheckBox cb;
    private Button joinJp;
    /**
     * Despite its name this holds the join-success dialog; showTxDialog creates it lazily and the
     * dialog's button sets it back to null.
     */
    private Dialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monopoly_activity_joinjp_view);
        // findViews must run first, because initListener and initData both dereference the view
        // fields it assigns.
        findViews();
        initListener();
        initData();
    }

    private void initData() {
        wtid = getIntent().getStringExtra("wtid");
        bzj = getIntent().getStringExtra("bzj");
        // The pattern groups thousands and always shows two decimals, e.g. "12345.6" displays as
        // "12,345.60"; an empty or null bzj is treated as "0" and shows "0.00".
        DecimalFormat df = new DecimalFormat("###,##0.00");
        bzjTv.setText(df.format(Double.parseDouble(TextUtils.isEmpty(bzj) ? "0" : bzj)) + "");

        // The request runs asynchronously, so the tips text below is built before the balance
        // arrives and IsCanJoin stays false until then.
        getSelectUserInfo();

        tips.append("竞买人已阅读并同意");
        SpannableString serviceAgreementStr = new SpannableString("《竞价服务协议》");
        // Opens MyWebviewActivity with the agreement HTML below passed in the "url" extra together
        // with the isShowLocal flag and a title.
        ClickableSpan serviceAgreementSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(JoinAuctionActivity.this, MyWebviewActivity.class);
                intent.putExtra("isShowLocal", true);
                intent.putExtra("title", "竞价服务协议");
                String str = "<p>1、买方欲参加某场次竞价，须对本次竞价交易进行回应。回应成功后买方方可参加竞价。</p >\n" +
                        "\n" +
                        "<p>2、若在竞价结束前回应此竞价交易的买方总数小于2，则此次竞价交易取消，竞价标的物交由卖方处理。</p >\n" +
                        "\n" +
                        "<p>3、为确保交易的有效性，买方回应时将被冻结一定额度的资金作为保证金，保证金从回应买方帐户的自由款中冻结，帐户中必须有足够的自由款，否则不接受提交的回应。</p >\n" +
                        "\n" +
                        "<p>4、若竞价未能成交，解冻全体参加会员的保证金，竞买资源交由卖方处置；若竞价成交，继续冻结成交买方的保证金，其他会员则予以解冻。</p >\n" +
                        "\n" +
                        "<p>5、竞价交易成交后，成交买方须在竞买成交日后的次日（节假日顺延）16：00前向卖方付清全部货款，并在支付全额货款后的3个工作日内，完成提货。双方另有约定的除外。</p >\n" +
                        "\n" +
                        "<p>6、竞价交易成交后，成交买方实提重量与电子交易平台成交重量不一致时，可联系交易中心进行调整买方交易服务费。</p >\n" +
                        "\n" +
                        "<p>7、竞价交易成交后，交易平台自动生成电子交易买卖合同，合同的详细内容见《示例集团电子交易买卖合同》。</p >\n" +
                        "\n" +
                        "<p>8、当一方发生违约时，守约方有权向本交易中心提出交易纠纷调解申请，本交易中心依据调解申请有权行使“冻结权”，冻结违约方保证金。冻结期间，本交易中心按照调解程序进行双方调解，当调解双方达成一致时，双方签订违约确认书，本交易中心根据违约确认书的约定处理；违约方不配合违约认定的，守约方可以书面方式向交易中心申请强制执行。</p >\n" +
                        "\n" +
                        "<p>9、合同违约终止后，交易中心将退回守约方的交易服务费，违约方的交易服务费不予退回。</p >\n" +
                        "\n" +
                        "<p>10、对于正品资源，卖方对其提供资源符合质量标准的保证，售出的产品如出现质量异议，卖方应根据生产方的质量标准和异议处理程序予以处理；对于非标商品、废次材等资源，卖方不提供质量保证。</p >\n" +
                        "\n" +
                        "<p>11、对于收取买方交易服务费的竞价场次，具体事项将在该场次的竞价公告中予以说明。竞价成交后，交易服务费将自动从买方资金账户扣除，请确保资金账户中有足额自由资金。</p >\n" +
                        "\n" +
                        "<p>12、买方应认真阅读并执行本说明、交易中心竞价规则和卖家相应的附加规定，若有不理解或疑问须及时与交易中心联系。买方一旦在竞价过程中出价，交易中心默认买方已现场确认实物质量、数量并认同其品质，或在放弃现场确认权利同时认可实物质量、数量和品质，示例集团和卖方不承担由于误解造成的责任。</p >\n" +
                        "\n" +
                        "<p>13、其它有关规定详见《示例集团电子交易中心竞价交易规则》。</p >";
                intent.putExtra("url", str);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                //重新改UI显示效果
                ds.setColor(ContextCompat.getColor(JoinAuctionActivity.this, R.color.text_color_0066ff));
                ds.setUnderlineText(false);
            }
        };
        // The span covers the whole string, brackets included, so tapping any character opens the
        // agreement.
        serviceAgreementStr.setSpan(serviceAgreementSpan, 0, serviceAgreementStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tips.append(serviceAgreementStr);
        tips.append("和");
        SpannableString sellerAgreementStr = new SpannableString("《卖家协议》");
        // wtid is read when the link is tapped, so MjxyActivity receives the value set in
        // initData; showBtn is passed as false.
        ClickableSpan mjxy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(JoinAuctionActivity.this, MjxyActivity.class);
                intent.putExtra("showBtn", false);
                intent.putExtra("wtid", wtid);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.text_color_0066ff));
                ds.setUnderlineText(false);//去掉下划线
            }
        };
        sellerAgreementStr.setSpan(mjxy, 0, sellerAgreementStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tips.append(sellerAgreementStr);
        tips.append("，如未实地看货，视为接受标的所有瑕疵等细则。");
        tips.setMovementMethod(LinkMovementMethod.getInstance());//开始响应点击事件,这句很关键
    }

    private void initListener() {
        headerBarLeftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //充值
        cz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A cached codeType of exactly "V" opens JoinCzActivity; any other value,
                // including none, opens JoinCzQyActivity; both use request code 100, which
                // onActivityResult answers by reloading the balance.
                if (TextUtils.equals(CacheUtil.getInstance().getAppData("codeType"), "V")) {
                    Intent intent = new Intent(JoinAuctionActivity.this, JoinCzActivity.class);
                    intent.putExtra("dqye", "" + kyjeNumber);
                    startActivityForResult(intent, 100);
                } else {
                    Intent intent = new Intent(JoinAuctionActivity.this, JoinCzQyActivity.class);
                    intent.putExtra("dqye", "" + kyjeNumber);
                    startActivityForResult(intent, 100);
                }
            }
        });


        //确认参加竞拍
        joinJp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order, balance, name, phone present, phone format,
                // agreement box, and the first failure shows its toast and stops; a name of only
                // spaces is not empty and passes.
                if (!IsCanJoin) {
                    DialogUtil.showToast(JoinAuctionActivity.this, "可用金额不足，请充值");
                } else {
                    if (TextUtils.isEmpty(name.getText().toString())) {
                        DialogUtil.showToast(JoinAuctionActivity.this, "请输入姓名");
                    } else {
                        if (TextUtils.isEmpty(tel.getText().toString())) {
                            DialogUtil.showToast(JoinAuctionActivity.this, "请输入手机号");
                        } else {
                            if (!DataUtil.isPhoneNumberValid(tel.getText().toString())) {
                                DialogUtil.showToast(JoinAuctionActivity.this, "手机号格式不正确");
                            } else {
                                if (!cb.isChecked()) {
                                    DialogUtil.showToast(JoinAuctionActivity.this, "请先阅读并同意协议");
                                } else {
                                    //确认参加竞拍
                                    //这里调接口
                                    firmJoinAuction();
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    private void findViews() {
        headerBarLeftTv = (TextView) findViewById(R.id.header_bar_tv_back);
        headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
        // The back label is forced visible and given its text here, and initListener makes it
        // close the screen.
        headerBarLeftTv.setVisibility(View.VISIBLE);
        headerBarLeftTv.setText("返回");
        headerBarTvTitle.setText("参加竞拍");

        czLayout = (LinearLayout) findViewById(R.id.join_jp_info_chongzhi_layout);
        bzjTv = (TextView) findViewById(R.id.join_jp_info_bzj);
        kyje = (TextView) findViewById(R.id.join_jp_info_kyje);
        name = (EditText) findViewById(R.id.join_jp_info_name);
        tel = (EditText) findViewById(R.id.join_jp_info_tel);
        cz = (TextView) findViewById(R.id.join_jp_info_gocz);
        tips = (TextView) findViewById(R.id.join_jp_info_tips);
        cb = (CheckBox) findViewById(R.id.join_jp_info_cb);
        joinJp = (Button) findViewById(R.id.join_jp_info_joinbtn);
    }

    //获取用户信息
    private void getSelectUserInfo() {
        // Both callbacks below cancel this progress dialog on the UI thread, so it closes on
        // success, on failure and on a parse error.
        DialogUtil.getInstance().showProgressDialog(this);
        NetWork.getInstance().sendRequest(new getMonopolyList(
                ICApplication.HTTPURL + "busi/selectUserInfo.do"), new NetWorkCallback() {
            @Override
            public void success(final String responseString, Response response, Object... args) {
                // The callback is posted to the UI thread because it touches views and the fields
                // read by the click handlers.
                JoinAuctionActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                        Log.e(TAG, "" + responseString);
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            // Only code "1000" counts as success; data is read as a string and
                            // parsed again as its own JSON object.
                            if (TextUtils.equals(jsonObject.getString("code"), "1000")) {
                                JSONObject data = new JSONObject(jsonObject.getString("data"));
                                DecimalFormat decimalFormat = new DecimalFormat("###,##0.00");

                                // Without kyye the previous kyjeNumber is kept, 0 on the first
                                // load or the value from an earlier refresh.
                                if (data.has("kyye")) {
                                    kyjeNumber = Double.parseDouble(data.getString("kyye"));
                                }
                                kyje.setText("￥" + decimalFormat.format(kyjeNumber));
                                //可用金额小于本次竞拍的保证金时，不能参加竞拍并显示充值模块
                                if (kyjeNumber - Double.parseDouble(TextUtils.isEmpty(bzj) ? "0" : bzj) < 0) {
                                    IsCanJoin = false;
                                    czLayout.setVisibility(View.VISIBLE);
                                } else {
                                    IsCanJoin = true;
                                    czLayout.setVisibility(View.GONE);
                                }
                            } else {
                                // On a non-success code IsCanJoin keeps its previous value; if
                                // message is absent, getString throws and the catch below blocks
                                // joining.
                                DialogUtil.showToast(JoinAuctionActivity.this, TextUtils.isEmpty(jsonObject.getString("message")) ? "请求失败" : jsonObject.getString("message"));
                            }
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                            IsCanJoin = false;
                            czLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            @Override
            public void fail(final int code, final String message, Object... args) {
                JoinAuctionActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                        // A network failure only shows the code and message, leaving IsCanJoin and
                        // the recharge layout as they were.
                        DialogUtil.showToast(JoinAuctionActivity.this, code + "=" + message);
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK refreshes the balance; a recharge screen that is cancelled leaves the
        // shown balance and IsCanJoin unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    getSelectUserInfo();
                    break;
            }
        }
    }

    // 对查询参数进行URL编码
    private static String encodeParam(String value) {
        try {
            // UTF-8 is a charset every Java platform must support, so the fallback of returning
            // the raw value is not expected to run.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    //确认参加竞拍
    private void firmJoinAuction() {
        DialogUtil.getInstance().showProgressDialog(this);
        // The name and phone are percent-encoded as UTF-8 so non-ASCII names and characters such
        // as & cannot break the query string; wtid is appended as it stands.
        NetWork.getInstance().sendRequest(new getMonopolyList(
                ICApplication.HTTPURL + "busi/firmJoinAuction.do?wtid=" + wtid + "&jmrxm=" + encodeParam(name.getText().toString()) + "&sjhm=" + encodeParam(tel.getText().toString())), new NetWorkCallback() {
            @Override
            public void success(final String responseString, Response response, Object... args) {
                JoinAuctionActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                        Log.e(TAG, "" + responseString);
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            // Success opens the confirmation dialog; other codes show the server
                            // message or the fallback text, and the screen stays open.
                            if (TextUtils.equals(jsonObject.getString("code"), "1000")) {
                                //弹提示
                                showTxDialog();
                            } else {
                                DialogUtil.showToast(JoinAuctionActivity.this, TextUtils.isEmpty(jsonObject.getString("message")) ? "请求失败" : jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // An unparseable response is reported with the same fallback text used
                            // for an empty message.
                            DialogUtil.showToast(JoinAuctionActivity.this, "请求失败");
                        }
                    }
                });
            }

            @Override
            public void fail(final int code, final String message, Object... args) {
                JoinAuctionActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                        DialogUtil.showToast(JoinAuctionActivity.this, code + "=" + message);
                    }
                });
            }
        });
    }

    private void showTxDialog() {
        // The dialog is reused while it exists; the confirm button clears the field, so the next
        // success builds a fresh one.
        if (progressDialog == null) {
            progressDialog = new Dialog(this, R.style.Dialog);
        }
        // Cancelling is disabled so the only way out is the confirm button, which sends the
        // broadcast below.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        Window w = progressDialog.getWindow();
        w.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams lp = w.getAttributes();
        w.setGravity(Gravity.CENTER);
        // The window is 80% of the screen width, e.g. 864 pixels on a 1080-pixel-wide screen, with
        // height following the content.
        lp.width = (int) (DisplayUtil.getWidthPixel(JoinAuctionActivity.this) * 0.8);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        w.setAttributes(lp);

        View view = LayoutInflater.from(JoinAuctionActivity.this).inflate(R.layout.home_dialog_joinsucces, null);
        // The content view is set after show and after the window attributes, and sure is looked
        // up in this freshly inflated view.
        progressDialog.setContentView(view);
        Button sure = (Button) view.findViewById(R.id.dialog_sure_btn);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.dismiss();
                progressDialog = null;

                Intent intent = new Intent();
                // Sends jump_fragment 2 plus the jump_fragment_type this screen was started with,
                // defaulting to 0, as a local "exitAllUnless" broadcast; this activity does not
                // call finish itself.
                intent.putExtra("jump_fragment", 2);
                intent.putExtra("jump_fragment_type", getIntent().getIntExtra("jump_fragment_type", 0));
                intent.setAction("exitAllUnless");
                LocalBroadcastManager.getInstance(JoinAuctionActivity.this).sendBroadcast(intent);
            }
        });
    }
}
