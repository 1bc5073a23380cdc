/*
 * Checks the keyword search: hot words show, the typed term goes to the result screen as an extra
 * and is added to the history labels, the result list shows matching notices, and the history is
 * still there on a new search screen. A second test checks that a category cell on the
 * all-categories screen opens the result screen in category mode.
 */
package com.velnevik.icolleague2.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.common.BusiUi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeSearchActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.setUp();
    }

    @Test
    public void searchKeepsTheHistoryAndListsTheMatchingNotices() throws Exception {
        HomeSearchActivity search = TestSupport.start(new Intent(app, HomeSearchActivity.class));
        GridView hot = search.findViewById(R.id.view_listview);
        // Hot search words are present as soon as the screen starts.
        assertTrue(hot.getAdapter().getCount() > 0);
        ((TextView) search.findViewById(R.id.search_et)).setText("热轧");
        shadowOf(app).clearNextStartedActivities();
        search.findViewById(R.id.header_bar_tv_search).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        // The result screen receives the term under the extra key "keword", spelled as the screen
        // reads it.
        assertEquals("热轧", next.getStringExtra("keword"));
        // The term is added to the history labels at the moment the search runs.
        assertTrue(BusiUi.texts(search.findViewById(R.id.labels)).contains("热轧"));

        SearchValueActivity result = TestSupport.start(next);
        ListView lv = BusiUi.list(result.getWindow().getDecorView(), R.id.company_jjgg_listView);
        BusiUi.waitFor(() -> BusiUi.rows(lv) > 0, 20, lv);
        assertTrue(String.join("|", BusiUi.texts(BusiUi.row(lv, 0))).contains("热轧"));

        // the history survives the screen
        HomeSearchActivity again = TestSupport.start(new Intent(app, HomeSearchActivity.class));
        // A new search screen instance still shows the term, so the history is saved somewhere
        // outside the activity.
        assertTrue(BusiUi.texts(again.findViewById(R.id.labels)).contains("热轧"));
    }

    @Test
    public void allCategoriesOpenTheSearchOfOneCategory() throws Exception {
        HomeAllFenLActivity all = TestSupport.start(new Intent(app, HomeAllFenLActivity.class));
        ListView tops = all.findViewById(R.id.home_all_fenlei_listview);
        // The stub data gives at least four top-level categories.
        assertTrue(tops.getAdapter().getCount() >= 4);
        // The category grid sits inside the data view, so it is looked up within that view.
        GridView grid = all.findViewById(R.id.home_all_fenlei_dataview).findViewById(R.id.view_listview);
        shadowOf(app).clearNextStartedActivities();
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SearchValueActivity.class.getName(), next.getComponent().getClassName());
        // The result screen is started in category mode instead of keyword mode.
        assertTrue(next.getBooleanExtra("isFenlei", false));
    }
}
