// Stand-in for the real backend (not available): the digests and the SM4 password decoding the
// stand-in servers need (SM4/ECB/PKCS7, key = first 16 bytes of the UTF-8 package name, hex text).
package stubserver;

import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class Md5 {

    public static final String PACKAGE = "com.velnevik.icolleague2";

    private Md5() {
    }

    public static String hex(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return Hex.toHexString(md.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String hex(byte[] bytes) {
        try {
            return Hex.toHexString(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Decodes an SM4 hex cipher text with the package name as key; null when it is not one. */
    public static String sm4Decode(String hexText) {
        try {
            byte[] raw = PACKAGE.getBytes(StandardCharsets.UTF_8);
            byte[] key = new byte[16];
            System.arraycopy(raw, 0, key, 0, Math.min(raw.length, 16));
            byte[] in = Hex.decode(hexText);
            PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new SM4Engine(), new PKCS7Padding());
            cipher.init(false, new KeyParameter(key));
            byte[] out = new byte[cipher.getOutputSize(in.length)];
            int len = cipher.processBytes(in, 0, in.length, out, 0);
            len += cipher.doFinal(out, len);
            return new String(out, 0, len, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
