/*
 * Records voice into a file under the app's audio directory and plays or stops playback through
 * the shared SpeexPlayer, from a lazily created singleton. start ends any recorder still held,
 * builds a new one, runs it on its own thread and then turns its recording flag on; stop turns the
 * flag off before stopping. Both playback methods install a listener that does nothing before they
 * delegate, and they print exceptions rather than throw them.
 */
package com.velnevik.icolleague.portal;

import com.velnevik.icolleague.portal.recorder.SpeexListener;
import com.velnevik.icolleague.portal.recorder.SpeexPlayer;
import com.velnevik.icolleague.portal.recorder.SpeexPlayerListener;
import com.velnevik.icolleague.portal.recorder.SpeexRecorder;
import com.velnevik.icolleague2.utils.FilePathUtil;

/**
 * description 录音和语音播放
 */
public class VoiceManager {

    private static VoiceManager instance;

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized VoiceManager getInstance() {
        if (instance == null) {
            instance = new VoiceManager();
        }
        return instance;
    }

    /**
     * Held from start until the next start; stop does not clear it.
     */
    private SpeexRecorder recorderInstance;// 录音对象

    public void init() {
    }

    /**
     * 录音开始
     */
    public void start(String recordFileName) {
        // An earlier recording is stopped before its reference is dropped, so two recorders are
        // not left running at once.
        if (recorderInstance != null) {
            recorderInstance.stopRecord();
            recorderInstance = null;
        }
        // The name is appended directly to the audio path string with no separator added; for a
        // name "x" the file is getAudioPath() followed by "x".
        recorderInstance = new SpeexRecorder(FilePathUtil.getInstance().getAudioPath() + recordFileName);
        recorderInstance.setSpeechListener(new SpeexListener() {

            @Override
            public void recordingVolume(int volume) {
            }

        });
        // The recorder is a Runnable run on a new thread; its recording flag is set only after
        // that thread starts.
        Thread th = new Thread(recorderInstance);
        th.start();
        recorderInstance.setRecording(true);
    }

    /**
     * 开始播放
     * 
     * @param filePath
     */
    public void startPlay(String filePath) {
        SpeexPlayer.getIntance().setSpeexPlayerListener(new SpeexPlayerListener() {
            @Override
            public void stopPlay() {
            }
        });
        try {
            SpeexPlayer.getIntance().startReplay(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止播放
     */
    public void stopPlay() {
        SpeexPlayer.getIntance().setSpeexPlayerListener(new SpeexPlayerListener() {

            @Override
            public void stopPlay() {
            }
        });
        try {
            SpeexPlayer.getIntance().stopPlay();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 录音停止
     */
    @SuppressWarnings("deprecation")
    public void stop() {
        // Calling stop before any start does nothing; after stop, the next start calls stopRecord
        // on the old recorder again.
        if (recorderInstance != null) {
            recorderInstance.setRecording(false);
            recorderInstance.stopRecord();
        }
    }
}
