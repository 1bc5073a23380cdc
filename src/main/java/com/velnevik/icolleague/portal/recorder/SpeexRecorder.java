package com.velnevik.icolleague.portal.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import org.xiph.speex.OggSpeexWriter;
import org.xiph.speex.SpeexEncoder;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Records a voice message from the microphone into a file, on its own thread: the thread waits
 * until setRecording(true), records 8 kHz 16-bit mono until setRecording(false) or stopRecord(),
 * and reports the loudness to the SpeexListener.
 * The sound is Speex-encoded (narrowband, one frame per packet) into an Ogg Speex (.spx) file,
 * which SpeexPlayer decodes and plays.
 */
public class SpeexRecorder implements Runnable {
	public static final int SAMPLE_RATE = 8000;
	private static final int CHANNELS = 1;
	/** Speex narrowband mode (8 kHz). */
	private static final int MODE = 0;
	private static final int QUALITY = 8;

	private final Object mutex = new Object();
	private final String fileName;
	private volatile boolean isRecording;
	private volatile boolean isRunning = true;
	private volatile boolean started;
	private final CountDownLatch finished = new CountDownLatch(1);
	private SpeexListener speechListener;

	private final SpeexEncoder encoder = new SpeexEncoder();
	private final int bufferSize;

	/**
	 * Prepares the encoder and the microphone's buffer size at once, so that recording starts
	 * without delay when setRecording(true) comes.
	 */
	public SpeexRecorder(String fileName) {
		this.fileName = fileName;
		encoder.init(MODE, QUALITY, SAMPLE_RATE, CHANNELS);
		int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		bufferSize = size > 0 ? size : SAMPLE_RATE / 5 * 2;
	}

	public void setSpeechListener(SpeexListener listener) {
		this.speechListener = listener;
	}

	public void setRecording(boolean isRecording) {
		synchronized (mutex) {
			this.isRecording = isRecording;
			mutex.notifyAll();
		}
	}

	public boolean isRecording() {
		return isRecording;
	}

	/**
	 * Ends the recording and the thread. The callers send or play the file right after stopping,
	 * so this waits (at most 3 s) until the running thread has written the end of the file.
	 */
	public void stopRecord() {
		synchronized (mutex) {
			isRunning = false;
			isRecording = false;
			mutex.notifyAll();
		}
		if (started) {
			try {
				finished.await(3, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	@Override
	public void run() {
		started = true;
		try {
			record();
		} finally {
			finished.countDown();
		}
	}

	private void record() {
		synchronized (mutex) {
			while (isRunning && !isRecording) {
				try {
					mutex.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
		if (!isRunning) {
			return;
		}
		AudioRecord recordInstance = null;
		OggSpeexWriter writer = null;
		try {
			File file = new File(fileName);
			if (file.getParentFile() != null && !file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			writer = new OggSpeexWriter(MODE, SAMPLE_RATE, CHANNELS, 1, false);
			writer.open(file);
			writer.writeHeader("Encoded with: " + SpeexEncoder.VERSION);
			recordInstance = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			recordInstance.startRecording();
			short[] buffer = new short[bufferSize / 2];
			short[] frame = new short[encoder.getFrameSize() * CHANNELS];
			byte[] packet = new byte[1024];
			int framePos = 0;
			while (isRecording) {
				int read = recordInstance.read(buffer, 0, buffer.length);
				if (read <= 0) {
					if (read < 0) {
						break;
					}
					continue;
				}
				long sum = 0;
				for (int i = 0; i < read; i++) {
					short s = buffer[i];
					sum += (long) s * s;
					frame[framePos++] = s;
					if (framePos == frame.length) {
						encoder.processData(frame, 0, frame.length);
						int len = encoder.getProcessedData(packet, 0);
						if (len > 0) {
							writer.writePacket(packet, 0, len);
						}
						framePos = 0;
					}
				}
				if (speechListener != null) {
					double rms = Math.sqrt(sum / (double) read);
					speechListener.recordingVolume((int) Math.min(100, rms * 100 / 32768 * 4));
				}
			}
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
		} finally {
			if (recordInstance != null) {
				try {
					recordInstance.stop();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
				recordInstance.release();
			}
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
