/*
 * Plays short feedback sounds and switches how voice messages are routed. The notification sound
 * uses a MediaPlayer that frees itself when it finishes, while each recording tone builds its own
 * ToneGenerator on the music stream and frees it on the main thread 300 ms later. setMediaMode
 * writes the AudioManager mode and ties the speakerphone to it, and getMediaMode reads the mode
 * back. Failures while playing are printed and swallowed, so callers get no exception from them.
 */
package com.velnevik.icolleague2.cmp.message.service.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * 提示音：the new-message sound and the short tones of voice recording, and the audio mode that
 * decides whether voice messages play on the speaker (MODE_NORMAL) or the earpiece
 * (MODE_IN_COMMUNICATION).
 */
public class MediaPlayerUtil {

    /**
     * 新消息提示音：the system's default notification sound.
     */
    public static void playNotifyVoice(Context context) {
        try {
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // With no default notification sound set, nothing is played.
            if (uri == null) {
                return;
            }
            MediaPlayer mediaPlayer = MediaPlayer.create(context, uri);
            // create gives null when the sound can't be prepared.
            if (mediaPlayer == null) {
                return;
            }
            // No reference to the player is kept, so releasing it on completion is what frees it.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 开始录音提示音 */
    public static void playStartRecordVoice(Context context) {
        playTone(ToneGenerator.TONE_PROP_BEEP);
    }

    /** 录音发送提示音 */
    public static void playSendOverRecordVoice(Context context) {
        playTone(ToneGenerator.TONE_PROP_ACK);
    }

    /** 语音播放结束提示音 */
    public static void playPlayFinishRecordVoice(Context context) {
        playTone(ToneGenerator.TONE_PROP_BEEP2);
    }

    private static void playTone(int tone) {
        try {
            // Volume 80 on ToneGenerator's 0–100 scale.
            final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
            toneGenerator.startTone(tone, 150);
            // Release waits 300 ms, twice the 150 ms tone, so the tone ends first; posting to the
            // main looper lets this run from threads that have no looper.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    toneGenerator.release();
                }
            }, 300);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setMediaMode(Context context, int mode) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setMode(mode);
            // The speaker is on only for MODE_NORMAL; e.g. MODE_IN_COMMUNICATION turns it off, so
            // sound goes to the earpiece.
            audioManager.setSpeakerphoneOn(mode == AudioManager.MODE_NORMAL);
        }
    }

    public static int getMediaMode(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Without an AudioManager, report the speaker mode.
        if (audioManager == null) {
            return AudioManager.MODE_NORMAL;
        }
        return audioManager.getMode();
    }
}
