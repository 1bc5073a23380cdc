/*
 * Shrinks images before upload and makes video thumbnails. decodeScaled reads only the image size,
 * picks a power-of-two sample size and then decodes the pixels. getSmallBitmap encodes that bitmap
 * as JPEG bytes. getSmallBitmapPath2 writes those bytes into the image temp directory and falls
 * back to the source path when a step fails. parseVideoPictureBase64 grabs a video frame and
 * returns it as a base64 JPEG.
 */
package com.velnevik.icolleague2.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;

import net.iharder.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Image compression before upload: downscale so that the long side is at most 1280 px, then
 * JPEG at quality 80.
 */
public class BitmapUtil {

    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    private static Bitmap decodeScaled(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight; no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        int inSampleSize = 1;
        // Example: a 4000x3000 image goes 1 to 2 (2000) to 4 (1000), so it is decoded at 1000x750.
        while (longSide / inSampleSize > MAX_SIDE) {
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /** 压缩后的 JPEG 字节；图片无法解码时为 null */
    public static byte[] getSmallBitmap(String path) {
        Bitmap bitmap = decodeScaled(path);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, baos);
        // Recycling right after compress frees the pixel memory at once; the bitmap is not used
        // again.
        bitmap.recycle();
        return baos.toByteArray();
    }

    /**
     * 压缩图片并存到图片临时目录（同名），返回新路径；无法压缩时返回原路径。
     */
    public static String getSmallBitmapPath2(String path) {
        byte[] bytes = getSmallBitmap(path);
        if (bytes == null) {
            return path;
        }
        // The copy keeps the source file name but lives in the temp directory; the caller gets
        // this new path.
        String target = FilePathUtil.getInstance().getImageTempPath() + new File(path).getName();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(target);
            fos.write(bytes);
            // Returning here still runs the finally block, which closes the stream.
            return target;
        } catch (Exception e) {
            e.printStackTrace();
            return path;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /** 按比例压缩图片，返回压缩后的文件路径（无法压缩时返回原路径） */
    public static String getCompressImageByScaleSize(String path) {
        return getSmallBitmapPath2(path);
    }

    /** 视频第一帧缩成 size×size 以内的 JPEG，返回 base64；取不到时为 "" */
    public static String parseVideoPictureBase64(String path, int size) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            Bitmap frame = retriever.getFrameAtTime();
            if (frame == null) {
                return "";
            }
            // The scale is capped at 1 so small frames are never enlarged. For example, 1920x1080
            // with size 200 gives about 0.104, so the thumbnail is 200x112; Math.max(1, ...) keeps
            // a side from rounding down to 0.
            float scale = Math.min(1f, (float) size / Math.max(frame.getWidth(), frame.getHeight()));
            Bitmap thumb = ThumbnailUtils.extractThumbnail(frame,
                    Math.max(1, (int) (frame.getWidth() * scale)), Math.max(1, (int) (frame.getHeight() * scale)));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            thumb.compress(Bitmap.CompressFormat.JPEG, QUALITY, baos);
            return Base64.encodeBytes(baos.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            try {
                // Released on every path, including the early return of "" and the exception case.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
