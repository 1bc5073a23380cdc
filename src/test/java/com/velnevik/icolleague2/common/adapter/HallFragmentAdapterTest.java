/*
 * Builds one hall row from a single-lot JSON answer, with the hall's static server time fixed at
 * 10:00:00. It then checks the row's countdown and state as Robolectric's main looper is advanced.
 * The adapter reports to a listener that counts home refreshes and captures the start and end
 * texts handed to the bid screen. A running lot counts down to its end and then shows as ended. A
 * waiting lot opens bidding at its start, and a lot whose start has already passed shows a
 * shortage state.
 */
package com.velnevik.icolleague2.common.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.bean.HallJjListBean;
import com.velnevik.icolleague2.fragment.XhbHallFragment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The hall's countdowns: to the start of a waiting lot and to the end of a running one, on the server clock. */
@RunWith(RobolectricTestRunner.class)
public class HallFragmentAdapterTest {

    /**
     * Number of onHomeReflush calls the adapter has made across all rows built in a test.
     */
    private int refreshes;
    /**
     * Start and end texts that onCjPrice receives when the bid button is clicked.
     */
    private String bidStart;
    private String bidEnd;

    private View lotView(String jjzt, String kssj, String jssj) throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // the server clock the hall keeps (getSysdate.do "yyyy/MM/dd HH:mm:ss")
        XhbHallFragment.webGetDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINA).parse("2030/01/02 10:00:00").getTime();
        // One session holding one lot; the lot's jjzt, kssj and jssj come from the arguments, and
        // its date jjrStr matches the clock set above.
        String json = "{\"code\":\"1000\",\"data\":[{\"id\":\"209999\",\"ggmc\":\"专场 场次209999 示例钢铁股份有限公司\","
                + "\"jjrStr\":\"2030-01-02\",\"flag1\":\"1\",\"pplist\":[{\"ppid\":\"309999\",\"fullPpid\":\"309999\",\"pm\":\"热轧卷板\","
                + "\"zzl\":\"10\",\"jjdw\":\"吨\",\"qpj\":\"3800\",\"dqj\":\"\",\"myprice\":\"\",\"wtprice\":\"\",\"bjjt\":\"落后\","
                + "\"jjzt\":\"" + jjzt + "\",\"bpfs\":\"1\",\"kssj\":\"" + kssj + "\",\"jssj\":\"" + jssj + "\",\"bjtd\":\"10\",\"flag2\":\"1\"}]}]}";
        HallJjListBean bean = new Gson().fromJson(json, HallJjListBean.class);
        HallFragmentAdapter adapter = new HallFragmentAdapter(activity);
        adapter.setAdapterOperate(new HallFragmentAdapter.HallAdapterOperate() {
            @Override
            public void onHomeReflush() {
                refreshes++;
            }

            @Override
            public void onQuitWt(String wtid, String ggid) {
            }

            @Override
            public void onQuitWeituo(String price, String ppid) {
            }

            @Override
            public void onCjPrice(String flag, HallJjListBean.Pplist pplist, String stateStr, String ks, String js) {
                bidStart = ks;
                bidEnd = js;
            }
        });
        // The parsed data is given to the adapter with mode "1" before the row view is requested.
        adapter.setJjms("1", bean.data);
        return adapter.getView(0, null, new FrameLayout(activity));
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Moves the main looper's clock forward, running the countdown ticks scheduled up to that
     * time.
     */
    private static void advance(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void runningLotCountsDownToItsEndAndThenShowsEnded() throws Exception {
        View row = lotView("3", "09:00:00", "10:01:30");
        advance(0);
        // The lot ends at 10:01:30, 90 seconds after the 10:00:00 clock, which is shown as 01分30秒.
        assertEquals("01分30秒", text(row, R.id.hallinfo_list_item_date));
        // the bid screen gets the day and times re-formatted from "yyyy-MM-dd" + "HH:mm:ss"
        row.findViewById(R.id.hallinfo_list_item_cj).performClick();
        assertEquals("开始时间：01月02日 09:00", bidStart);
        assertEquals("结束时间：01月02日 10:01", bidEnd);
        // After 30 more seconds, 60 remain.
        advance(30);
        assertEquals("01分00秒", text(row, R.id.hallinfo_list_item_date));
        // Another 61 seconds reaches 10:01:31, past the end. The row switches to ended, shows its
        // end time, hides the bid button and asks for one home refresh.
        advance(61);
        assertEquals("已结束", text(row, R.id.hallinfo_list_item_jjstate));
        assertEquals("10:01:30结束", text(row, R.id.hallinfo_list_item_date));
        assertEquals(View.GONE, row.findViewById(R.id.hallinfo_list_item_cj).getVisibility());
        assertEquals(1, refreshes);
    }

    @Test
    public void waitingLotOpensBiddingWhenItsStartIsReached() throws Exception {
        View row = lotView("2", "10:01:00", "12:00:00");
        assertEquals("待竞价", text(row, R.id.hallinfo_list_item_jjstate));
        assertEquals(View.GONE, row.findViewById(R.id.hallinfo_list_item_cj).getVisibility());
        // 62 seconds takes the clock to 10:01:02, past the 10:01:00 start, so the bid button
        // appears and the date shows the end time.
        advance(62);
        assertEquals(View.VISIBLE, row.findViewById(R.id.hallinfo_list_item_cj).getVisibility());
        assertEquals("12:00:00结束", text(row, R.id.hallinfo_list_item_date));
        assertTrue(refreshes >= 1);

        // A waiting lot whose 09:59:00 start is already before the clock shows the shortage text
        // as soon as its row is built.
        View late = lotView("2", "09:59:00", "12:00:00");
        assertEquals("响应人数不足", text(late, R.id.hallinfo_list_item_jjstate));
    }
}
