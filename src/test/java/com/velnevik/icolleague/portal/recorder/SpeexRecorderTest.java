/*
 * Checks that audio recorded as Ogg Speex can be decoded back to the sound that went in. A
 * synthetic 440 Hz tone is fed through the shadow AudioRecord, SpeexRecorder captures it for about
 * a second on its own thread, and the file header is checked for the Ogg and Speex markers. The
 * file is then played, and every 16-bit sample written to the shadow AudioTrack is counted, along
 * with those above a loudness threshold.
 */
package com.velnevik.icolleague.portal.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.velnevik.icolleague2.TestSupport;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

/** A voice message is Ogg Speex (.spx): what the microphone hears comes back out of the player's decoder. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpeexRecorderTest {

    @After
    public void tearDown() {
        // The audio source is static shadow state; clearing it keeps the tone out of later tests.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void toneSurvivesSpeexEncodeAndDecode() throws Exception {
        // a 440 Hz tone, 20 ms per read, at the pace it is spoken
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Running sample index across reads, so each read continues the sine without a phase
            // jump.
            private long n;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // 160 samples at 8 kHz are 20 ms of sound, which matches the sleep below.
                int len = Math.min(size, 160);
                for (int i = 0; i < len; i++, n++) {
                    // Amplitude 8000 of 32767; for n = 5 the angle is 2π·440·5/8000 ≈ 1.728 rad,
                    // giving about 0.988·8000 ≈ 7902.
                    data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * n / 8000.0));
                }
                try {
                    // Paces reads at real time, so the one-second recording gets about 50 reads,
                    // or 8000 samples.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag instead of swallowing it, so the recorder thread
                    // can still see it.
                    Thread.currentThread().interrupt();
                }
                return len;
            }
        });
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "tone.spx");
        SpeexRecorder recorder = new SpeexRecorder(file.getPath());
        new Thread(recorder).start();
        recorder.setRecording(true);
        Thread.sleep(1000);
        recorder.stopRecord();
        // An Ogg first page with one segment has a 27-byte header plus a 1-byte segment table, so
        // the Speex header's 8-byte marker sits at bytes 28 to 35.
        byte[] head = new byte[36];
        try (FileInputStream in = new FileInputStream(file)) {
            assertEquals(head.length, in.read(head));
        }
        // ISO-8859-1 maps each byte to one char, so the bytes compare exactly.
        assertEquals("OggS", new String(head, 0, 4, StandardCharsets.ISO_8859_1));
        assertEquals("Speex   ", new String(head, 28, 8, StandardCharsets.ISO_8859_1));

        AtomicLong samples = new AtomicLong();
        AtomicLong loud = new AtomicLong();
        ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> {
            // Output is little-endian 16-bit PCM. For example, bytes 0x40 and 0x1F give 0x1F40 =
            // 8000. The shifted high byte keeps its sign, so negative samples come out right.
            for (int i = 0; i + 1 < data.length; i += 2, samples.incrementAndGet()) {
                // The threshold is a quarter of the tone's 8000 amplitude.
                if (Math.abs((short) ((data[i] & 0xff) | data[i + 1] << 8)) > 2000) {
                    loud.incrementAndGet();
                }
            }
        };
        ShadowAudioTrack.addAudioDataListener(speaker);
        try {
            SpeexPlayer.getIntance().startPlay(file.getPath());
            TestSupport.waitUntil(() -> !SpeexPlayer.getIntance().isPlaying(), 10);
        } finally {
            ShadowAudioTrack.removeAudioDataListener(speaker);
        }
        // More than 4000 samples is over half a second at 8 kHz, out of roughly one second
        // recorded.
        assertTrue("samples " + samples, samples.get() > 4000);
        // A pure sine is above a quarter of its peak for about 84% of the time, since 1 −
        // (2/π)·asin(0.25) ≈ 0.84. Requiring only 25% leaves room for codec loss.
        assertTrue("loud " + loud, loud.get() > samples.get() / 4);
    }
}
