/*
 * Shows one image full screen from the path in the mFilePath extra, with a loading layout visible
 * while MyPhotoView loads it. onCreate builds the views before initData, since initData uses
 * photoView and loadingLayout. A tap anywhere on the photo closes the screen, and onDestroy
 * releases the drawing cache and any bitmap held by the hidden small image before dropping the
 * view references.
 */
package com.velnevik.icolleague2.common.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.view.MyPhotoView;

import uk.co.senab.photoview.PhotoViewAttacher;

public class BigImageActivity extends BaseActivity {

    private ImageView smallImageView;// 小图
    private MyPhotoView photoView;// 大图
    private String mFilePath;// 大图路径
    private RelativeLayout loadingLayout;
    private TextView centerTitleBarTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_image_xhb);
        setSwipeBackEnable(false);

        initView();
        initData();
    }

    public void initView() {
        centerTitleBarTv = (TextView) findViewById(R.id.header_bar_tv_title);
        centerTitleBarTv.setVisibility(View.VISIBLE);
        centerTitleBarTv.setText("预览");
        showBackButton();
        photoView = (MyPhotoView) findViewById(R.id.photo_view);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
        smallImageView = (ImageView) findViewById(R.id.base_small_iv);
        smallImageView.setVisibility(View.GONE);

        photoView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        photoView.setTopHeight(10);

        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View arg0, float arg1, float arg2) {
                try {
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    private void initData() {
        mFilePath = getIntent().getStringExtra("mFilePath");
        // With a missing or empty path nothing is loaded and the loading layout is not made
        // visible here.
        if (!TextUtils.isEmpty(mFilePath)) {
            loadingLayout.setVisibility(View.VISIBLE);
            photoView.setImageUri(mFilePath, loadingLayout);
        }
    }

    @Override
    public void onDestroy() {
        // 释放图片资源
        try {
            if (photoView != null) {
                photoView.destroyDrawingCache();
            }
            if (smallImageView != null) {
                // The cast assumes a BitmapDrawable; any other drawable type throws
                // ClassCastException, which the catch below absorbs.
                BitmapDrawable bitmapDrawable = (BitmapDrawable) smallImageView.getDrawable();
                if (bitmapDrawable != null) {
                    Bitmap bm = bitmapDrawable.getBitmap();
                    if (bm != null && !bm.isRecycled()) {
                        // The view is cleared before recycle so it never draws a recycled bitmap.
                        smallImageView.setImageResource(0);
                        bm.recycle();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        // References are dropped before super.onDestroy, so nothing later in this class can reach
        // these views.
        smallImageView = null;
        photoView = null;
        loadingLayout = null;
        super.onDestroy();
    }

}
