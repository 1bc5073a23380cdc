/*
 * Plays a video attachment inside a surface view, downloading it first when the file is not
 * already in the video folder. playVideo stores the silence and delay flags and posts
 * START_PLAY_VIDEO. The handler then either loads the local file or calls downloadVideo, which
 * registers this view as the task's listener. Download callbacks post progress and completion back
 * through the same handler, where PLAY_DOWN_VIDEO loads the saved file. isPlayDelay decides at
 * load time whether playback starts or the play icon is shown. initDownloadManager must run before
 * any method that downloads, cancels or resumes.
 */
package com.velnevik.icolleague2.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.velnevik.bean.BasePhotoBean;
import com.velnevik.icolleague.downloadmanager.DownloadManager;
import com.velnevik.icolleague.downloadmanager.DownloadTask;
import com.velnevik.icolleague.downloadmanager.DownloadTaskListener;
import com.velnevik.icolleague2.base.R;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.utils.FileUtil;

import java.io.File;

public class VideoImageView extends VideoSurfaceView implements DownloadTaskListener {
	public static final String TAG = "VideoImageView";
	private RoundProgressBar mRoundProgressBar;
	private ImageView playImage;
	private ImageView scaleImage;
	/**
	 * Passed as the total size of each new download task; nothing in this class assigns it after
	 * its initial -1.
	 */
	private long videoFileSize=-1;
	/**
	 * When true, a loaded video is not started and the play icon is shown instead. It is read when
	 * the file is loaded, so changing it before a download completes changes what PLAY_DOWN_VIDEO
	 * does.
	 */
	private boolean isPlayDelay =false;
	private DownloadManager mDownloadManager;
    private Boolean isSilence;
    /**
     * Set only when start() is reached; once it is true, checkTaskStatuVideo does nothing.
     */
    private boolean havePlay ;
    public static final int START_PLAY_VIDEO = 0;
    public static final int VIDEO_DOWNLAOD_PROGRESS = 12;
    public static final int SET_VIDEO_BACKGROUND = 13;
    public static final int PLAY_DOWN_VIDEO = 14;

	/**
	 * Messages run on the looper of the thread that built the view, so download callbacks reach
	 * the progress bar and player only through posted messages. Any exception in the switch hides
	 * the progress bar and shows the play-failure toast.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case START_PLAY_VIDEO:
						BasePhotoBean photoBean = (BasePhotoBean) msg.obj;
						String videoName = photoBean.name;
						// A video without a name is stored as attachId plus ".mp4", so attachId 42
						// gives "42.mp4". downloadVideo, checkTaskStatuVideo and resumeTask choose
						// the name by the same rule, so they all address the same file.
						if (TextUtils.isEmpty(videoName)) {
							videoName = photoBean.attachId + ".mp4";
						}
						File mFile = new File(FilePathUtil.getInstance().getVideoPath() + videoName);
						if (mFile.exists()) {
							if(mRoundProgressBar!=null)
								mRoundProgressBar.setVisibility(View.GONE);
							// A false result is turned into an exception so that the outer catch
							// hides the progress bar and shows the failure toast.
							if (!setVideoPath(mFile.getAbsolutePath(), isSilence))
								throw new IllegalStateException("video not playable: " + mFile);
							requestFocus();
							if(!isPlayDelay){
								if(scaleImage!=null){
									scaleImage.setVisibility(View.GONE);
								}
                                havePlay= true;
                                setVisibility(View.VISIBLE);
                                start();
								}else{//延时播放
								if(playImage!=null)
									playImage.setVisibility(View.VISIBLE);
							}
                            handler.sendEmptyMessageDelayed(SET_VIDEO_BACKGROUND,400);
						} else {
							downloadVideo(photoBean);
						}
						break;
					// arg1 holds the rounded percentage from onDownloading. Hiding the play icon
					// lets the progress ring replace it while the download runs.
					case VIDEO_DOWNLAOD_PROGRESS:
						if(mRoundProgressBar!=null)
							mRoundProgressBar.setProgress(msg.arg1);
						if(playImage!=null)
							playImage.setVisibility(View.GONE);

						break;
					case PLAY_DOWN_VIDEO:
						if(mRoundProgressBar!=null)
							mRoundProgressBar.setVisibility(View.GONE);
                        getHolder().setFormat(PixelFormat.TRANSLUCENT);
                        // Failures here are caught locally, so the outer catch does not run for
                        // this case; the progress bar was already hidden above.
                        try{

							if (!setVideoPath((String)msg.obj, isSilence))
								throw new IllegalStateException("video not playable: " + msg.obj);
							requestFocus();
							if (!isPlayDelay) {
								setVisibility(View.VISIBLE);
								if (scaleImage != null) {
									scaleImage.setVisibility(View.GONE);
								}
                                havePlay = true;
                                start();
							} else {//延时播放
								if (playImage != null)
									playImage.setVisibility(View.VISIBLE);
							}
                            handler.sendEmptyMessageDelayed(SET_VIDEO_BACKGROUND,400);
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(getContext(), R.string.base_toast_play_video_fail, Toast.LENGTH_SHORT).show();
						}
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				if(mRoundProgressBar!=null)
					mRoundProgressBar.setVisibility(View.GONE);
				Toast.makeText(getContext(), R.string.base_toast_play_video_fail, Toast.LENGTH_SHORT).show();
			}

			super.handleMessage(msg);
		}

	};

	public VideoImageView(Context context) {
		super(context);
	}

	public boolean isPlayDelay() {
		return isPlayDelay;
	}

	public void setIsPlayDelay(boolean isPlayDelay) {
		this.isPlayDelay = isPlayDelay;
	}

	public void setRoundProgressBar(RoundProgressBar mRoundProgressBar, ImageView playImage,ImageView scaleImage) {
		this.mRoundProgressBar = mRoundProgressBar;
		this.playImage = playImage;
		this.scaleImage = scaleImage;
	}

	/**
	 * Creates the manager only once; later calls keep the first instance, whatever context they
	 * pass.
	 */
	public void initDownloadManager(Context mContext){
		if(mDownloadManager==null) {
			mDownloadManager = DownloadManager.getInstance(mContext);
		}
	}
	public VideoImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	public VideoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	/**
	 * The flags are stored before the message is posted, so the handler reads them when it loads
	 * the file later on its own turn.
	 */
	public void playVideo(BasePhotoBean mBasePhotoBean,Boolean isSilence, boolean isPlayDelay){
		this.isPlayDelay=isPlayDelay;
        this.isSilence = isSilence;
		Message message = new Message();
		message.what = START_PLAY_VIDEO;
		message.obj =mBasePhotoBean;
		handler.sendMessage(message);
	}
	//暂停下载
	public void checkTaskStatuVideo(BasePhotoBean photoBean) {
		// Acts only before playback has started. Setting isPlayDelay makes a download that still
		// completes load the video without starting it. If the file is already on disk the task is
		// cancelled; otherwise only the existing task's listeners are changed. Both paths end with
		// the play icon shown and the progress bar hidden.
		if(!havePlay) {
			isPlayDelay = true;
			String videoName = photoBean.name;
			if (TextUtils.isEmpty(videoName)) {
				videoName = photoBean.attachId + ".mp4";
			}
			File mFile = new File(FilePathUtil.getInstance().getVideoPath() + videoName);
			if (mFile.exists()) {
				mDownloadManager.cancel(photoBean.attachId);
			} else {
				DownloadTask mDownloadTask = mDownloadManager.getTaskById(photoBean.attachId);
				if (mDownloadTask != null)
					mDownloadTask.removeDownloadListener(null);
			}
			if (playImage != null)
				playImage.setVisibility(View.VISIBLE);

			if (mRoundProgressBar != null)
				mRoundProgressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the progress bar, reuses or creates the task for photoBean.attachId, hands it to the
	 * manager with this view as listener, then attaches this view to the task again.
	 */
	public void downloadVideo(BasePhotoBean photoBean) {
		if(mRoundProgressBar!=null)
			mRoundProgressBar.setVisibility(View.VISIBLE);
		// An existing task for attachId is reused. A new one takes its extension and file name
		// from photoBean.name, or from attachId + ".mp4" when name is empty.
		DownloadTask mDownloadTask = mDownloadManager.getTaskById(photoBean.attachId);
		if(mDownloadTask==null){
			mDownloadTask = new DownloadTask();
			mDownloadTask.setUrl(photoBean.url);
			mDownloadTask.setId(photoBean.attachId);
			mDownloadTask.setSaveDirPath(FilePathUtil.getInstance().getVideoPath());
			String videoName = photoBean.name;
			if (TextUtils.isEmpty(videoName)) {
				videoName = photoBean.attachId + ".mp4";
			}
			mDownloadTask.setExt(FileUtil.getExtentionName(videoName));
			mDownloadTask.setFileName(videoName.replace(FileUtil.getExtentionName(videoName), ""));
			try{
				mDownloadTask.setTotalSize(videoFileSize);
			}catch (NumberFormatException e){
				e.printStackTrace();
			}
		}
		mDownloadManager.addDownloadTask(mDownloadTask,this,0);
		mDownloadTask.removeDownloadListener(null);
		mDownloadTask.addDownloadListener(this);
	}
	/**
	 * Clears the delay set by checkTaskStatuVideo so that a later PLAY_DOWN_VIDEO starts playback.
	 * While the file is missing, it puts this view back as the task's listener. When the file
	 * already exists the task is cancelled instead, and nothing is played here.
	 */
	public void resumeTask(BasePhotoBean photoBean) {
		isPlayDelay = false;
		String videoName = photoBean.name;
		if (TextUtils.isEmpty(videoName)) {
			videoName = photoBean.attachId + ".mp4";
		}
		if (playImage != null)
			playImage.setVisibility(View.VISIBLE);

		if (mRoundProgressBar != null)
			mRoundProgressBar.setVisibility(View.GONE);

		File mFile = new File(FilePathUtil.getInstance().getVideoPath() + videoName);
		if (mFile.exists()) {
			mDownloadManager.cancel(photoBean.attachId);
		} else {
			DownloadTask mDownloadTask = mDownloadManager.getTaskById(photoBean.attachId);
			if (mDownloadTask != null) {
				mDownloadTask.removeDownloadListener(null);
				mDownloadTask.addDownloadListener(VideoImageView.this);
			}
		}
	}

	@Override
	public void onPrepare(DownloadTask downloadTask) {
	}
	@Override
	public void onStart(DownloadTask downloadTask) {
	}

	@Override
	public void onDownloading(DownloadTask downloadTask) {
		try {
			// The percentage is rounded half up: 333 of 1000 bytes gives 33.3, plus 0.5 is 33.8,
			// cast to 33. A total size that Integer.parseInt cannot read throws, and this update
			// is skipped.
			double downloadProgress = downloadTask.getCompletedSize() * 1.0
					/ Integer.parseInt("" + downloadTask.getToolSize())
					* 100.0;
			int temp = (int)(downloadProgress + 0.5);
			Message message = new Message();
			message.what = VIDEO_DOWNLAOD_PROGRESS;
			message.arg1 = temp;
			handler.sendMessage(message);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	@Override
	public void onPause(DownloadTask downloadTask) {
	}
	@Override
	public void onCancel(DownloadTask downloadTask) {
		// Removes this view from the task's listeners through the manager.
		if (mDownloadManager != null) {
			mDownloadManager.removeDownloadListener(downloadTask, this);
		}
	}
	@Override
	public void onCompleted(final DownloadTask downloadTask) {
		Message message = new Message();
		message.what = PLAY_DOWN_VIDEO;
		// Joins the directory, file name and extension as the task stores them, and
		// PLAY_DOWN_VIDEO plays this path.
		message.obj =downloadTask.getSaveDirPath()+downloadTask.getFileName()+downloadTask.getExt();
		handler.sendMessage(message);
	}
	@Override
	public void onError(DownloadTask downloadTask, int error_code) {
		if (mDownloadManager != null) {
			mDownloadManager.removeDownloadListener(downloadTask, this);
		}
		try {
			((Activity) getContext()).runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
