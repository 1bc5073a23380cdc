package com.velnevik.icolleague2.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * The main screen's advert image: a gif-capable image view that loads its picture from an address.
 */
public class GifImageView extends pl.droidsonroids.gif.GifImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads the image at url into this view. The container is shown once the image is in and
     * hidden when the load fails or there is no address.
     */
    public void setUrl(String url, final View container) {
        if (TextUtils.isEmpty(url)) {
            if (container != null) {
                container.setVisibility(View.GONE);
            }
            return;
        }
        ImageLoader.getInstance().displayImage(url, this, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (container != null) {
                    container.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (container != null) {
                    container.setVisibility(View.GONE);
                }
            }
        });
    }
}
