/*
 * Binds banner entries to views under ConvenientBanner's Holder contract. createView inflates the
 * item layout and keeps its two images and caption, and UpdateUI fills them from one BannerBean.
 * The caption can cycle through parts of the summary. When the five-argument constructor gets a
 * separator and a speed, UpdateUI splits the summary into array, and AdSwitchTask then shows the
 * next part every textSpeed milliseconds. UpdateUI and the task share array and currentTextIndex,
 * and both wrap the index the same way. Screen orientation picks between the portrait and
 * landscape image.
 */
package com.velnevik.icolleague2.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.velnevik.bean.BannerBean;
import com.velnevik.icolleague2.base.R;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;

public class BannerHolderView implements Holder<BannerBean> {
    /**
     * Caption colour as a Color.parseColor string; white by default, and overridden by an entry's
     * own textColor.
     */
    private String textColor;
    /**
     * Position keyword turned into gravity in UpdateUI; any unrecognised value ends up as
     * right-bottom.
     */
    private String textPosition;
    private TextView summaryTv;
    private RoundedImageView imageView, imageViewH;

    private int layoutId = R.layout.base_banner_item;

    private String[] array = null;
    /**
     * Index of the next part of array to show; it advances after each display and is reset to 0
     * once it reaches the array length.
     */
    private int currentTextIndex = 0;
    private AdSwitchTask adSwitchTask;
    /**
     * Delay in milliseconds between caption parts; 0 turns rotation off.
     */
    private int textSpeed;
    /**
     * Caption size in sp; 0 keeps the size set in the layout.
     */
    private int textSize = 0;
    private String textSplit;


    public BannerHolderView(String color, String position) {
        if (TextUtils.isEmpty(color)) {
            textColor = "#FFFFFF";
        } else {
            textColor = color;
        }
        if (TextUtils.isEmpty(position)) {
            textPosition = "right-bottom";
        } else {
            textPosition = position;
        }
    }

    public BannerHolderView(String color, String position, int layoutId) {
        if (TextUtils.isEmpty(color)) {
            textColor = "#FFFFFF";
        } else {
            textColor = color;
        }
        if (TextUtils.isEmpty(position)) {
            textPosition = "right-bottom";
        } else {
            textPosition = position;
        }
        this.layoutId = layoutId;
    }

    public BannerHolderView(String color, String position, String size, String speed, String split) {
        if (TextUtils.isEmpty(color)) {
            textColor = "#FFFFFF";
        } else {
            textColor = color;
        }
        // A size that fails to parse leaves textSize at 0, so the layout's size applies.
        if (!TextUtils.isEmpty(size)) {
            try {
                textSize = Integer.parseInt(size);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (TextUtils.isEmpty(position)) {
            textPosition = "right-bottom";
        } else {
            textPosition = position;
        }
        textSplit = split;

        try {
            // The task exists only when both separator and speed are given and the speed parses; a
            // parse failure throws before the task is created, leaving rotation off.
            if (!TextUtils.isEmpty(split) && !TextUtils.isEmpty(speed)) {
                textSpeed = Integer.parseInt(speed);
                adSwitchTask = new AdSwitchTask(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public View createView(Context context) {
        View view = null;
        try {
            view = LayoutInflater.from(context).inflate(layoutId, null);
            imageView = (RoundedImageView) view.findViewById(R.id.rollview_iv);
            // The landscape image may be absent from the layout, so every use of imageViewH is
            // null-checked.
            imageViewH = (RoundedImageView) view.findViewById(R.id.rollview_H_iv);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (imageViewH != null)
                imageViewH.setScaleType(ImageView.ScaleType.CENTER_CROP);
            summaryTv = (TextView) view.findViewById(R.id.rollview_tv);
            if (textSize > 0) {
                summaryTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void UpdateUI(Context context, int position, BannerBean data) {
        if (data == null) {
            return;
        }
        try {
            if (textSpeed > 0) {
                // lastIndexOf must be above 0, so the separator has to appear after the first
                // character. For example, "A;B;C" with ";" splits into three parts. split treats
                // the separator as a regular expression.
                if (!TextUtils.isEmpty(data.summary) && data.summary.lastIndexOf(textSplit) > 0) {
                    array = data.summary.split(textSplit);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // With three parts the first call shows part 0, leaves the index at 1 and schedules
            // the task.
            if (adSwitchTask != null && textSpeed > 0 && array != null && array.length > 0) {
                if (currentTextIndex >= array.length) {
                    currentTextIndex = 0;
                }
                summaryTv.setText(Html.fromHtml(array[currentTextIndex]));
                currentTextIndex++;
                // Removing any pending post first keeps a single timer chain when UpdateUI runs
                // again on the same holder.
                summaryTv.removeCallbacks(adSwitchTask);
                summaryTv.postDelayed(adSwitchTask, textSpeed);
            } else {
                if (data.summary != null) {
                    summaryTv.setText(Html.fromHtml(data.summary));
                } else {
                    summaryTv.setText("");
                }
            }

            try {
                if (TextUtils.isEmpty(data.textColor)) {
                    // The entry's colour wins over the holder's; an unparsable colour is printed
                    // and the previous colour stays.
                    summaryTv.setTextColor(Color.parseColor(textColor));
                } else {
                    summaryTv.setTextColor(Color.parseColor(data.textColor));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            switch (textPosition) {
                case "left-top":
                    summaryTv.setGravity(Gravity.LEFT | Gravity.TOP);
                    break;
                case "left-mid":
                    summaryTv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    break;
                case "left-bottom":
                    summaryTv.setGravity(Gravity.LEFT | Gravity.BOTTOM);
                    break;
                case "right-top":
                    summaryTv.setGravity(Gravity.RIGHT | Gravity.TOP);
                    break;
                case "right-mid":
                    summaryTv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    break;
                case "center":
                    summaryTv.setGravity(Gravity.CENTER);
                    break;
                case "right-bottom":
                default:
                    summaryTv.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
                    break;
            }

            Configuration mConfiguration = context.getResources().getConfiguration(); //获取设置的配置信息
            int ori = mConfiguration.orientation; //获取屏幕方向
            // Landscape uses the horizontal image only when the layout has one; otherwise the
            // portrait image is used.
            if (imageViewH != null && ori == Configuration.ORIENTATION_LANDSCAPE) {
                imageViewH.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                if (TextUtils.isEmpty(data.imgHUrl)) {
                    imageViewH.setVisibility(View.GONE);
                } else {
                    if (data.imgHUrl.startsWith("http")) {
                        ImageLoader.getInstance().displayImage(data.imgHUrl, imageViewH);
                    } else {
                        // A value that does not start with "http" is treated as the name of a
                        // drawable in the app's own package and looked up by name.
                        int idNor = context.getResources().getIdentifier(context.getPackageName() + ":drawable/" + data.imgHUrl, null, null);
                        imageViewH.setImageResource(idNor);
                    }
                }
            } else {
                if (imageViewH != null)
                    imageViewH.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(data.imgUrl)) {
                    imageView.setVisibility(View.GONE);
                } else {
                    if (data.imgUrl.startsWith("http")) {
                        ImageLoader.getInstance().displayImage(data.imgUrl, imageView);
                    } else {
                        int idNor = context.getResources().getIdentifier(context.getPackageName() + ":drawable/" + data.imgUrl, null, null);
                        imageView.setImageResource(idNor);
                    }
                }
            }

        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Runnable posted on the caption view; it holds the holder weakly, so a pending post does not
     * keep the holder alive.
     */
    static class AdSwitchTask implements Runnable {
        private final WeakReference<BannerHolderView> reference;

        AdSwitchTask(BannerHolderView holderView) {
            this.reference = new WeakReference<BannerHolderView>(holderView);
        }

        @Override
        public void run() {
            BannerHolderView holderView = reference.get();
            if (holderView != null && holderView.summaryTv != null) {
                // Same wrap as in UpdateUI: with three parts the index runs 0, 1, 2 and then back
                // to 0.
                if (holderView.currentTextIndex >= holderView.array.length) {
                    holderView.currentTextIndex = 0;
                }
                holderView.summaryTv.setText(Html.fromHtml(holderView.array[holderView.currentTextIndex]));
                holderView.currentTextIndex++;
                // Reposts itself, so rotation continues until UpdateUI removes it or the holder
                // has been collected.
                holderView.summaryTv.postDelayed(holderView.adSwitchTask, holderView.textSpeed);
            }

        }
    }
}
