/*
 * Drives the voice manager singleton through one record, stop and play-back cycle under
 * Robolectric. The test checks that the named note file gains bytes and that the decoded sound
 * then reaches the shadow audio track.
 */
package com.velnevik.icolleague.portal;

import static org.junit.Assert.assertTrue;

import com.velnevik.icolleague.portal.recorder.SpeexPlayer;
import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.main.StartScreens;
import com.velnevik.icolleague2.utils.FilePathUtil;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

/** A voice note as the web pages' data plug-in takes it: record into the audio folder, stop, play it back. */
@RunWith(RobolectricTestRunner.class)
public class VoiceManagerTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    @After
    public void tearDown() {
        // Stops the shared player singleton, so a playback started here does not run on into the
        // next test.
        SpeexPlayer.getIntance().stopPlay();
    }

    @Test
    public void recordedVoiceIsSavedAndPlaysBack() throws Exception {
        VoiceManager.getInstance().start("note1.spx");
        // Gives the recorder time to capture sound before it is stopped; the check below expects
        // about this much audio back.
        Thread.sleep(800);
        VoiceManager.getInstance().stop();
        File note = new File(FilePathUtil.getInstance().getAudioPath() + "note1.spx");
        // Polls while the main looper runs, because the note is written after stop returns; fails
        // after 10 seconds if the file stays empty.
        TestSupport.waitUntil(() -> note.length() > 0, 10);

        AtomicLong played = new AtomicLong();
        // Counts the PCM bytes written to any AudioTrack; an AtomicLong because the count is read
        // by the polling thread.
        ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> played.addAndGet(data.length);
        ShadowAudioTrack.addAudioDataListener(speaker);
        try {
            VoiceManager.getInstance().startPlay(note.getPath());
            // About 0.8 s of 8 kHz 16-bit sound reaches the speaker.
            TestSupport.waitUntil(() -> played.get() >= 8000, 10);
        } finally {
            // Listener registration is static, so it is removed even on failure to keep it out of
            // later tests.
            ShadowAudioTrack.removeAudioDataListener(speaker);
        }
    }
}
