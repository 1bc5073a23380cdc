/*
 * Switches voice playback between loudspeaker and earpiece audio modes and shows a short banner in
 * a window overlay naming the current mode. init casts the context to an Activity, seeds
 * isLoudspeaker from the mode MediaPlayerUtil reports, builds the overlay, registers a local
 * broadcast receiver and then wires the toggle click. The class is its own Handler: delayed
 * runnables posted on it hide the banner and the speaker control. destoryVoiceModeManager
 * unregisters the receiver, removes the overlay and nulls every field, so the instance cannot be
 * used again afterwards.
 */
package com.velnevik.icolleague2.cmp.message.actions;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.message.service.util.MediaPlayerUtil;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.Constants;

/**
 * 自定义Toast——VoiceMode
 *
 */
public class VoiceModeManager extends Handler {
    private LinearLayout speakLayout;
    private ImageView speakIcon;
    private TextView speakTv;
    private SpeakerReceiver speakerReceiver;
    private UpdateSpeakerRunnable speakerRunnable;
    private UpdateToastRunnable toastRunnable;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Starts true and is overwritten by init; MODE_NORMAL means loudspeaker, and any other mode
     * means earpiece.
     */
    private boolean isLoudspeaker = true;
    private FrameLayout toastLayout;
    private TextView toastTv;
    private Context context;

    /**
     * Stores the context only; nothing is built until init, which requires the context to be an
     * Activity because it casts it.
     */
    public VoiceModeManager(Context context) {
        this.context = context;
    }

    /**
     * Order matters: the views are found and the mode is seeded before initData creates the
     * runnables and overlay that the click listener and receiver touch, so listeners are attached
     * last.
     */
    public void init() {
        initView((Activity) context);
        int mode = MediaPlayerUtil.getMediaMode(context);
        if (mode == AudioManager.MODE_NORMAL) {
            isLoudspeaker = true;
        } else {
            isLoudspeaker = false;
        }
        initData();
        initListeners();
    }

    private void initView(Activity activity) {
        speakLayout = (LinearLayout) activity.findViewById(R.id.speaker_phone_layout);
        speakIcon = (ImageView) activity.findViewById(R.id.speaker_phone_iv);
        speakTv = (TextView) activity.findViewById(R.id.speaker_phone_tv);
    }

    private void initData() {
        speakerRunnable = new UpdateSpeakerRunnable();
        toastRunnable = new UpdateToastRunnable();
        initWindow();
        registerSpeakerReceiver();
    }

    private void initListeners() {
        // Each click flips the mode: from loudspeaker to MODE_IN_COMMUNICATION with the ear-mode
        // label, otherwise to MODE_NORMAL with the hands-free label; both paths show the banner.
        speakLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoudspeaker) {
                    isLoudspeaker = false;
                    MediaPlayerUtil.setMediaMode(context, AudioManager.MODE_IN_COMMUNICATION);
                    speakTv.setText(R.string.message_label_chatfooter_ear_mode);
                    speakIcon.setImageResource(R.drawable.aio_speaker_phone_nor);
                    toastLayout.setVisibility(View.VISIBLE);
                    toastTv.setText(context.getString(R.string.message_label_str_ptt_ear_mode));
                } else {
                    isLoudspeaker = true;
                    MediaPlayerUtil.setMediaMode(context, AudioManager.MODE_NORMAL);
                    speakTv.setText(R.string.message_label_chatfooter_hands_free);
                    speakIcon.setImageResource(R.drawable.aio_speaker_phone_over);
                    toastLayout.setVisibility(View.VISIBLE);
                    toastTv.setText(context.getString(R.string.message_label_str_ptt_speaker_phone_mode));
                }
                // 延时隐藏Toast
                removeCallbacks(toastRunnable);
                // Removing the pending hide first restarts the countdown, e.g. clicks at 0 s and 3
                // s hide the banner at 7 s rather than 4 s.
                postDelayed(toastRunnable, 4000);
            }
        });
    }

    /**
     * 初始化窗口
     */
    public void initWindow() {
        // 获取WindowManager对象
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // 设置LayoutParams(全局变量）相关参数
        layoutParams = new LayoutParams();
        layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE //不能抢占聚焦
                | LayoutParams.FLAG_NOT_TOUCHABLE //不能抢占触摸
                | LayoutParams.FLAG_NOT_TOUCH_MODAL; //不能抢占拦截触摸的事件

        layoutParams.gravity = Gravity.TOP | Gravity.CENTER;
        layoutParams.format = PixelFormat.RGBA_8888; // 设置图片格式，效果为背景透明
        layoutParams.x = 50;
        layoutParams.y = 120;
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null parent because it is attached straight to the window manager, not
        // to a view hierarchy.
        toastLayout = (FrameLayout) inflater.inflate(R.layout.base_custom_toast, null);
        toastTv = (TextView) toastLayout.findViewById(R.id.toast_msg);

        // Added once and then hidden; later code only toggles its visibility, so destoryWindowView
        // holds the single removeView.
        windowManager.addView(toastLayout, layoutParams);
        toastLayout.setVisibility(View.GONE);
    }

    /**
     * Reflects the last mode set by init, a click or a start-play broadcast.
     */
    public boolean isLoudspeaker() {
        return isLoudspeaker;
    }

    /**
     * 语音播放扬声器的广播
     */
    public void registerSpeakerReceiver() {
        // Registered through LocalBroadcastManager, so only broadcasts sent through the same local
        // manager in this process reach it.
        speakerReceiver = new SpeakerReceiver();
        IntentFilter speakerFilter = new IntentFilter();
        speakerFilter.addAction(Constants.getStartPlayVoiceReceiverAction(context));
        LocalBroadcastManager.getInstance(context).registerReceiver(speakerReceiver, speakerFilter);
    }

    /**
     * Same mode mapping as SpeakerReceiver, but the speaker control always hides after a fixed
     * 2000 ms.
     */
    private void setMode() {
        String message = context.getString(R.string.message_label_str_ptt_speaker_phone_mode);
        int mediaMode = MediaPlayerUtil.getMediaMode(context);
        switch (mediaMode) {
            case AudioManager.MODE_NORMAL:
                isLoudspeaker = true;
                message = context.getString(R.string.message_label_str_ptt_speaker_phone_mode);
                speakIcon.setImageResource(R.drawable.aio_speaker_phone_over);
                break;
            case AudioManager.MODE_IN_CALL:
            case AudioManager.MODE_IN_COMMUNICATION:
                isLoudspeaker = false;
                message = context.getString(R.string.message_label_str_ptt_ear_mode);
                speakIcon.setImageResource(R.drawable.aio_speaker_phone_nor);
                break;
        }

        toastLayout.setVisibility(View.VISIBLE);
        toastTv.setText(message);
        // Both pending hides are cancelled before reposting, so timers from an earlier event
        // cannot hide the views early.
        removeCallbacks(speakerRunnable);
        removeCallbacks(toastRunnable);
        postDelayed(toastRunnable, 4000);
        postDelayed(speakerRunnable, 2000);
    }

    private void unregisterSpeakerReceiver() {
        // The null checks make a second destroy call a no-op instead of a crash, since the first
        // call nulls both fields.
        if (speakerReceiver != null && context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(speakerReceiver);
        }
    }

    private void destoryWindowView() {
        try {
            // Removal is skipped when the view has no parent, and any exception from removeView is
            // swallowed so the field clearing below still runs.
            if (windowManager != null && toastLayout != null && toastLayout.getParent() != null) {
                windowManager.removeView(toastLayout);
            }
        } catch (Exception e) {

        }

        // A hide callback already posted can still run after this, which is why both runnables
        // null-check the view they hide.
        speakerRunnable = null;
        toastRunnable = null;
        speakLayout = null;
        speakIcon = null;
        speakTv = null;
        speakerReceiver = null;
        windowManager = null;
        layoutParams = null;
        toastLayout = null;
        toastTv = null;
        context = null;
    }

    public void destoryVoiceModeManager() {
        unregisterSpeakerReceiver();
        destoryWindowView();
    }

    /**
     * 开始播放语音时显示当前播放模式的广播
     */
    class SpeakerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // TextUtils.equals lets a null action simply fail the test.
                if (TextUtils.equals(action, Constants.getStartPlayVoiceReceiverAction(context))) {
                    // This default covers modes outside the switch: e.g. MODE_RINGTONE shows the
                    // loudspeaker text and leaves isLoudspeaker and the icon unchanged.
                    String message = context.getString(R.string.message_label_str_ptt_speaker_phone_mode);
                    int mediaMode = MediaPlayerUtil.getMediaMode(context);
                    switch (mediaMode) {
                        case AudioManager.MODE_NORMAL:
                            isLoudspeaker = true;
                            message = context.getString(R.string.message_label_str_ptt_speaker_phone_mode);
                            speakIcon.setImageResource(R.drawable.aio_speaker_phone_over);
                            break;
                        case AudioManager.MODE_IN_CALL:
                        case AudioManager.MODE_IN_COMMUNICATION:
                            isLoudspeaker = false;
                            message = context.getString(R.string.message_label_str_ptt_ear_mode);
                            speakIcon.setImageResource(R.drawable.aio_speaker_phone_nor);
                            break;
                    }

                    toastLayout.setVisibility(View.VISIBLE);
                    toastTv.setText(message);
                    // The "time" extra, in seconds, sets how long the speaker control stays
                    // visible; without it the default 5 gives 5000 ms, while the banner always
                    // hides at 4000 ms.
                    int time = intent.getIntExtra("time", 5);
                    removeCallbacks(speakerRunnable);
                    removeCallbacks(toastRunnable);
                    postDelayed(toastRunnable, 4000);
                    postDelayed(speakerRunnable, time * 1000);
                }
            }
        }
    }

    /**
     * 自动隐藏“扬声器”操作布局
     */
    class UpdateSpeakerRunnable implements Runnable {

        @Override
        public void run() {
            if (speakLayout != null) {
                speakLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 自动隐藏Toast
     */
    class UpdateToastRunnable implements Runnable {

        @Override
        public void run() {
            if (toastLayout != null) {
                toastLayout.setVisibility(View.GONE);
            }
        }

    }

}
