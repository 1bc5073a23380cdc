package com.velnevik.icolleague.portal.recorder;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one recorded voice message at a time (the WAV files SpeexRecorder writes); starting
 * another stops the current one. The listener hears when playing stops.
 */
public class SpeexPlayer {
	private static SpeexPlayer instance;
	private MediaPlayer mediaPlayer;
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
		release();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setDataSource(filePath);
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stopPlay();
			}
		});
		mediaPlayer.prepare();
		mediaPlayer.start();
	}

	public boolean isPlaying() {
		return mediaPlayer != null && mediaPlayer.isPlaying();
	}

	public synchronized void stopPlay() {
		boolean wasPlaying = mediaPlayer != null;
		release();
		if (wasPlaying && listener != null) {
			listener.stopPlay();
		}
	}

	private void release() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
