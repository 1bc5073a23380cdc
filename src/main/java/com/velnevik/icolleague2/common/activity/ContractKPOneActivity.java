/*
 * Reads the invoice data and button flags from its intent, shows the invoice fields, and on
 * confirm opens the contract detail screen with the same "hth", "dhqrBtn", "fbplBtn" and "btnStr"
 * extras. When that screen returns RESULT_OK, this one copies its "reflush" value and closes at
 * once through onBackPressed, so backing out of the details also leaves this screen.
 */
package com.velnevik.icolleague2.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.bean.ContractKpInfoBean;

/**
 * This screen shows the buyer's invoice details (beanData) for confirmation, forwards its extras
 * to ContractInfoctivity when confirmed, and passes the refresh result back up.
 */
public class ContractKPOneActivity extends BaseActivity {
    private String TAG = ContractKPOneActivity.class.getSimpleName();
    private TextView headerBarLeftTv, headerBarTvTitle,fwfJe,fpLx,tt,xydm;
    private ContractKpInfoBean beanData;
    private boolean dhqr;
    private boolean fbpl;
    private Button mSureBtn;
    private String hth;
    private String btnStr;
    /**
     * Holds the "reflush" value copied from the contract detail screen, passed back to the caller.
     */
    private boolean reflush =false;//是否刷新页面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_kp_one);
        setSwipeBackEnable(false);
        findViews();
        initListener();
        initData();
    }


    private void initData() {
        // The "beanData" extra must be present; initData reads its fields directly to fill the
        // text views.
        beanData = (ContractKpInfoBean) getIntent().getSerializableExtra("beanData");
        dhqr = getIntent().getBooleanExtra("dhqrBtn", false);
        fbpl = getIntent().getBooleanExtra("fbplBtn", false);
        hth = getIntent().getStringExtra("hth");
        btnStr = getIntent().getStringExtra("btnStr");
        fwfJe.setText(beanData.data.fwfje);
        fpLx.setText(getType());
        tt.setText(beanData.data.invoicetitle);
        xydm.setText(beanData.data.creditCode);
    }


    private void initListener() {
        headerBarLeftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mSureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ContractKPOneActivity.this,ContractInfoctivity.class);
                intent.putExtra("hth",hth);
                intent.putExtra("dhqrBtn",dhqr);
                intent.putExtra("fbplBtn",fbpl);
                intent.putExtra("btnStr",btnStr);
                // Request code 1 is matched in onActivityResult to handle the detail screen's
                // result.
                startActivityForResult(intent,1);
            }
        });
    }

    private void findViews() {
        headerBarLeftTv = (TextView) findViewById(R.id.header_bar_tv_back);
        headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
        headerBarLeftTv.setVisibility(View.VISIBLE);
        headerBarLeftTv.setText("返回");
        headerBarTvTitle.setText("确定发票信息");

        mSureBtn = (Button) findViewById(R.id.sure_btn);

        fwfJe = (TextView) findViewById(R.id.kp_one_jine);
        fpLx = (TextView) findViewById(R.id.kp_one_type);
        tt = (TextView) findViewById(R.id.kp_one_taitou);
        xydm = (TextView) findViewById(R.id.kp_one_daima);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("reflush", reflush);
        setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // The value is copied rather than ORed, so a false result from the detail
                    // screen resets it; onBackPressed then returns it and finishes.
                    reflush = data.getBooleanExtra("reflush",false);
                    onBackPressed();
                    break;
            }
        }
    }

    private String getType(){
        String str = "";
        if (beanData!=null) {
            // Only invoicetype "1" maps to the special invoice label from resources; any other
            // type, or a null beanData, leaves the type field empty.
            if ("1".equals(beanData.data.invoicetype)) {
                str = getString(R.string.contract_invoice_type_special);
            }
        }
        return str;
    }
}
