/*
 * Records a voice clip into a file and drives the recording hint UI while a SpeexRecorder runs on
 * its own thread. start shows a loading hint, switches to the recording view after 300 ms unless
 * CacheUtil marks the clip as too short, picks a random file under the audio path and starts the
 * recorder and a one-second Timer. Timer ticks and recorder volume callbacks post Messages to this
 * Handler, whose handleMessage updates the views: what 1 for the countdown text, 17 for volume,
 * and 256 for the automatic stop at 60 seconds, which sends the clip. stop, showRecordShortLayout
 * and stopRecordCountDown end a session from the caller's side.
 */
package com.velnevik.icolleague2.cmp.message.actions;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnevik.icolleague.portal.recorder.SpeexListener;
import com.velnevik.icolleague.portal.recorder.SpeexPlayer;
import com.velnevik.icolleague.portal.recorder.SpeexRecorder;
import com.velnevik.icolleague2.cmp.message.service.util.MediaPlayerUtil;
import com.velnevik.icolleague2.cmp.message.view.AudioRecordingAnimationView;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 语音录制和发送
 */
public class VoiceRecordManager extends Handler {
    private MessageListViewManager messageListViewManager;
    private RelativeLayout animAreaLayout, cancelAreaLayout;
    private View voiceView;
    private LinearLayout loadingLayout, tooShortLayout;
    private FrameLayout recordAudioLayout;
    private TextView cancelRecordTv;
    private AudioRecordingAnimationView volumeAnimView;
    private ImageView volumeIv;
    private SpeexRecorder recorderInstance;
    private File voiceFile;
    /**
     * Wall-clock milliseconds at the timer start and at the latest tick; their difference in whole
     * seconds gives recordSecond.
     */
    private long startRecord, overRecord;
    private int recordSecond;
    private Timer recordTimer;
    private Context context;
    private String recordFileName;

    /**
     * The two layouts come from the caller; the rest are looked up in init, which must run before
     * any other method and needs the context to be an Activity.
     */
    public VoiceRecordManager(Context context, RelativeLayout animAreaLayout,
                              RelativeLayout cancelAreaLayout) {
        this.context = context;
        this.animAreaLayout = animAreaLayout;
        this.cancelAreaLayout = cancelAreaLayout;
    }

    public void init() {
        initView((Activity) context);
    }

    private void initView(Activity activity) {
        volumeAnimView = (AudioRecordingAnimationView) activity
                .findViewById(R.id.voice_rcd_hint_anim2);
        cancelRecordTv = (TextView) activity.findViewById(R.id.cancel_rcd_tv);
        voiceView = activity.findViewById(R.id.void_rcd_hint_window);
        volumeIv = (ImageView) activity.findViewById(R.id.voice_rcd_hint_anim);
        // 录音时间太短
        tooShortLayout = (LinearLayout) activity.findViewById(R.id.voice_rcd_hint_tooshort);
        // 加载中
        loadingLayout = (LinearLayout) activity.findViewById(R.id.voice_rcd_hint_loading);
        recordAudioLayout = (FrameLayout) activity
                .findViewById(R.id.voice_rcd_hint_rcding);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: // 时间
                // arg1 carries the elapsed second, so the cue plays on the tick at 50 s, which
                // starts the last-ten-seconds window.
                if (msg.arg1 == 50) {
                    MediaPlayerUtil.playPlayFinishRecordVoice(context);
                }
                String time = msg.obj.toString();
                if (time != null && !"".equals(time)) {
                    cancelRecordTv.setText(time);
                }
                break;
            case 17:
                String obj = msg.obj.toString();
                if (obj != null && !"".equals(obj)) {
                    // obj is the Integer boxed in recordingVolume, so its string form parses back
                    // to the same number.
                    int volume = Integer.parseInt(msg.obj.toString());
                    volumeAnimView.updateAnim(volume);
                }
                break;
            case 256:
                // At the 60 s limit the countdown is cancelled and CacheUtil's countdown flag set
                // before the recorder stops, and the clip is sent with a fixed duration of "60".
                stopRecordCountDown();
                CacheUtil.getInstance().setCountDown(true);
                recordAudioLayout.setVisibility(View.GONE);
                stop();
                MediaPlayerUtil.playSendOverRecordVoice(context);
                if(NetWorkUtil.isNetworkConnected(context)){
                    String voiceFilePath = voiceFile.getPath();
                    String voiceFileName = FilePathUtil.getInstance().getFileName(voiceFilePath);
                    messageListViewManager.sendAudioMessage(voiceFileName, voiceFilePath, "60", null);
                }else{
                    // Without a connection the clip is not sent; the file is neither sent nor
                    // deleted here.
                    DialogUtil.showCustomToast(context, context.getString(R.string.base_toast_check_network), Gravity.CENTER);
                }
                voiceView.setVisibility(View.GONE);
                break;
        }
        super.handleMessage(msg);
    }

    // 录音倒计时开始
    public void startRecordCountDown() {
        // Cancelling any earlier timer first keeps at most one countdown running, and it also
        // resets the hint text.
        stopRecordCountDown();
        recordTimer = new Timer();

        startRecord = System.currentTimeMillis();
        // 录音时间
        recordTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                overRecord = System.currentTimeMillis();
                // Integer division truncates, e.g. 49 999 ms gives 49, so the countdown starts
                // only after a full 50 seconds.
                recordSecond = (int) ((overRecord - startRecord) / 1000);
                // The first tick where 60 or more seconds have passed triggers the automatic
                // stop-and-send message 256, and this task stops so no second one follows.
                if (recordSecond >= 60) {
                    cancel();
                    Message message = new Message();
                    message.what = 256;
                    sendMessage(message);
                } else if (recordSecond >= 50) {
                    Message message = new Message();
                    message.what = 1;
                    message.arg1 = recordSecond;
                    String text = context.getString(R.string.message_label_audio_time);
                    message.obj = String.format(text, 60 - recordSecond);
                    sendMessage(message);
                }
            }
        }, 0, 1000);
    }

    /**
     * Leaves the timer alone when none is running, but always resets the hint text.
     */
    public void stopRecordCountDown() {
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
        setCancelRecordText();
    }

    // 停止语音录音
    public void stopSpeexRecord() {
        // Does nothing when no recorder has been created yet.
        if (recorderInstance != null) {
            recorderInstance.setRecording(false);
            recorderInstance.stopRecord();
        }
    }

    // 停止语音播放
    public void stopPlay() {
        // Any exception from the shared player is printed and swallowed, so it never reaches the
        // caller.
        try {
            SpeexPlayer.getIntance().stopPlay();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call begins a new clip: any previous recorder is stopped and replaced, and a new random
     * name is chosen, so voiceFile always points at the latest clip.
     */
    public void start(String chatId, MessageListViewManager messageListViewManager) {
        this.messageListViewManager = messageListViewManager;
        recordAudioLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        voiceView.setVisibility(View.VISIBLE);
        tooShortLayout.setVisibility(View.GONE);
        // If CacheUtil marks the clip as too short by the time this runs, the loading view stays
        // and the recording layout is never shown.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // 录音时间未过短时显示录音中布局
                if (!CacheUtil.getInstance().isVoiceTooShort()) {
                    loadingLayout.setVisibility(View.GONE);
                    cancelRecordTv.setText(context.getResources().getString(
                            R.string.message_label_chatfooter_cancel_rcd));
                    animAreaLayout.setVisibility(View.VISIBLE);
                    cancelAreaLayout.setVisibility(View.GONE);
                    recordAudioLayout.setVisibility(View.VISIBLE);
                }
            }
        }, 300);
        recordFileName = FileUtil.getRandomFileName();
        // voiceFile and the recorder share the same path, so getVoiceFile returns the file the
        // recorder writes.
        voiceFile = new File(FilePathUtil.getInstance().getAudioPath() + recordFileName);
        if (recorderInstance != null) {
            recorderInstance.stopRecord();
            recorderInstance = null;
        }
        recorderInstance = new SpeexRecorder(FilePathUtil.getInstance().getAudioPath()
                + recordFileName);
        recorderInstance.setSpeechListener(new SpeexListener() {
            @Override
            public void recordingVolume(int volume) {
                Message message = new Message();
                message.what = 17;
                message.obj = volume;
                sendMessage(message);
            }
        });

        // The countdown starts last, so elapsed time is measured from after the recorder thread
        // has been started.
        Thread th = new Thread(recorderInstance);
        th.start();
        recorderInstance.setRecording(true);
        startRecordCountDown();
    }
    private Runnable mSleepTask = new Runnable() {
        @Override
        public void run() {
            stop();
        }
    };
    /**
     * Hides the hint window and stops the recorder; the countdown timer is separate and ends only
     * through stopRecordCountDown.
     */
    public void stop() {
        recordAudioLayout.setVisibility(View.GONE);
        voiceView.setVisibility(View.GONE);
        removeCallbacks(mSleepTask);
        stopSpeexRecord();
        volumeIv.setImageResource(R.drawable.amp1);
    }

    public void setCancelRecordText() {
        // The null check lets this run before init has found the views.
        if (cancelRecordTv != null) {
            cancelRecordTv.setText(context.getResources().getString(
                    R.string.message_label_chatfooter_cancel_rcd));
        }
    }

    /**
     * Shows the too-short hint for 500 ms, then hides the window, stops the recorder and clears
     * CacheUtil's too-short flag, so the next start's 300 ms check is not blocked by a stale flag.
     */
    public void showRecordShortLayout() {
        loadingLayout.setVisibility(View.GONE);
        tooShortLayout.setVisibility(View.VISIBLE);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                tooShortLayout.setVisibility(View.GONE);
                voiceView.setVisibility(View.GONE);
                stopSpeexRecord();
                CacheUtil.getInstance().setVoiceTooShort(false);
            }
        }, 500);
    }

    /**
     * Null until start has run at least once.
     */
    public File getVoiceFile() {
        return voiceFile;
    }

}
