package com.velnevik.icolleague2.cmp.mine.controller.impl;

import static org.junit.Assert.assertEquals;

import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.utils.CacheUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ICMineControllerTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    /** LoginActivity asks the mine controller for the user's record (syn/userinfo) once signed in; the phone comes only from it. */
    @Test
    public void loginFetchesTheUsersInfo() throws Exception {
        TestSupport.login("buyer02", "Buyer@456");
        TestSupport.waitUntil(() -> "13800000002".equals(CacheUtil.getInstance().getCellPhone()), 30);
        assertEquals("李四", CacheUtil.getInstance().getChineseName());
    }
}
