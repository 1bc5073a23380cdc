package com.velnevik.icolleague2.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * SurfaceView that plays a local video file with a MediaPlayer, optionally muted.
 * setVideoPath prepares the player synchronously, so start() may follow at once; it returns
 * false, with the player released, when the file cannot be prepared.
 */
public class VideoSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	private MediaPlayer mMediaPlayer;
	private SurfaceHolder mSurfaceHolder;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private boolean playComplete = false;

	public VideoSurfaceView(Context context) {
		super(context);
		init();
	}

	public VideoSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VideoSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		getHolder().addCallback(this);
	}

	/**
	 * @param path local video file
	 * @param mute true plays without sound
	 */
	public boolean setVideoPath(String path, Boolean mute) {
		release();
		playComplete = false;
		try {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(path);
			if (mSurfaceHolder != null) {
				mMediaPlayer.setDisplay(mSurfaceHolder);
			}
			if (mute != null && mute) {
				mMediaPlayer.setVolume(0f, 0f);
			}
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					playComplete = true;
					if (mOnCompletionListener != null) {
						mOnCompletionListener.onCompletion(mp);
					}
				}
			});
			mMediaPlayer.prepare();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			release();
			return false;
		}
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	public void start() {
		if (mMediaPlayer != null) {
			playComplete = false;
			mMediaPlayer.start();
		}
	}

	public void pause() {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
	}

	public boolean isPlaying() {
		return mMediaPlayer != null && mMediaPlayer.isPlaying();
	}

	public boolean isPlayComplete() {
		return playComplete;
	}

	private void release() {
		if (mMediaPlayer != null) {
			try {
				mMediaPlayer.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceHolder = holder;
		if (mMediaPlayer != null) {
			mMediaPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceHolder = null;
		if (mMediaPlayer != null) {
			mMediaPlayer.setDisplay(null);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		release();
	}
}
