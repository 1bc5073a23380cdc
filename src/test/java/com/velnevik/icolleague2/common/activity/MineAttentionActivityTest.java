/*
 * Checks the follow screens against the stub Store. Followed notices open the notice detail
 * screen, and the previews tab loads its own list. A seller search result, when tapped, adds that
 * seller to the buyer's follows. Tapping an unchecked category cell changes the buyer's category
 * subscriptions. Each change is confirmed by polling the Store's follow sets instead of the UI.
 */
package com.velnevik.icolleague2.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.common.BusiUi;
import com.velnevik.icolleague2.common.adapter.AttGridViewNewAdapter;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

/** Follows: the followed notices and previews, seller follows, category and region subscription. */
@RunWith(RobolectricTestRunner.class)
public class MineAttentionActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.setUp();
    }

    @Test
    public void followedNoticesAndPreviewsAreListed() throws Exception {
        TestSupport.login("buyer01", "Buyer@123");
        MineAttentionActivity follows = TestSupport.start(new Intent(app, MineAttentionActivity.class));
        ListView notices = BusiUi.list(follows.getWindow().getDecorView(), R.id.company_jjgg_listView);
        // The followed notices load asynchronously, and the first row is opened once it is
        // present.
        BusiUi.waitFor(() -> BusiUi.rows(notices) > 0, 20, notices);
        shadowOf(app).clearNextStartedActivities();
        BusiUi.clickRow(notices, 0);
        // A followed notice opens the same detail screen as the notice list.
        assertEquals(MonopolyInfoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The previews tab fills a separate list view, which is waited on separately.
        follows.findViewById(R.id.search_tabs_jyyg).performClick();
        ListView previews = BusiUi.list(follows.getWindow().getDecorView(), R.id.company_jyyg_listView);
        BusiUi.waitFor(() -> BusiUi.rows(previews) > 0, 20, previews);
    }

    @Test
    public void sellerSearchAndFollow() throws Exception {
        TestSupport.login("buyer02", "Buyer@456");
        MineAttentionMjActivity sellers = TestSupport.start(new Intent(app, MineAttentionMjActivity.class));
        ((TextView) sellers.findViewById(R.id.search_et)).setText("示例钢铁股份");
        sellers.findViewById(R.id.header_bar_tv_search).performClick();
        ListView found = sellers.findViewById(R.id.attention_mj_search_value_listView);
        BusiUi.waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() > 0, 20, found);
        // Precondition: buyer02 must not follow S20001 yet, or the wait below would pass without
        // the click doing anything.
        assertFalse(Store.set(Store.get().sellerFollows, "H10002").contains("S20001"));
        // Tapping a search result follows that seller.
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        TestSupport.waitUntil(() -> Store.set(Store.get().sellerFollows, "H10002").contains("S20001"), 20);
        // the followed seller is listed
        ListView followed = BusiUi.list(sellers.getWindow().getDecorView(), R.id.attention_mj_listView);
        // The followed list then shows the seller's full name in its first row.
        BusiUi.waitFor(() -> BusiUi.rows(followed) > 0
                && String.join("|", BusiUi.texts(BusiUi.row(followed, 0))).contains("示例钢铁股份有限公司"), 20, followed);
    }

    @Test
    public void tappingACategorySubscribesIt() throws Exception {
        TestSupport.login("buyer01", "Buyer@123");
        MineAttentionPzNewActivity pz = TestSupport.start(new Intent(app, MineAttentionPzNewActivity.class));
        ListView tops = pz.findViewById(R.id.home_all_fenlei_listview1);
        GridView grid = pz.findViewById(R.id.view_listview_pz_new);
        // regions (first row) and categories loaded
        BusiUi.waitFor(() -> tops.getAdapter().getCount() > 1 && grid.getAdapter().getCount() > 0, 20, tops);
        // Selects the first row of the top list before the grid cells are inspected.
        tops.performItemClick(tops.getAdapter().getView(0, null, tops), 0, 0);
        AttGridViewNewAdapter cells = (AttGridViewNewAdapter) grid.getAdapter();
        // Picks the first grid cell that is not checked yet and is not the "全选" select-all cell,
        // so the tap below adds a subscription; -1 means none is left and fails the assertion.
        int pos = -1;
        for (int i = 0; i < cells.getCount() && pos < 0; i++) {
            if (!cells.getItem(i).isCheck && !"全选".equals(cells.getItem(i).name)) {
                pos = i;
            }
        }
        assertNotEquals(-1, pos);
        // Collects every value stored under keys starting with "C10001/" for buyer01, so a change
        // in any region or category is detected.
        Set<String> before = new HashSet<>();
        for (String key : Store.get().categoryFollows.keySet()) {
            if (key.startsWith("C10001/")) {
                before.addAll(Store.get().categoryFollows.get(key));
            }
        }
        grid.performItemClick(cells.getView(pos, null, grid), pos, 0);
        // Rebuilds the same union on each poll and passes once it differs from the snapshot taken
        // before the tap.
        TestSupport.waitUntil(() -> {
            Set<String> now = new HashSet<>();
            for (String key : Store.get().categoryFollows.keySet()) {
                if (key.startsWith("C10001/")) {
                    now.addAll(Store.get().categoryFollows.get(key));
                }
            }
            return !now.equals(before);
        }, 20);
    }
}
