// Stand-in for com.lzj.gallery.library.views.BannerViewPager (lzj gallery banner library, not served by any
// registry). A pager of images from URLs (loaded with Universal-Image-Loader when the app has set it up), with
// optional page margins, dot indicator and "n/N" text, and a click listener that gets the page's index. The
// builder calls return the banner so they chain as the library's do. Pages change by swiping (no timer).
package com.lzj.gallery.library.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BannerViewPager extends RelativeLayout {

    public interface OnClickBannerListener {
        void onBannerClick(int position);
    }

    private final ViewPager viewPager;
    private final LinearLayout pointLayout;
    private final TextView pointTv;
    private final List<String> urls = new ArrayList<String>();
    private OnClickBannerListener listener;
    private boolean isGallery;
    private int pageMargin;
    private int sideMargin;
    private float cornerRadius;
    private int pointSize;
    private int pointBottom;
    private boolean showPointTv;

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pointLayout = new LinearLayout(context);
        pointLayout.setOrientation(LinearLayout.HORIZONTAL);
        pointLayout.setVisibility(GONE);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        addView(pointLayout, lp);
        pointTv = new TextView(context);
        pointTv.setTextColor(Color.WHITE);
        pointTv.setTextSize(12);
        pointTv.setVisibility(GONE);
        LayoutParams tp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tp.addRule(ALIGN_PARENT_BOTTOM);
        tp.addRule(ALIGN_PARENT_RIGHT);
        addView(pointTv, tp);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
    }

    private int dp(float v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The image URLs; isGallery shows the neighbouring pages at the sides. */
    public BannerViewPager initBanner(List<String> urlList, boolean isGallery) {
        urls.clear();
        if (urlList != null) {
            urls.addAll(urlList);
        }
        this.isGallery = isGallery;
        return this;
    }

    /** Space between pages and, in gallery mode, the width of the neighbours shown at the sides (dp). */
    public BannerViewPager addPageMargin(int pageMargin, int sideMargin) {
        this.pageMargin = pageMargin;
        this.sideMargin = sideMargin;
        return this;
    }

    public BannerViewPager addRoundCorners(int radius) {
        this.cornerRadius = dp(radius);
        return this;
    }

    /** Shows a dot per page, of this size (dp). */
    public BannerViewPager addPoint(int size) {
        this.pointSize = size;
        return this;
    }

    /** Distance of the dots from the bottom (dp). */
    public BannerViewPager addPointBottom(int bottom) {
        this.pointBottom = bottom;
        return this;
    }

    /** Shows the "n/N" page text. */
    public BannerViewPager addPointTv() {
        this.showPointTv = true;
        return this;
    }

    /** Builds the pages with the settings given. */
    public BannerViewPager finishConfig() {
        viewPager.setPageMargin(dp(pageMargin));
        if (isGallery && sideMargin > 0) {
            viewPager.setClipToPadding(false);
            viewPager.setPadding(dp(sideMargin), 0, dp(sideMargin), 0);
        }
        viewPager.setAdapter(new ImageAdapter());
        pointLayout.removeAllViews();
        if (pointSize > 0 && urls.size() > 1) {
            for (int i = 0; i < urls.size(); i++) {
                View dot = new View(getContext());
                GradientDrawable shape = new GradientDrawable();
                shape.setShape(GradientDrawable.OVAL);
                dot.setBackground(shape);
                LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(dp(pointSize), dp(pointSize));
                dotParams.leftMargin = dp(3);
                dotParams.rightMargin = dp(3);
                pointLayout.addView(dot, dotParams);
            }
            ((LayoutParams) pointLayout.getLayoutParams()).bottomMargin = dp(pointBottom);
            pointLayout.setVisibility(VISIBLE);
        } else {
            pointLayout.setVisibility(GONE);
        }
        pointTv.setVisibility(showPointTv && !urls.isEmpty() ? VISIBLE : GONE);
        showIndicator(0);
        return this;
    }

    public BannerViewPager addBannerListener(OnClickBannerListener listener) {
        this.listener = listener;
        return this;
    }

    private void showIndicator(int position) {
        for (int i = 0; i < pointLayout.getChildCount(); i++) {
            GradientDrawable shape = (GradientDrawable) pointLayout.getChildAt(i).getBackground();
            shape.setColor(i == position ? Color.WHITE : 0x80FFFFFF);
        }
        pointTv.setText(urls.isEmpty() ? "" : (position + 1) + "/" + urls.size());
    }

    private class ImageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            FrameLayout page = new FrameLayout(container.getContext());
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (cornerRadius > 0) {
                GradientDrawable bg = new GradientDrawable();
                bg.setCornerRadius(cornerRadius);
                bg.setColor(Color.LTGRAY);
                image.setBackground(bg);
                image.setClipToOutline(true);
            }
            String url = urls.get(position);
            if (ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().displayImage(url, image);
            }
            image.setContentDescription(url);
            page.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBannerClick(position);
                    }
                }
            });
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
