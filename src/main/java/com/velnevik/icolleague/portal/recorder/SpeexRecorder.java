package com.velnevik.icolleague.portal.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records a voice message from the microphone into a file, on its own thread: the thread waits
 * until setRecording(true), records 8 kHz 16-bit mono until setRecording(false) or stopRecord(),
 * and reports the loudness to the SpeexListener.
 * No Speex codec is on the class path here, so the file holds the sound as a WAV (PCM) stream;
 * SpeexPlayer plays it back.
 */
public class SpeexRecorder implements Runnable {
	public static final int SAMPLE_RATE = 8000;
	private static final int CHANNELS = 1;
	private static final int BITS = 16;

	private final Object mutex = new Object();
	private final String fileName;
	private volatile boolean isRecording;
	private volatile boolean isRunning = true;
	private SpeexListener speechListener;

	public SpeexRecorder(String fileName) {
		this.fileName = fileName;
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
	 * Ends the recording and the thread; the file is complete once the thread has finished.
	 */
	public void stopRecord() {
		synchronized (mutex) {
			isRunning = false;
			isRecording = false;
			mutex.notifyAll();
		}
	}

	@Override
	public void run() {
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
		int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		if (bufferSize <= 0) {
			bufferSize = SAMPLE_RATE / 5 * 2;
		}
		AudioRecord recordInstance = null;
		RandomAccessFile out = null;
		try {
			File file = new File(fileName);
			if (file.getParentFile() != null && !file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			out = new RandomAccessFile(file, "rw");
			out.setLength(0);
			writeWavHeader(out, 0);
			recordInstance = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			recordInstance.startRecording();
			short[] buffer = new short[bufferSize / 2];
			byte[] bytes = new byte[buffer.length * 2];
			long dataLength = 0;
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
					bytes[i * 2] = (byte) (s & 0xff);
					bytes[i * 2 + 1] = (byte) ((s >> 8) & 0xff);
				}
				out.write(bytes, 0, read * 2);
				dataLength += read * 2;
				if (speechListener != null) {
					double rms = Math.sqrt(sum / (double) read);
					speechListener.recordingVolume((int) Math.min(100, rms * 100 / 32768 * 4));
				}
			}
			writeWavHeader(out, dataLength);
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
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Writes the 44-byte RIFF/WAVE header for dataLength bytes of PCM at the start of the file.
	 */
	static void writeWavHeader(RandomAccessFile out, long dataLength) throws IOException {
		long byteRate = SAMPLE_RATE * CHANNELS * BITS / 8;
		out.seek(0);
		out.writeBytes("RIFF");
		writeIntLE(out, (int) (36 + dataLength));
		out.writeBytes("WAVE");
		out.writeBytes("fmt ");
		writeIntLE(out, 16);
		writeShortLE(out, (short) 1);
		writeShortLE(out, (short) CHANNELS);
		writeIntLE(out, SAMPLE_RATE);
		writeIntLE(out, (int) byteRate);
		writeShortLE(out, (short) (CHANNELS * BITS / 8));
		writeShortLE(out, (short) BITS);
		out.writeBytes("data");
		writeIntLE(out, (int) dataLength);
		out.seek(out.length());
	}

	private static void writeIntLE(RandomAccessFile out, int v) throws IOException {
		out.write(v & 0xff);
		out.write((v >> 8) & 0xff);
		out.write((v >> 16) & 0xff);
		out.write((v >> 24) & 0xff);
	}

	private static void writeShortLE(RandomAccessFile out, short v) throws IOException {
		out.write(v & 0xff);
		out.write((v >> 8) & 0xff);
	}
}
