/*
 * Shows one day's list of bidding notices (竞价公告) and lets the user move between days with
 * previous/next buttons or a calendar panel. The day buttons only move the calendar with
 * scrollToCalendar. The list is reloaded in onDateSelected, which stores the date in
 * mYear/mMonth/mDay, resets pageNo to 1 and calls getMonopolyList. That request fetches one page
 * of ten items for that single date, and its callback, on the UI thread, replaces or extends the
 * shared mDataList that the adapter renders. showCalender decides whether the two arrow buttons
 * step by day or by month, and isFirstIn keeps a button-driven date change from toggling the
 * calendar panel.
 */
package com.velnevik.icolleague2.common.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.haibin.calendarview.CalendarView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnevik.icolleague2.ICApplication;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.bean.MonopolyListBean;
import com.velnevik.icolleague2.common.adapter.JjggListAdapter;
import com.velnevik.icolleague2.request.getMonopolyList;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 竞价公告
 */

public class MonopolyActivity extends BaseActivity implements CalendarView.OnDateSelectedListener, CalendarView.OnYearChangeListener, CalendarView.OnMonthChangeListener {

    private TextView headerBarLeftTv;
    private TextView headerBarTvTitle;
    private TextView headerBarRightTv;
    private LinearLayout choseDayLayout;
    private TextView oldDay;
    private TextView nextDay;
    private LinearLayout mCalendShow;
    private TextView emptyTips;
    private LinearLayout mCalendBtm;
    CalendarView mCalendarView;
    private TextView mTextMonthDay;
    private ImageView mTextMonthDayIv;
    /**
     * Selected date as calendar numbers; mMonth is 1-based (1–12), unlike java.util.Calendar's
     * 0-based MONTH, so every conversion below adds or subtracts one.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * True while the month calendar panel is visible; the arrow buttons then page by month instead
     * of stepping by day.
     */
    private boolean showCalender = false;
    /**
     * When true, the next onDateSelected clears the flag instead of toggling the calendar panel;
     * the day buttons set it before scrolling so a one-day step leaves the panel closed.
     */
    private boolean isFirstIn = true;
    private PullToRefreshListView mListview;
    private JjggListAdapter mAdapter;
    /**
     * Page to request, starting at 1; pull-down resets it, pull-up increments it before the
     * request, and a failed pull-up may roll it back.
     */
    private int pageNo = 1;
    private static final int LOGIN_INTENT_VALUE = 1;

    private String TAG = MonopolyActivity.class.getSimpleName();

    /**
     * Backing list handed to mAdapter; it is changed only in the request callback on the UI
     * thread, followed by notifyDataSetChanged.
     */
    private List<MonopolyListBean.Item> mDataList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monopoly_activity_view);
        // findViews must run first, because initListener and initData dereference the view fields
        // it assigns.
        findViews();
        initListener();
        initData();
    }

    private void initData() {
        // Starts from the calendar's current date, while the label's weekday comes from the
        // calendar's selected day.
        mYear = mCalendarView.getCurYear();
        mMonth = mCalendarView.getCurMonth();
        mDay = mCalendarView.getCurDay();
        mTextMonthDay.setText(mCalendarView.getCurYear() + "-" + mCalendarView.getCurMonth() + "-" + mCalendarView.getCurDay() + " " + WeekIntToString(mCalendarView.getSelectedCalendar().getWeek()));
        String Latitude = ICApplication.Latitude;
        String Longitude = ICApplication.Longitude;
        // The adapter is given mDataList itself, which the request callback later fills; the
        // location strings are read from application-wide fields at this moment only.
        mAdapter = new JjggListAdapter(this, mDataList, Latitude, Longitude);
        mListview.setAdapter(mAdapter);
        try {
            // Records an analytics event for opening the notice list; a JSON failure is only
            // printed.
            JSONObject personObject = new JSONObject();
            personObject.put("关键词", "公告列表");
            ZhugeSDK.getInstance().track(getApplicationContext(), "公告列表", personObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void initListener() {
        headerBarLeftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        choseDayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowCalender();
            }
        });
        oldDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the calendar open this pages back one month; otherwise it steps the stored
                // date back one day.
                if (showCalender)
                    mCalendarView.scrollToPre();
                else {
                    // Set first so a selection raised by this scroll does not open the calendar
                    // panel.
                    isFirstIn = true;
                    Calendar c = Calendar.getInstance();
                    c.set(Calendar.YEAR, mYear);
                    c.set(Calendar.MONTH, mMonth - 1);
                    // Calendar is lenient, so day 0 rolls into the previous month: mMonth 3 with
                    // mDay 1 gives month 2, day 28 or 29, and month 1, day 1 gives month 12, day
                    // 31 of the previous year.
                    c.set(Calendar.DAY_OF_MONTH, mDay - 1);
                    mYear = c.get(Calendar.YEAR);
                    // Read back from the Calendar so the normalized values, with MONTH turned back
                    // to 1-based, replace the raw arithmetic.
                    mMonth = c.get(Calendar.MONTH) + 1;
                    mDay = c.get(Calendar.DAY_OF_MONTH);
                    mCalendarView.scrollToCalendar(mYear, mMonth, mDay);

                }
            }
        });
        nextDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showCalender)
                    mCalendarView.scrollToNext();
                else {
                    isFirstIn = true;
                    Calendar c = Calendar.getInstance();
                    c.set(Calendar.YEAR, mYear);
                    c.set(Calendar.MONTH, mMonth - 1);
                    // Overflow rolls forward the same way: month 1, day 31 plus one becomes month
                    // 2, day 1, and month 12, day 31 becomes month 1 of the next year.
                    c.set(Calendar.DAY_OF_MONTH, mDay + 1);
                    mYear = c.get(Calendar.YEAR);
                    mMonth = c.get(Calendar.MONTH) + 1;
                    mDay = c.get(Calendar.DAY_OF_MONTH);
                    mCalendarView.scrollToCalendar(mYear, mMonth, mDay);

                }
            }
        });
        mCalendBtm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowCalender();
            }
        });
        mCalendarView.setOnDateSelectedListener(this);
        mCalendarView.setOnYearChangeListener(this);
        mCalendarView.setOnMonthChangeListener(this);
        mListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Pull-down reloads from the first page, which makes the callback clear mDataList
                // before adding.
                pageNo = 1;
                getMonopolyList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Pull-up asks for the next page, which is appended to mDataList; fail() undoes
                // this increment if the request errors.
                pageNo++;
                getMonopolyList();
            }
        });
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is one ahead of the mDataList index because the refreshable list counts
                // a header row at position 0.
                if (!TextUtils.isEmpty(mDataList.get(position - 1).noticeId + "")) {
                    Log.e(TAG, mDataList.get(position - 1).noticeId + "");
                    Intent i = new Intent(MonopolyActivity.this, MonopolyInfoActivity.class);
                    // The notice id and wtid are passed as strings under the keys ggid and wtid
                    // for the detail screen.
                    i.putExtra("ggid", mDataList.get(position - 1).noticeId + "");
                    i.putExtra("wtid", mDataList.get(position - 1).wtid + "");
                    startActivity(i);
                }
            }
        });
    }

    private void findViews() {
        headerBarLeftTv = (TextView) findViewById(R.id.header_bar_tv_back);
        headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
        headerBarRightTv = (TextView) findViewById(R.id.header_bar_tv_more);
        headerBarLeftTv.setVisibility(View.VISIBLE);
        headerBarRightTv.setVisibility(View.VISIBLE);
        headerBarLeftTv.setText("返回");
        headerBarTvTitle.setText("竞价公告");

        choseDayLayout = (LinearLayout) findViewById(R.id.tv_choose_day_layout);
        mCalendShow = (LinearLayout) findViewById(R.id.calendarView_view);
        mCalendBtm = (LinearLayout) findViewById(R.id.calendarView_buttom);
        mCalendarView = (CalendarView) findViewById(R.id.calendarView);
        mTextMonthDay = (TextView) findViewById(R.id.tv_choose_day);
        mTextMonthDayIv = (ImageView) findViewById(R.id.tv_choose_day_state);
        oldDay = (TextView) findViewById(R.id.tv_old_day);
        nextDay = (TextView) findViewById(R.id.tv_next_day);
        mCalendarView.setFixMode();

        mListview = (PullToRefreshListView) findViewById(R.id.monopoly_view_listview);
        // A transparent selector and zero divider height leave each row's look to the item layout.
        mListview.getRefreshableView().setSelector(new ColorDrawable(0));
        mListview.getRefreshableView().setDividerHeight(0);
        // BOTH enables pull-down and pull-up, which drive the two refresh callbacks set in
        // initListener.
        mListview.setMode(PullToRefreshBase.Mode.BOTH);
        emptyTips = (TextView) findViewById(R.id.empty_tips);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        headerBarLeftTv = null;
        headerBarTvTitle = null;
        headerBarRightTv = null;
    }

    @Override
    public void onDateSelected(com.haibin.calendarview.Calendar calendar, boolean isClick) {
        Log.e("onDateSelected", "  -- " + calendar.getYear() + "  --  " + calendar.getMonth() + "  -- " + calendar.getDay() + "  --  " + isClick);
        mYear = calendar.getYear();
        mMonth = calendar.getMonth();
        mDay = calendar.getDay();
        // The label uses unpadded numbers, such as 2-5, while getCurrentStr pads them for the
        // request.
        mTextMonthDay.setText(mYear + "-" + mMonth + "-" + mDay + " " + WeekIntToString(calendar.getWeek()));
        // Any newly selected date starts again at page 1.
        pageNo = 1;
        getMonopolyList();
        // The first selection after start, or one caused by the day buttons, only clears the flag;
        // a date picked in the open calendar also closes the panel.
        if (isFirstIn) {
            isFirstIn = false;
        } else {
            isShowCalender();
        }
    }

    /**
     * Month and year changes need no handling; the list follows only selected dates.
     */
    @Override
    public void onMonthChange(int year, int month) {

    }

    @Override
    public void onYearChange(int year) {

    }


    /**
     * Maps the calendar's weekday, 0 for Sunday through 6 for Saturday, to a short label; any
     * other value falls back to 周一, the initial value of str.
     */
    private String WeekIntToString(int value) {
        String str = "周一";
        switch (value) {
            case 0:
                str = "周日";
                break;
            case 1:
                str = "周一";
                break;
            case 2:
                str = "周二";
                break;
            case 3:
                str = "周三";
                break;
            case 4:
                str = "周四";
                break;
            case 5:
                str = "周五";
                break;
            case 6:
                str = "周六";
                break;
        }
        return str;
    }

    /**
     * Toggles showCalender and keeps the UI in step with it: button texts switch between month
     * paging and day stepping, the panel shows or hides, and the arrow points up while open.
     */
    private void isShowCalender() {
        showCalender = !showCalender;
        if (showCalender) {
            oldDay.setText("上个月");
            nextDay.setText("下个月");
            mCalendShow.setVisibility(View.VISIBLE);
            mTextMonthDayIv.setImageResource(R.drawable.btn_arrow_dark_up);
        } else {
            oldDay.setText("前一天");
            nextDay.setText("后一天");
            mCalendShow.setVisibility(View.GONE);
            mTextMonthDayIv.setImageResource(R.drawable.btn_arrow_dark_down);

        }
    }

    private void getMonopolyList() {
        // The progress dialog is dismissed in both callbacks below.
        DialogUtil.getInstance().showProgressDialog(MonopolyActivity.this);
        // Captures the page this call asked for, so fail() can tell whether pageNo has since been
        // changed by a newer refresh or date selection.
        final int requestPage = pageNo;
        // Start and end are the same padded date, so the request covers that single day, ten items
        // per page.
        NetWork.getInstance().sendRequest(new getMonopolyList(ICApplication.HTTPURL + "busi/selectBiddingNoticeList?bidDateStart=" + getCurrentStr() + "&bidDateEnd=" + getCurrentStr() + "&pageNo=" + pageNo + "&pageSize=10"), new NetWorkCallback() {
            @Override
            public void success(final String responseString, Response response, final Object... args) {
                // Results are dropped once the activity is finishing or, from API 17 where
                // isDestroyed exists, destroyed; otherwise the UI work moves to the main thread.
                if (Build.VERSION.SDK_INT >= 17 ? !(MonopolyActivity.this.isDestroyed() || MonopolyActivity.this.isFinishing()) : !MonopolyActivity.this.isFinishing())
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Ends the pull-to-refresh animation whether or not data arrived.
                            mListview.onRefreshComplete();
                            DialogUtil.getInstance().cancelProgressDialog();
                            Log.e(TAG, responseString + "");
                            MonopolyListBean listBean = new Gson().fromJson(responseString, MonopolyListBean.class);
                            // Only the code 1000 takes this path; any other code shows the server
                            // message, or 请求失败 when it is empty.
                            if (!TextUtils.isEmpty(listBean.code) && TextUtils.equals(listBean.code, "1000")) {
                                // Page 1 replaces the list; later pages append to it.
                                if (pageNo == 1) {
                                    mDataList.clear();
                                }
                                if (listBean.data != null) {
                                    mDataList.addAll(listBean.data);
                                }


                                Log.e(TAG, mDataList.size() + "条");
                                mAdapter.notifyDataSetChanged();
                                emptyTips.setVisibility(View.GONE);
                                // An empty page 1 shows the empty hint; an empty later page only
                                // shows a toast that no more data exists.
                                if (listBean.data == null || listBean.data.size() == 0) {
                                    if (pageNo == 1) {
                                        emptyTips.setVisibility(View.VISIBLE);
                                    } else {
                                        DialogUtil.showToast(MonopolyActivity.this, "暂无更多数据");
                                    }
                                }
                            } else {

                                DialogUtil.showToast(MonopolyActivity.this, TextUtils.isEmpty(listBean.message) ? "请求失败" : listBean.message);
                            }
                        }
                    });

            }

            @Override
            public void fail(final int code, final String message, final Object... args) {
                if (Build.VERSION.SDK_INT >= 17 ? !(MonopolyActivity.this.isDestroyed() || MonopolyActivity.this.isFinishing()) : !MonopolyActivity.this.isFinishing())
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mListview.onRefreshComplete();
                            DialogUtil.getInstance().cancelProgressDialog();
                            // Rolls back a failed pull-up: if pageNo is still 3 it becomes 2, so
                            // the next pull-up asks for 3 again; page 1 and pages changed by a
                            // newer request are left alone.
                            if (pageNo == requestPage && pageNo > 1) {
                                pageNo--;
                            }
                            DialogUtil.showToast(MonopolyActivity.this, code + "=" + message);
                        }
                    });

            }
        });

    }

    /**
     * Builds the yyyy-MM-dd request date by padding month and day below 10, so mMonth 3 and mDay 7
     * end in -03-07; the year is used as is.
     */
    private String getCurrentStr() {
        String newMonth;
        String newDay;
        if (mMonth < 10) {
            newMonth = "0" + mMonth;
        } else {
            newMonth = mMonth + "";
        }
        if (mDay < 10) {
            newDay = "0" + mDay;
        } else {
            newDay = mDay + "";
        }
        String str = mYear + "-" + newMonth + "-" + newDay;
        return str;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After an OK result for LOGIN_INTENT_VALUE, the list reloads from page 1.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case LOGIN_INTENT_VALUE:
                    Log.e(TAG, "登录成功返回");
                    pageNo = 1;
                    getMonopolyList();
                    break;

            }
        }
    }
}
