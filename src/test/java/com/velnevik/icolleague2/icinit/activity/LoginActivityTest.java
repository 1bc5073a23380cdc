package com.velnevik.icolleague2.icinit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.initdata.ServerConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    @Test
    public void loginWithSeededUserStoresTheSession() throws Exception {
        Activity login = TestSupport.login("buyer01", "Buyer@123");
        assertTrue(CacheUtil.getInstance().isLogin());
        assertTrue(ServerConfig.getInstance().ICLOGIN);
        assertEquals("buyer01", CacheUtil.getInstance().getUserName());
        assertTrue(login.isFinishing());
    }
}
