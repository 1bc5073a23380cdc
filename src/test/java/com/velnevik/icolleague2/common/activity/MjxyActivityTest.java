/*
 * Opens the seller-agreement screen for one session and checks that its terms load from the
 * server. It also checks that tapping the banner's single picture opens the full-size viewer with
 * that picture's address. The banner page is built by hand from the pager's adapter, so the click
 * can be made without scrolling.
 */
package com.velnevik.icolleague2.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.common.BusiUi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MjxyActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.setUp();
    }

    @Test
    public void sellerAgreementShowsItsTermsAndOpensThePictureBig() throws Exception {
        TestSupport.login("buyer01", "Buyer@123");
        Intent intent = new Intent(app, MjxyActivity.class);
        intent.putExtra("wtid", "200001");
        intent.putExtra("bzj", "10000");
        intent.putExtra("showBtn", false);
        MjxyActivity agreement = TestSupport.start(intent);
        BusiUi.waitFor(() -> String.join("|", BusiUi.texts(agreement.getWindow().getDecorView())).contains("三个工作日内付清货款"),
                20, agreement.getWindow().getDecorView());
        ViewGroup banner = agreement.findViewById(R.id.viewPager_banner);
        // The banner view holds a ViewPager as its first child; the test waits until its adapter
        // reports exactly one page.
        ViewPager pages = (ViewPager) banner.getChildAt(0);
        TestSupport.waitUntil(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 1, 10);
        FrameLayout holder = new FrameLayout(agreement);
        // Instantiating page 0 into a throwaway FrameLayout yields a view whose click listener can
        // be fired directly.
        ViewGroup page = (ViewGroup) pages.getAdapter().instantiateItem(holder, 0);
        shadowOf(app).clearNextStartedActivities();
        page.performClick();
        // The click starts the viewer immediately, so the intent is read without waiting.
        Intent big = shadowOf(app).getNextStartedActivity();
        assertEquals(BigImageActivity.class.getName(), big.getComponent().getClassName());
        assertEquals("https://portal.example/xhb/app/wx-share.png", big.getStringExtra("mFilePath"));
        // The recorded intent is then started for real, to check that the viewer lays out its
        // photo view.
        BigImageActivity image = TestSupport.start(big);
        assertTrue(image.findViewById(R.id.photo_view) != null);
    }
}
