/*
 * Builds the "my level" screen from a score summary already stored in the app cache under
 * "getHypj", parsed with Gson into HypjBean. initView must run before initListener and initData,
 * since both use the view fields it fills. initData fills the level icon, score, change since the
 * last score, ranking tips, progress bar and sub-scores from that one bean. The three action
 * buttons all send the same in-process broadcast asking for the "xhb_home" fragment and then close
 * the screen.
 */
package com.velnevik.icolleague2.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.bean.HypjBean;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.view.IndicatorSeekBar;

public class JfScoreInfoActivity extends BaseActivity{
    private static final String TAG = JfScoreInfoActivity.class.getSimpleName();
    private TextView headerBarLeftTv, headerBarTvTitle;
    private ImageView lvIv;//等级图标
    private TextView lvTv;//等级
    private TextView xunbaozhiTv;//寻宝值
    private TextView xunbaozhiTv1;//寻宝值
    private TextView xunbaozhiValue;//寻宝值的涨跌
    private TextView tips;//提示语
    private TextView lvLeft;//当前等级
    private TextView lvRight;//下一等级
    /**
     * Label that slides along above the seek bar; its left margin is rewritten on each progress
     * change so it follows the thumb.
     */
    private TextView tvIndicator;//指示seekbar进度的控件
    private IndicatorSeekBar indicatorSeekBar;//进度
    private TextView jszq;//计算周期
    private TextView hyf;//活跃分
    private TextView jzf;//价值分
    private TextView xyf;//信用分
    private Button liulanBt;
    private Button canyuBt;
    private Button zhongbiaoBtn;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jf_scoreinfo_view);
        initView();
        initListener();
        initData();
    }
    private void initView() {
        headerBarLeftTv = (TextView) findViewById(R.id.header_bar_tv_back);
        headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
        headerBarLeftTv.setVisibility(View.VISIBLE);
        headerBarLeftTv.setText("返回");
        headerBarTvTitle.setText("我的等级");

        lvIv = (ImageView) findViewById(R.id.xunhuanzhi_iv);
        lvTv = (TextView) findViewById(R.id.jfscore_lv);
        xunbaozhiTv = (TextView) findViewById(R.id.xunhuanzhi_tv);
        xunbaozhiTv1 = (TextView) findViewById(R.id.xunhuanzhi_tv1);
        xunbaozhiValue = (TextView) findViewById(R.id.xunhuanzhi_value);
        tips = (TextView) findViewById(R.id.jfscore_tips);
        lvLeft = (TextView) findViewById(R.id.jfscore_lv_left);
        lvRight = (TextView) findViewById(R.id.jfscore_right);
        tvIndicator = (TextView) findViewById(R.id.tv_indicator);
        indicatorSeekBar = (IndicatorSeekBar) findViewById(R.id.indicator_seek_bar);
        jszq = (TextView) findViewById(R.id.xunhuanzhi_jszq);
        hyf = (TextView) findViewById(R.id.jfscore_hyf);
        jzf = (TextView) findViewById(R.id.jfscore_jzf);
        xyf = (TextView) findViewById(R.id.jfscore_xyf);
        liulanBt = (Button) findViewById(R.id.liulanjingjia);
        canyuBt = (Button) findViewById(R.id.canyujingjia);
        zhongbiaoBtn = (Button) findViewById(R.id.zhongbiaoshouyue);

    }

    private void initListener() {
        headerBarLeftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each of the three buttons sends the same local broadcast and then calls finish(). Only
        // receivers registered with LocalBroadcastManager for this action, inside this process,
        // get it.
        liulanBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("fragmentId", "xhb_home");
                intent.setAction(Constants.getSetCurrentFragmentAction(JfScoreInfoActivity.this));
                LocalBroadcastManager.getInstance(JfScoreInfoActivity.this).sendBroadcast(intent);
                finish();
            }
        });

        canyuBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("fragmentId", "xhb_home");
                intent.setAction(Constants.getSetCurrentFragmentAction(JfScoreInfoActivity.this));
                LocalBroadcastManager.getInstance(JfScoreInfoActivity.this).sendBroadcast(intent);
                finish();
            }
        });

        zhongbiaoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("fragmentId", "xhb_home");
                intent.setAction(Constants.getSetCurrentFragmentAction(JfScoreInfoActivity.this));
                LocalBroadcastManager.getInstance(JfScoreInfoActivity.this).sendBroadcast(intent);
                finish();
            }
        });
    }

    private void initData() {
        // The cast needs tvIndicator's parent to be a LinearLayout. The same params object is
        // changed and reapplied on every progress callback instead of being fetched again.
        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tvIndicator.getLayoutParams();
        indicatorSeekBar.setOnSeekBarChangeListener(new IndicatorSeekBar.OnIndicatorSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, float indicatorOffset) {
                // The float offset given by IndicatorSeekBar is truncated to whole pixels for the
                // margin.
                params.leftMargin = (int) indicatorOffset;
                tvIndicator.setLayoutParams(params);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Needs a response already cached under "getHypj"; the bean and its data are read below
        // without a null check.
        String hypjDataInfo  = CacheUtil.getInstance().getAppData("getHypj");
        HypjBean hypjBean = new Gson().fromJson(hypjDataInfo,HypjBean.class);
        int resId;
        // A level outside "1" to "5" falls back to the LV1 icon. The level must not be null,
        // because a switch on a null String throws NullPointerException.
        switch (hypjBean.data.level){
            case "1":
                resId = R.drawable.level_icon_lv1;
                break;
            case "2":
                resId = R.drawable.level_icon_lv2;
                break;
            case "3":
                resId = R.drawable.level_icon_lv3;
                break;
            case "4":
                resId = R.drawable.level_icon_lv4;
                break;
            case "5":
                resId = R.drawable.level_icon_lv5;
                break;
            default:
                resId = R.drawable.level_icon_lv1;
                break;
        }


        lvIv.setImageResource(resId);
        lvTv.setText("LV." + hypjBean.data.level);
        xunbaozhiTv.setText(hypjBean.data.total_score+"");
        xunbaozhiTv1.setText(hypjBean.data.total_score+"");
        // The difference is computed three times. A negative value already has its minus sign, so
        // only zero or positive values get "+". For example, total 120 and last 100 give "+20",
        // total 90 gives "-10", and equal scores give "+0".
        xunbaozhiValue.setText((hypjBean.data.total_score - hypjBean.data.lastTotalScore<0?hypjBean.data.total_score - hypjBean.data.lastTotalScore:"+"+(hypjBean.data.total_score - hypjBean.data.lastTotalScore))+"");
        // The level must be a numeric string, because it is parsed to show the next level. For
        // example, level "3" with left 50 ends in "50" points to LV4. The percentage and remaining
        // points are highlighted with font colour tags that Html.fromHtml turns into styled spans.
        tips.setText(Html.fromHtml("您目前的等级为LV"+hypjBean.data.level+"，" +
                "已超过<font color='#399BFC'>"+hypjBean.data.paiming+"%"+"</font>的用户，" +
                "再提升<font color='#399BFC'>"+hypjBean.data.left+"</font>循宝值即可"+"到LV"+(Integer.parseInt(hypjBean.data.level)+1)+"级"));

        // The listener was registered above, before this call, so a progress change made here can
        // reach it and place the indicator.
        indicatorSeekBar.setProgress(hypjBean.data.jindu);
        lvLeft.setText("LV"+hypjBean.data.level);
        // Uses the same parse as the tips text, so a non-numeric level would fail here too.
        lvRight.setText("LV"+(Integer.parseInt(hypjBean.data.level)+1));
        tvIndicator.setText(""+hypjBean.data.total_score);
        jszq.setText("(计算周期："+hypjBean.data.begin+"至"+hypjBean.data.end+")");
        hyf.setText(""+hypjBean.data.active_score);
        jzf.setText(""+hypjBean.data.value_score);
        xyf.setText(""+hypjBean.data.credit_score);
    }
}
