/*
 * Checks that JQEncrypt's string decoder and its stream decoder both restore encoded text, that
 * GzipUtil writes a real gzip stream and reverses it, and that text not in the coded form decodes
 * to null rather than failing.
 */
package com.velnevik.icolleague2.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The codec of the cached values and encrypted init files: gzip, base64, pair swap, byte map — and back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JQEncryptTest {

    /**
     * Mixes ASCII markup with Chinese characters, so the round trips also prove that multi-byte
     * UTF-8 survives the coding.
     */
    private static final String TEXT = "<init version=\"2.3.1\"><name>鑫海报 iColleague</name></init>";

    @Test
    public void textAndStreamsComeBackUnchanged() throws Exception {
        String coded = JQEncrypt.encrypt(TEXT);
        // The plain tag name must not show through the coded text.
        assertFalse(coded.contains("init"));
        assertEquals(TEXT, JQEncrypt.decrypt(coded));
        // The stream path reads the same coded text as UTF-8 bytes and must give back, byte for
        // byte, what the string path gives.
        byte[] back = FileUtil.getStringFromInputStream(JQEncrypt.deccriptInputStream(
                new ByteArrayInputStream(coded.getBytes(StandardCharsets.UTF_8)))).getBytes(StandardCharsets.UTF_8);
        assertArrayEquals(TEXT.getBytes(StandardCharsets.UTF_8), back);
        // Empty input yields empty output, not an exception.
        assertEquals("", JQEncrypt.encrypt(""));
    }

    @Test
    public void gzipRoundTripAndBrokenInput() throws Exception {
        byte[] data = TEXT.getBytes(StandardCharsets.UTF_8);
        byte[] packed = GzipUtil.compress(data);
        // 0x1f and 0x8b are the two magic bytes every gzip stream starts with.
        assertEquals(0x1f, packed[0] & 0xff);
        assertEquals(0x8b, packed[1] & 0xff);
        assertArrayEquals(data, GzipUtil.uncompress(packed));
        assertNull(JQEncrypt.deccriptInputStream(new ByteArrayInputStream("not coded".getBytes(StandardCharsets.UTF_8))));
    }
}
