/*
 * Switches audio output between loudspeaker and earpiece using the proximity sensor. register gets
 * the AudioManager and SensorManager from a Context and attaches the inner sensor listener to the
 * default proximity sensor, and unregister detaches it. Each reading is compared with the sensor's
 * maximum range. A far reading restores the loudspeaker and a near one routes audio to the
 * earpiece, in both cases only while the cached speaker setting is on, and the optional listener
 * is told which output was chosen. register must run before any sensor event, because the callback
 * uses the audioManager and mProximiny fields that it fills.
 */
package com.velnevik.icolleague2.cmp.message.actions;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;

import com.velnevik.icolleague2.cmp.message.service.util.MediaPlayerUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.context.ICContext;

public class AudioModeManger {

    private AudioManager audioManager;
    private SensorManager sensorManager;
    /**
     * Filled by register. Its maximum range is the threshold between far and near readings.
     */
    private Sensor mProximiny;
    private onSpeakerListener mOnSpeakerListener;


    /**
     * A null listener is ignored, so any listener set earlier stays in place.
     */
    public void setOnSpeakerListener(onSpeakerListener listener) {
        if (listener != null) {
            this.mOnSpeakerListener = listener;
        }
    }

    public void register(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        sensorManager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null && mDistanceSensorListener != null) {
            mProximiny = sensorManager
                    .getDefaultSensor(Sensor.TYPE_PROXIMITY);
            sensorManager.registerListener(mDistanceSensorListener,
                    mProximiny, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void unregister() {
        if (sensorManager != null && mDistanceSensorListener != null) {
            sensorManager.unregisterListener(mDistanceSensorListener);
        }
    }


    /**
     * true selects the loudspeaker in MODE_NORMAL and sets the music stream to its own current
     * volume, so the level is unchanged. false selects the earpiece with the voice-call stream at
     * its maximum, using MODE_IN_COMMUNICATION on Lollipop and later and MODE_IN_CALL before that.
     * A flags value of 0 passes no volume flags.
     */
    private void setSpeakerPhoneOn(boolean isSpeakerPhoneOn) {
        if (isSpeakerPhoneOn) {
            audioManager.setSpeakerphoneOn(true);
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setStreamVolume(
                    AudioManager.STREAM_MUSIC, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC),
                    0);
        }
        else {
            audioManager.setSpeakerphoneOn(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audioManager.setStreamVolume(
                        AudioManager.STREAM_VOICE_CALL, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
                        0);
            }
            else {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                audioManager.setStreamVolume(
                        AudioManager.STREAM_VOICE_CALL, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
                        0);
            }
        }
    }

    private SensorEventListener mDistanceSensorListener = new SensorEventListener() {

        public void onSensorChanged(SensorEvent event) {
            // A reading at or above the maximum range counts as far from the ear, and any smaller
            // value counts as near.
            float f_proximiny = event.values[0];
            if (f_proximiny >= mProximiny.getMaximumRange()) {
                if (CacheUtil.getInstance().getSpeakerPhoneOn()) {
                    // Switches back only when the media mode is not already MODE_NORMAL, so
                    // repeated far readings neither reapply settings nor notify the listener
                    // again. The near branch below has no such check and acts on every near
                    // reading.
                    if (MediaPlayerUtil.getMediaMode(ICContext.getInstance().getAndroidContext()) != AudioManager.MODE_NORMAL) {
                        MediaPlayerUtil.setMediaMode(ICContext.getInstance().getAndroidContext(), AudioManager.MODE_NORMAL);
                        setSpeakerPhoneOn(true);
                        if (mOnSpeakerListener != null) {
                            mOnSpeakerListener.onSpeakerChanged(true);
                        }
                    }
                }
            } else {//靠在耳朵上
                if (CacheUtil.getInstance().getSpeakerPhoneOn()) {
                    setSpeakerPhoneOn(false);
                    if (mOnSpeakerListener != null) {
                        mOnSpeakerListener.onSpeakerChanged(false);
                    }
                }
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };


    /**
     * isSpeaker is true after switching to the loudspeaker and false after switching to the
     * earpiece.
     */
    public interface onSpeakerListener {
        void onSpeakerChanged(boolean isSpeaker);
    }

}
