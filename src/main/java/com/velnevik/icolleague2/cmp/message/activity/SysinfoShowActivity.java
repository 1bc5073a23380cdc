/*
 * Displays one system notice. It reads the MessageUiVo passed in the "MessageUiVo" extra, parses
 * its JSON content as a MessageIndicationBean and shows that bean's disp text, with a back button
 * and an optional watermark. onCreate must call findViews, then initHeaderBar, then initData,
 * because initData uses the text view and header views those two steps look up.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.message.service.bean.MessageIndicationBean;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.initdata.EMMConfigItem;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SysinfoShowActivity extends BaseActivity {
    private TextView headerBarLeftTv;
    private TextView headerBarTvTitle;
    private TextView tf;
    private MessageUiVo mMessageChatVo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sys_notice_info);
        findViews();
        initHeaderBar();
        initData();
    }

    private void findViews() {
        mWatermarkIv = (ImageView) findViewById(R.id.watermark_iv);
        tf = (TextView) findViewById(R.id.sysmsginfo);
        // Same watermark rule as the notice list, with the added condition that the API level is
        // Jelly Bean or higher.
        EMMConfigItem emmConfig = InitConfig.getInstance().emmConfig;
        if ((emmConfig == null || "0".equals(emmConfig.open))
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && InitConfig.getInstance().watermarkOn) {
            ImageLoader
                    .getInstance()
                    .displayImage(
                            "file://" + getFilesDir().getAbsolutePath()
                                    + "/watermark_pic2.png", mWatermarkIv);
        }
    }

    private void initHeaderBar() {
        headerBarLeftTv = (TextView) findViewById(R.id.header_bar_tv_back);
        headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
    }

    private void initData() {
        // Each start of this screen in SysInfoListActivity sets this extra; its content field
        // holds JSON.
        mMessageChatVo = (MessageUiVo) getIntent().getSerializableExtra("MessageUiVo");
        String content = mMessageChatVo.getContent();
        // Empty or null content, or JSON that parses to null, leaves the text view unchanged.
        if (!TextUtils.isEmpty(content)) {
            MessageIndicationBean messageIndicationBean = new Gson().fromJson(content, MessageIndicationBean.class);
            if (messageIndicationBean != null)
                tf.setText("" + messageIndicationBean.getDisp());
        }
        headerBarLeftTv.setVisibility(View.VISIBLE);
        headerBarLeftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headerBarTvTitle.setText(R.string.message_title_sys_notice);//系统通知
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        tf = null;
        headerBarLeftTv = null;
        headerBarTvTitle = null;
        mMessageChatVo = null;
    }
}
