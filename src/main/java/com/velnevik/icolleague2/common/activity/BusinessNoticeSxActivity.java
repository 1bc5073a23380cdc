/*
 * Lets the user pick a start date, an end date and any number of regions, then returns them to the
 * calling screen. onCreate binds the views, wires the listeners, then fills defaults from the
 * launching intent's "rqStart1", "rqEnd1" and "jjdq" extras, using today when a date extra is
 * empty. A tap on a date row opens a day picker through DateTimeSelect, and its onTimeSelect
 * callback checks the new value against the other date label before accepting it. Regions travel
 * as two-digit codes: getDqValueInt turns incoming codes into label positions, and
 * getDqValueString turns selected label texts back into codes.
 */
package com.velnevik.icolleague2.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.common.view.LabelsView;
import com.velnevik.icolleague2.pickerview.TimePickerView;
import com.velnevik.icolleague2.util.DateTimeSelect;
import com.velnevik.icolleague2.utils.DateUtil;
import com.velnevik.icolleague2.utils.DialogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** ************************************************
 * <p>Function: 交易预告界面筛选界面 <br>
 * <p>Description: 交易预告界面 <br>
 * ************************************************ */
public class BusinessNoticeSxActivity extends BaseActivity implements TimePickerView.OnTimeSelectListener {


    private TextView headerBarLeftTv;// 标题栏左侧试图
    private TextView headerBarRightTv;   //标题栏右侧试图
    private TextView headerBarTvTitle;// 标题栏的 中间的 文字显示
    private TextView mTextMonthDayStart;
    private TextView mTextMonthDayEnd;
    private LinearLayout rqStartLayout;
    private LinearLayout rqEndLayout;
    private LabelsView labelsView;
    private Button sureBtn;//确定
    /**
     * Date the start picker opens on. It comes from the intent extra or today, is reset to today
     * by the reset button, and is replaced by each accepted pick.
     */
    private Date nowDateStar;//开始日期
    private Date nowDateEnd;//结束日期

    /**
     * These fields stay empty until the confirm button copies the label texts into them, because
     * initData reads the extras into local variables of the same names.
     */
    private String rqStart1 = "";
    private String rqEnd1 = "";

    /**
     * Region codes. After initData this is the intent's list or a new empty list, so the confirm
     * handler can always clear and refill it.
     */
    private ArrayList<String> jjdqList = new ArrayList<>();
    /**
     * Recreated on every date tap; onTimeSelect uses it to format the picked date, so a pick can
     * only arrive after onSelectDateTime has set it.
     */
    private DateTimeSelect wcDateTimeSelect;
    private String TAG = BusinessNoticeSxActivity.class.getSimpleName();
    /**
     * Today in yyyy-MM-dd, used as the default and reset text for both date labels.
     */
    private String nowDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.business_notice_activity_sxview);
        setSwipeBackEnable(false);
        // Order matters: initListener and initData both use the view fields that findViews
        // assigns.
        findViews();
        initListener();
        initData();



    }

    private void initData() {
        // Same pattern that initData uses to parse the date extras and that checkDateDx uses to
        // compare the labels.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        nowDate = df.format(new Date());
        mTextMonthDayStart.setText(""+nowDate);
        mTextMonthDayEnd.setText(""+nowDate);

        String rqStart1 = getIntent().getStringExtra("rqStart1");
        if(!TextUtils.isEmpty(rqStart1)){
            nowDateStar = DateUtil.getStringToDate(rqStart1,"yyyy-MM-dd");
        }else{
            nowDateStar = new Date();
        }
        // The label shows the extra's raw text, while nowDateStar holds its parsed form for the
        // picker.
        mTextMonthDayStart.setText(TextUtils.isEmpty(rqStart1) ? nowDate : rqStart1);
        String rqEnd1 = getIntent().getStringExtra("rqEnd1");
        if(!TextUtils.isEmpty(rqEnd1)){
            nowDateEnd = DateUtil.getStringToDate(rqEnd1,"yyyy-MM-dd");
        }else{
            nowDateEnd = new Date();
        }
        mTextMonthDayEnd.setText(TextUtils.isEmpty(rqEnd1) ? nowDate : rqEnd1);



        // Label order fixes the positions that getDqValueInt returns, so reordering here needs the
        // same change in that switch.
        ArrayList<String> label = new ArrayList<>();
        label.add("华东区域");
        label.add("华南区域");
        label.add("华中区域");
        label.add("华北区域");
        label.add("西北区域");
        label.add("西南区域");
        label.add("东北区域");
        labelsView.setLabels(label);
        labelsView.setSelectType(LabelsView.SelectType.MULTI);
        // getStringArrayListExtra returns null when the extra is absent; that case falls to the
        // else branch.
        jjdqList = getIntent().getStringArrayListExtra("jjdq");
        if (jjdqList!=null && jjdqList.size() > 0){
            List<Integer> list = new ArrayList<>();
            for (String str: jjdqList) {
                // A code missing from the table yields -1.
                list.add(getDqValueInt(str));
            }
            if (list.size() > 0){
                labelsView.setSelects(list);
            }
        }else{
            jjdqList = new ArrayList<>();
        }





    }

    private void initListener(){
        headerBarLeftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        labelsView.setOnLabelSelectChangeListener(new LabelsView.OnLabelSelectChangeListener() {
            @Override
            public void onLabelSelectChange(TextView label, Object data, boolean isSelect, int position) {
            }
        });

        rqStartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectDateTime("startTime");
            }
        });


        rqEndLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectDateTime("endTime");
            }
        });


        // Reset restores today on both labels and picker dates and clears the region selection.
        // jjdqList is only rebuilt when confirm is pressed.
        headerBarRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nowDateStar = new Date();
                nowDateEnd = new Date();
                mTextMonthDayStart.setText(nowDate);
                mTextMonthDayEnd.setText(nowDate);
                labelsView.clearAllSelect();

            }
        });

        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared first so codes that came in with the intent are not sent back twice.
                jjdqList.clear();
                if (labelsView.getSelectLabelDatas().size() > 0){
                    List<String> list = labelsView.getSelectLabelDatas();
                    for (int i = 0; i < list.size(); i++) {
                        // Each selected label's data is turned into text and mapped to its code;
                        // text not in the table maps to an empty string.
                        String str=String.valueOf(list.get(i));
                        jjdqList.add(getDqValueString(str));
                    }
                }
                // Sends the displayed texts, which are either the intent values, today, or picks
                // that passed checkDateDx.
                rqStart1 = mTextMonthDayStart.getText().toString();
                rqEnd1 = mTextMonthDayEnd.getText().toString();
                Intent intent = new Intent();
                // "reflush" is only set here, which lets the caller tell a confirm from the back
                // key.
                intent.putExtra("reflush",true);
                intent.putStringArrayListExtra("jjdq", jjdqList);
                intent.putExtra("rqStart1", rqStart1);
                intent.putExtra("rqEnd1", rqEnd1);
                setResult(Activity.RESULT_OK,intent);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back also reports RESULT_OK, but with an intent that carries no extras.
        Intent intent = new Intent();
        setResult(Activity.RESULT_OK,intent);
        finish();
    }

    /**
     * 区域名称转区域编码
     * @param str 区域名称
     * @return 区域编码，未知时为空串
     */
    private String getDqValueString(String str){
        // Example: "华南区域" returns "04"; a name not listed returns the initial empty string.
        String dq = "";
        switch (str){
            case "华东区域":
                dq = "05";
                break;
            case "华南区域":
                dq = "04";
                break;
            case "华中区域":
                dq = "03";
                break;
            case "华北区域":
                dq = "02";
                break;
            case "西北区域":
                dq = "07";
                break;
            case "西南区域":
                dq = "06";
                break;
            case "东北区域":
                dq = "01";
                break;
        }
        return dq;
    }

    /**
     * 区域编码转标签下标
     * @param str 区域编码
     * @return 标签下标，未知时为 -1
     */
    private int getDqValueInt(String str){
        // Inverse of the label order: "04" returns 1, the position of "华南区域" in initData, and
        // getDqValueString maps that label back to "04".
        int dqIndex = -1;
        switch (str){
            case "05":
                dqIndex = 0;
                break;
            case "04":
                dqIndex = 1;
                break;
            case "03":
                dqIndex = 2;
                break;
            case "02":
                dqIndex = 3;
                break;
            case "07":
                dqIndex = 4;
                break;
            case "06":
                dqIndex = 5;
                break;
            case "01":
                dqIndex = 6;
                break;
        }
        return dqIndex;
    }


    /**
     * 获取组件
     */
    private void findViews() {
        headerBarLeftTv = (TextView) findViewById(R.id.header_bar_tv_back);
        headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
        headerBarRightTv = (TextView) findViewById(R.id.header_bar_tv_more);
        // Sets the header texts and makes the back label visible.
        headerBarLeftTv.setVisibility(View.VISIBLE);
        headerBarLeftTv.setText("返回");
        headerBarTvTitle.setText("交易预告筛选");
        headerBarRightTv.setText("重置");
        headerBarRightTv.setTextColor(getResources().getColor(R.color.text_color_0066ff));
        mTextMonthDayStart = (TextView) findViewById(R.id.business_notice_activity_rqstart_tv);
        mTextMonthDayEnd = (TextView) findViewById(R.id.business_notice_activity_rqend_tv);
        labelsView = (LabelsView) findViewById(R.id.labels);
        rqStartLayout = (LinearLayout) findViewById(R.id.business_notice_activity_rqstart);
        rqEndLayout = (LinearLayout) findViewById(R.id.business_notice_activity_rqend);
        sureBtn = (Button) findViewById(R.id.business_notice_activity_sure);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the two header fields are cleared here; the other view fields keep their
        // references.
        headerBarLeftTv = null;
        headerBarTvTitle = null;
    }

    private void onSelectDateTime(String tag) {
        // Both known tags switch to YEAR_MONTH_DAY; any other tag keeps ALL with a null starting
        // date.
        TimePickerView.Type  type = TimePickerView.Type.ALL;
        Date date = null;
        try {
            switch (tag) {
                case "startTime":
                    type = TimePickerView.Type.YEAR_MONTH_DAY;
                    date = nowDateStar;
                    break;
                case "endTime":
                    type = TimePickerView.Type.YEAR_MONTH_DAY;
                    date = nowDateEnd;
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        //创建控件
        wcDateTimeSelect = new DateTimeSelect(this, type, tag, BusinessNoticeSxActivity.this);
        wcDateTimeSelect.onDateTimeSelectShow(date);
    }

    /**
     * 方法描述: 日期选择回调<br>
     */
    @Override
    public void onTimeSelect(Date date, String tag) {
        // The formatted pick is compared with the other label's text before any state changes.
        String CurrentStr = wcDateTimeSelect.getTime(date);
        switch (tag) {
            case "startTime":
                // A start after the current end shows a toast and leaves both nowDateStar and the
                // label unchanged.
                if(!checkDateDx(CurrentStr,mTextMonthDayEnd.getText().toString())){
                    DialogUtil.showToast(this, "开始时间不能大于结束时间");
                    break;
                }
                nowDateStar = date;
                mTextMonthDayStart.setText(CurrentStr);

                break;
            case "endTime":
                // A check mirroring the start case: an end before the current start is rejected
                // with a toast and nothing is stored.
                if(!checkDateDx(mTextMonthDayStart.getText().toString(),CurrentStr)){
                    DialogUtil.showToast(this, "结束时间不能小于开始时间");
                    break;
                }
                nowDateEnd = date;
                mTextMonthDayEnd.setText(CurrentStr);
                break;
        }
    }

    /**
     * 校验时间
     * @param date1
     * @param date2
     * @return
     */
    private boolean checkDateDx(String date1,String date2){
        //校验时间
        long days = DateUtil.stringToLong(date2,"yyyy-MM-dd") - DateUtil.stringToLong(date1,"yyyy-MM-dd");
        // Equal dates give a difference of zero and count as valid, so a one-day range is allowed.
        // Only a later date1 returns false.
        if(days >= 0){
            return true;
        }else{
            return false;
        }
    }

    /**
     * 方法名称: onActivityResult
     * 方法功能:系统方法
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to the base class; this screen reads no results from other activities.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
