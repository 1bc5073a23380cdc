/*
 * Opens a seller's company page with the name, seller code and current follow state as extras,
 * then waits for the overview text and the seller's notices to load from the stub Store. Tapping
 * the follow button must flip the follow state stored for the buyer.
 */
package com.velnevik.icolleague2.common.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.common.BusiUi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class CompanyInfoActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.setUp();
    }

    @Test
    public void companyPageListsTheSellersNoticesAndFollowsIt() throws Exception {
        TestSupport.login("buyer02", "Buyer@456");
        // The follow state is read from the Store before the screen opens, so the test holds
        // whichever way the fixture starts; the final check only requires that it changed.
        boolean followed = Store.set(Store.get().sellerFollows, "H10002").contains("S20002");
        Intent intent = new Intent(app, CompanyInfoActivity.class);
        intent.putExtra("seller", "示例特钢有限公司");
        intent.putExtra("hzhydm", "S20002");
        intent.putExtra("isAttenMj", followed);
        CompanyInfoActivity company = TestSupport.start(intent);
        assertEquals("示例特钢有限公司", ((TextView) company.findViewById(R.id.company_info_seller)).getText().toString());
        TextView overview = company.findViewById(R.id.company_zygk_content);
        // The overview must equal the content field of the seller's Store record, looked up by
        // name.
        BusiUi.waitFor(() -> overview.getText().toString().equals(Store.get().sellerByName("示例特钢有限公司").get("content").getAsString()), 20, overview);
        ViewGroup notices = company.findViewById(R.id.company_jjgg_listView);
        // The seller's notice list is matched by a product word that appears in one of its
        // notices.
        BusiUi.waitFor(() -> String.join("|", BusiUi.texts(notices)).contains("冷轧卷"), 20, notices);

        company.findViewById(R.id.company_info_attention_btn).performClick();
        // Tapping the button either adds or removes S20002, depending on the starting state.
        TestSupport.waitUntil(() -> Store.set(Store.get().sellerFollows, "H10002").contains("S20002") != followed, 20);
    }
}
