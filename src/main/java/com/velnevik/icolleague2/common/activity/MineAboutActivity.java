/*
 * Shows an "About us" screen whose body is the HTML string passed in the "url" intent extra,
 * rendered as styled text in a TextView. A back button in the header closes the screen.
 */
package com.velnevik.icolleague2.common.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.base.BaseActivity;

public class MineAboutActivity extends BaseActivity {

    private TextView headerBarLeftTv;
    private TextView headerBarTvTitle;
    private TextView content_tv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_setting_aboutme_view);
        findViews();
        initListener();
        initData();
    }

    private void initData() {

    }

    private void initListener() {
        headerBarLeftTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void findViews() {
        // Despite its key, this extra holds the HTML markup to display, not an address to load.
        String url = getIntent().getStringExtra("url");
        headerBarLeftTv = (TextView) findViewById(R.id.header_bar_tv_back);
        headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
        headerBarLeftTv.setVisibility(View.VISIBLE);
        headerBarLeftTv.setText("返回");
        headerBarTvTitle.setText("关于我们");
        content_tv = (TextView) findViewById(R.id.content_tv);
        // When the extra is null or empty, the TextView keeps whatever text the layout gives it.
        if (!TextUtils.isEmpty(url)){
            // API 24 added the flags parameter to Html.fromHtml. Older versions only have the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= 24) {
                content_tv.setText(Html.fromHtml(url, Html.FROM_HTML_MODE_LEGACY));//解析HTML富文本显示
            } else {
                content_tv.setText(Html.fromHtml("" + url));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        headerBarLeftTv = null;
        headerBarTvTitle = null;
    }

}
