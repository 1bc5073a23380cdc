package com.velnevik.icolleague2.utils.encrypt;

import com.velnevik.icolleague2.utils.context.ICContext;

import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;

import java.nio.charset.StandardCharsets;

/**
 * SM4 (GB/T 32907) in ECB mode with PKCS#7 padding. The key is the first 16 bytes of the UTF-8 key
 * text, zero-padded when shorter; the cipher text travels as lower-case hex. The login password is
 * encrypted with the package name as key; the default key for decoding is the package name too.
 */
public class SM4Utils {

    private static byte[] keyBytes(String key) {
        byte[] raw = key.getBytes(StandardCharsets.UTF_8);
        byte[] k = new byte[16];
        System.arraycopy(raw, 0, k, 0, Math.min(raw.length, 16));
        return k;
    }

    private static byte[] process(boolean encrypt, byte[] input, String key) throws Exception {
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new SM4Engine(), new PKCS7Padding());
        cipher.init(encrypt, new KeyParameter(keyBytes(key)));
        byte[] out = new byte[cipher.getOutputSize(input.length)];
        int len = cipher.processBytes(input, 0, input.length, out, 0);
        len += cipher.doFinal(out, len);
        byte[] result = new byte[len];
        System.arraycopy(out, 0, result, 0, len);
        return result;
    }

    /** 加密，返回十六进制密文；失败时返回 null */
    public static String encodeSMS4toString(String plainText, String key) {
        if (plainText == null) {
            return null;
        }
        try {
            return Hex.toHexString(process(true, plainText.getBytes(StandardCharsets.UTF_8), key));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 用默认密钥（包名）解密十六进制密文；失败时返回 null */
    public static String decodeSMS4toString(String cipherText) {
        if (cipherText == null) {
            return null;
        }
        try {
            String key = ICContext.getInstance().getAndroidContext().getPackageName();
            return new String(process(false, Hex.decode(cipherText), key), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
