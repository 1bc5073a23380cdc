/*
 * Turns an image file into base64 JPEG text, either at full size or after a power-of-two
 * downsample. Both paths lower the JPEG quality in steps of 10 until the output fits the size
 * limit.
 */
package com.velnevik.icolleague2.browserplugin.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

import net.iharder.Base64;

/**
 * 图片压缩工具，返回压缩后图片的base64字符串，图片无法解码时返回""
 */
public class ImageUtil {

    /* 按质量压缩的目标大小（KB） */
    private static final int MAX_SIZE_KB = 100;
    /* 按像素压缩时长边的最大像素 */
    private static final int MAX_PIXEL = 800;

    /**
     * 按质量压缩：逐步降低jpeg质量，直到不超过100KB
     */
    public static String compressImage(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Integer division lets anything under 101 KB pass: 103,000 bytes gives 100 and the loop
        // stops. Quality never drops below 10, so after nine reductions the result is returned
        // even if it is still larger.
        while (baos.toByteArray().length / 1024 > MAX_SIZE_KB && quality > 10) {
            baos.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        // The bitmap is recycled only after the last compress, because the loop encodes the same
        // bitmap again on each pass.
        bitmap.recycle();
        return Base64.encodeBytes(baos.toByteArray());
    }

    /**
     * 按像素压缩：按比例缩小到长边不超过800像素，再按质量压缩
     */
    public static String compressImageByPixel(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode only reads the width and height into options and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        int inSampleSize = 1;
        // Doubles the sample size until the long side fits. A 3000-pixel side gives 3000, then
        // 1500, then 750 at size 4, where the loop stops.
        while (longSide / inSampleSize > MAX_PIXEL) {
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        while (baos.toByteArray().length / 1024 > MAX_SIZE_KB && quality > 10) {
            baos.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        bitmap.recycle();
        return Base64.encodeBytes(baos.toByteArray());
    }
}
