/*
 * Round-trips a mixed ASCII and Chinese password through SM4Utils and checks that the stubserver
 * decoder agrees and that the padding gives the expected length. It also checks that another key
 * or malformed hex does not give the password back.
 */
package com.velnevik.icolleague2.utils.encrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.velnevik.icolleague2.utils.context.ICContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.Md5;

/** The login password travels SM4-encrypted with the package name as key, as hex whole blocks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SM4UtilsTest {

    @Before
    public void setUp() {
        // as ICApplication.initICContext does at start
        ICContext.getInstance().setAndroidContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void passwordRoundTripWithThePackageKey() {
        String key = RuntimeEnvironment.getApplication().getPackageName();
        String cipher = SM4Utils.encodeSMS4toString("Buyer@123密码", key);
        // Each 16-byte cipher block becomes 32 lowercase hex characters.
        assertTrue(cipher, cipher.matches("([0-9a-f]{32})+"));
        assertEquals("Buyer@123密码", SM4Utils.decodeSMS4toString(cipher));
        assertEquals("Buyer@123密码", Md5.sm4Decode(cipher));
        // a full block of plain text gets a whole block of padding
        assertEquals(64, SM4Utils.encodeSMS4toString("0123456789abcdef", key).length());
    }

    @Test
    public void otherKeyOrBrokenTextDoesNotDecode() {
        String cipher = SM4Utils.encodeSMS4toString("Buyer@123", "another.package");
        assertNotEquals("Buyer@123", SM4Utils.decodeSMS4toString(cipher));
        // Three hex characters are not a whole block, and decoding gives null instead of throwing.
        assertNull(SM4Utils.decodeSMS4toString("abc"));
    }
}
