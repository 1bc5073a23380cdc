package com.velnevik.icolleague.portal.recorder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import org.xiph.speex.SpeexDecoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StreamCorruptedException;

/**
 * Plays one recorded voice message at a time (the Ogg Speex files SpeexRecorder writes): the file
 * is decoded on its own thread and its PCM played through an AudioTrack; starting another stops
 * the current one. The listener hears when playing stops (finished or stopped).
 */
public class SpeexPlayer {
	private static SpeexPlayer instance;
	private PlayThread playThread;
	private SpeexPlayerListener listener;

	public static synchronized SpeexPlayer getIntance() {
		if (instance == null) {
			instance = new SpeexPlayer();
		}
		return instance;
	}

	public void setSpeexPlayerListener(SpeexPlayerListener listener) {
		this.listener = listener;
	}

	/**
	 * Plays the file from the start; the same as startPlay, since nothing decoded is kept between
	 * plays.
	 */
	public void startReplay(String filePath) throws IOException {
		startPlay(filePath);
	}

	public synchronized void startPlay(String filePath) throws IOException {
		File file = new File(filePath);
		if (!file.isFile()) {
			throw new IOException("no voice file " + filePath);
		}
		if (playThread != null) {
			playThread.cancelled = true;
			// The replaced playback's own listener hears it (the caller has already set the new
			// one); replaying the same file keeps the new play's state.
			if (playThread.listener != null && !playThread.file.equals(file)) {
				playThread.listener.stopPlay();
			}
		}
		playThread = new PlayThread(file);
		playThread.start();
	}

	public boolean isPlaying() {
		return playThread != null;
	}

	public void stopPlay() {
		PlayThread thread;
		synchronized (this) {
			thread = playThread;
			playThread = null;
		}
		if (thread != null) {
			thread.cancelled = true;
			if (listener != null) {
				listener.stopPlay();
			}
		}
	}

	/**
	 * The end of a file: the listener hears it on the main thread, as the views it updates need.
	 */
	private synchronized void finished(PlayThread thread) {
		if (playThread == thread) {
			playThread = null;
			final SpeexPlayerListener l = listener;
			if (l != null) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						l.stopPlay();
					}
				});
			}
		}
	}

	private class PlayThread extends Thread {
		private final File file;
		private final SpeexPlayerListener listener = SpeexPlayer.this.listener;
		volatile boolean cancelled;

		PlayThread(File file) {
			this.file = file;
		}

		@Override
		public void run() {
			AudioTrack track = null;
			try (InputStream in = new FileInputStream(file)) {
				OggSpeexDecoder decoder = new OggSpeexDecoder(in);
				byte[] pcm;
				while (!cancelled && (pcm = decoder.next()) != null) {
					if (pcm.length == 0) {
						continue;
					}
					if (track == null) {
						int channelConfig = decoder.channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO
								: AudioFormat.CHANNEL_OUT_MONO;
						int minSize = AudioTrack.getMinBufferSize(decoder.sampleRate, channelConfig,
								AudioFormat.ENCODING_PCM_16BIT);
						track = new AudioTrack(AudioManager.STREAM_MUSIC, decoder.sampleRate, channelConfig,
								AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, pcm.length), AudioTrack.MODE_STREAM);
						track.play();
					}
					track.write(pcm, 0, pcm.length);
				}
			} catch (IOException | RuntimeException e) {
				e.printStackTrace();
			} finally {
				if (track != null) {
					try {
						track.stop();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
					track.release();
				}
				finished(this);
			}
		}
	}

	/**
	 * Reads an Ogg Speex stream: the first packet is the Speex header (mode, rate, channels,
	 * frames per packet), the second the comment; each later packet decodes to 16-bit
	 * little-endian PCM.
	 */
	static class OggSpeexDecoder {
		private final InputStream in;
		private final ByteArrayOutputStream packet = new ByteArrayOutputStream();
		private final SpeexDecoder speex = new SpeexDecoder();
		private int[] lacing = new int[0];
		private int lacingPos;
		private int packetCount;
		private int framesPerPacket = 1;
		int sampleRate = SpeexRecorder.SAMPLE_RATE;
		int channels = 1;

		OggSpeexDecoder(InputStream in) {
			this.in = in;
		}

		/** PCM of the next audio packet (empty for the header packets), null at the end. */
		byte[] next() throws IOException {
			byte[] data = nextPacket();
			if (data == null) {
				return null;
			}
			packetCount++;
			if (packetCount == 1) {
				readHeader(data);
				return new byte[0];
			} else if (packetCount == 2) {
				return new byte[0];
			}
			speex.processData(data, 0, data.length);
			for (int i = 1; i < framesPerPacket; i++) {
				speex.processData(false);
			}
			byte[] pcm = new byte[speex.getProcessedDataByteSize()];
			int len = speex.getProcessedData(pcm, 0);
			if (len < pcm.length) {
				byte[] cut = new byte[Math.max(0, len)];
				System.arraycopy(pcm, 0, cut, 0, cut.length);
				return cut;
			}
			return pcm;
		}

		private void readHeader(byte[] h) throws IOException {
			if (h.length < 80 || !new String(h, 0, 8, "ISO-8859-1").equals("Speex   ")) {
				throw new StreamCorruptedException("not an Ogg Speex stream");
			}
			sampleRate = readInt(h, 36);
			int mode = readInt(h, 40);
			channels = readInt(h, 48);
			framesPerPacket = Math.max(1, readInt(h, 64));
			if (!speex.init(mode, sampleRate, channels, false)) {
				throw new StreamCorruptedException("unsupported Speex mode " + mode);
			}
		}

		private static int readInt(byte[] b, int off) {
			return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
		}

		/** The next whole packet, joining segments (and pages) until one shorter than 255 bytes. */
		private byte[] nextPacket() throws IOException {
			packet.reset();
			while (true) {
				if (lacingPos >= lacing.length) {
					if (!readPageHeader()) {
						return null;
					}
					continue;
				}
				int len = lacing[lacingPos++];
				byte[] seg = readFully(len);
				packet.write(seg, 0, seg.length);
				if (len < 255) {
					return packet.toByteArray();
				}
			}
		}

		private boolean readPageHeader() throws IOException {
			byte[] head = new byte[27];
			int n = 0;
			while (n < head.length) {
				int r = in.read(head, n, head.length - n);
				if (r < 0) {
					if (n == 0) {
						return false;
					}
					throw new StreamCorruptedException("truncated Ogg page");
				}
				n += r;
			}
			if (head[0] != 'O' || head[1] != 'g' || head[2] != 'g' || head[3] != 'S') {
				throw new StreamCorruptedException("not an Ogg page");
			}
			byte[] table = readFully(head[26] & 0xff);
			lacing = new int[table.length];
			for (int i = 0; i < table.length; i++) {
				lacing[i] = table[i] & 0xff;
			}
			lacingPos = 0;
			return true;
		}

		private byte[] readFully(int len) throws IOException {
			byte[] b = new byte[len];
			int n = 0;
			while (n < len) {
				int r = in.read(b, n, len - n);
				if (r < 0) {
					throw new StreamCorruptedException("truncated Ogg page");
				}
				n += r;
			}
			return b;
		}
	}
}
