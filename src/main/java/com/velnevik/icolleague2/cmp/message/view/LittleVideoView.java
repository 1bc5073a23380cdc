/*
 * Plays a chat video inside a surface view, using the local video-cache file when it is complete
 * and otherwise downloading it first. Both playVideo and playVideoByUrl store the mute flag and
 * post a start message. The Handler bound to the thread that built the view then either plays the
 * cached file or queues a ResourceTask download and registers this view as an observer.
 * notifyMessage receives that task's progress and result, forwards progress to the optional
 * RoundProgressBar, and on a successful download posts PLAY_VIDEO with the file path. The
 * background is black while a download runs and becomes transparent 400 ms after playback starts.
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.velnevik.icolleague2.cmp.message.service.core.MessageBizControl;
import com.velnevik.icolleague2.cmp.message.service.resource.IResourceObserver;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceMessage;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceMessageSubject;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceTask;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceTaskMethod;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.AttachDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.view.RoundProgressBar;
import com.velnevik.icolleague2.view.VideoSurfaceView;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class LittleVideoView extends VideoSurfaceView implements IResourceObserver {

    public static final String TAG = "LittleVideoView";
    /**
     * These codes are the msg.what values that select a branch in the handler below.
     */
    public static final int START_PLAY_VIDEO = 0x00;//开始播放视频
    public static final int START_PLAY_VIDEO_BY_URL = 0x01;//开始播放视频FileServer
    public static final int PLAY_VIDEO = 0x0b;//播放视频
    public static final int VIDEO_DOWNLAOD_PROGRESS = 0x0c;//下载进度
    public static final int SET_VIDEO_BACKGROUND = 0x0d;//设置背景
    private MessageUiVo messageUiVo;
    /**
     * Kept between calls; an empty name makes START_PLAY_VIDEO_BY_URL fall back to the file id
     * plus ".mp4".
     */
    private String videoFileName = "";
    /**
     * -1 means the size is unknown, and any value of zero or less forces a fresh download even if
     * the file exists.
     */
    private long videoFileSize = -1;
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_PLAY_VIDEO:
                    messageUiVo = (MessageUiVo) msg.obj;
                    //判断缓存里面有没有这个视频,没有就下载
                    String fileName = messageUiVo.getFileName();

                    File f = new File(FilePathUtil.getInstance().getVideoPath() + fileName);
                    // A cached file counts only if it is at least the expected size. For example,
                    // 3,000,000 bytes on disk against an expected 5,000,000 fails this test and
                    // the video is downloaded again.
                    if (f.exists() && f.length() >= messageUiVo.getFileSize()) {
                        if (mRoundProgressBar != null) {
                            mRoundProgressBar.setVisibility(View.GONE);
                        }
                        setVideoPath(f.getAbsolutePath(), isSilence);
                        requestFocus();
                        start();
                        // Playback is started before the black placeholder is cleared, so the
                        // background only turns transparent 400 ms later.
                        handler.sendEmptyMessageDelayed(SET_VIDEO_BACKGROUND, 400);
                    } else {
                        // A black background covers the surface while the download runs. The
                        // progress bar stays visible and is updated through
                        // VIDEO_DOWNLAOD_PROGRESS.
                        setBackgroundColor(Color.BLACK);
                        downloadVideo(messageUiVo);
                    }
                    break;
                case START_PLAY_VIDEO_BY_URL://FileServer-Func
                    String videoId = (String) msg.obj;
                    // For example, id "abc" with no given name is saved as "abc.mp4" under the
                    // video path.
                    if (TextUtils.isEmpty(videoFileName)) {
                        videoFileName = videoId + ".mp4";
                    }
                    String filePath = FilePathUtil.getInstance().getVideoPath() + videoFileName;
                    File fileVideo = new File(filePath);
                    if (!fileVideo.exists() || videoFileSize <= 0 || fileVideo.length() < videoFileSize) {
                        try {
                            // An empty file is created before the download. If creation fails, the
                            // error is only printed and the download is still queued.
                            fileVideo.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        setBackgroundColor(Color.BLACK);
                        downloadVideoById(videoId, filePath);
                    } else {
                        if (mRoundProgressBar != null) {
                            mRoundProgressBar.setVisibility(View.GONE);
                        }
                        setVideoPath(fileVideo.getAbsolutePath(), isSilence);
                        requestFocus();
                        start();
                        handler.sendEmptyMessageDelayed(SET_VIDEO_BACKGROUND, 400);
                    }

                    break;
                case PLAY_VIDEO:
                    if (mRoundProgressBar != null) {
                        mRoundProgressBar.setVisibility(View.GONE);
                    }
                    try {
                        // msg.obj is the source file path sent by disposeDownloadMessage. Any
                        // exception from setting the path or starting playback is printed and
                        // swallowed.
                        setVideoPath((String) msg.obj, isSilence);
                        requestFocus();
                        start();
                        handler.sendEmptyMessageDelayed(SET_VIDEO_BACKGROUND, 400);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case VIDEO_DOWNLAOD_PROGRESS:
                    if (mRoundProgressBar != null) {
                        // arg1 carries the progress value truncated to an int in notifyMessage.
                        mRoundProgressBar.setProgress(msg.arg1);
                    }
                    break;
                case SET_VIDEO_BACKGROUND:
                    setBackgroundColor(Color.TRANSPARENT);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public LittleVideoView(Context context) {
        super(context);
    }

    public LittleVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LittleVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The mute flag passed to setVideoPath. It is set only by playVideo and playVideoByUrl, before
     * they post their start message.
     */
    private Boolean isSilence;

    /**
     * Optional; every use in the handler checks it for null first.
     */
    private RoundProgressBar mRoundProgressBar;

    public void setRoundProgressBar(RoundProgressBar progressBar) {
        mRoundProgressBar = progressBar;
    }

    @Override
    public void notifyMessage(ResourceMessage msg) {
        Log.i(TAG, "progress:" + msg.getProgress());
        ResourceTaskMethod method = msg.getMethod();
        Message message = new Message();
        message.what = VIDEO_DOWNLAOD_PROGRESS;
        message.arg1 = (int) msg.getProgress();
        handler.sendMessage(message);
        //如果成功就继续执行下面的步骤
        if (msg.isSuccess()) {
            if (method.equals(ResourceTaskMethod.DOWNLOAD)) {
                disposeDownloadMessage(msg);
            } else {
                disposeUploadMessage(msg);
            }
        }

    }

    /**
     * Stops observing the task, asks the chat-room network service to send the video message with
     * the server attach id, and then replaces the temporary attach id in the message and attach
     * tables.
     */
    private void disposeUploadMessage(ResourceMessage resourceMessage) {
        String chatId = resourceMessage.getChatId();
        String messageId = resourceMessage.getMessageId();
        String attachId = resourceMessage.getAttachId();
        String tempAttachId = resourceMessage.getTempAttachId();
        ResourceMessageSubject.getInstance().removeObserver(tempAttachId, messageId);
        MessageBizControl.getInstance().getUiControlBizServiceContext().getChatRoomControlBizService().getChatRoomControlNetService().sendVideoMessage(chatId, messageId, attachId);

        //视频传到服务器后,更新messageid表和attachid表
        MessageDBUtil.getInstance().updateAttachMessage(messageId, attachId);
        AttachDBUtil.getInstance().updateAttach(tempAttachId, attachId);

    }

    private void disposeDownloadMessage(ResourceMessage resourceMessage) {
        String messageId = resourceMessage.getMessageId();
        String tempAttachId = resourceMessage.getTempAttachId();
        // The observer is removed with the key used at registration. downloadVideo stores attachId
        // as the temp attach id, and downloadVideoById stores videoId in both fields.
        ResourceMessageSubject.getInstance().removeObserver(tempAttachId, messageId);
        Message msg = new Message();
        msg.what = PLAY_VIDEO;
        msg.obj = resourceMessage.getSourceFilePath();
        // Playback is posted to the handler rather than started here, so it runs on the handler's
        // thread.
        handler.sendMessage(msg);
    }

    public void playVideo(MessageUiVo messageUiVo, Boolean isSilence) {
        // The handler assigns messageUiVo again from msg.obj, so both assignments hold the same
        // object.
        this.messageUiVo = messageUiVo;
        this.isSilence = isSilence;
        Message message = new Message();
        message.what = START_PLAY_VIDEO;
        message.obj = messageUiVo;
        handler.sendMessage(message);
    }

    public void playVideoByUrl(String fileId, String fileName, long fileSize, Boolean isSilence) {
        this.isSilence = isSilence;
        Message message = new Message();
        message.what = START_PLAY_VIDEO_BY_URL;
        message.obj = fileId;
        // Name and size are stored in fields before posting, because the handler reads them from
        // there and not from the message.
        videoFileName = fileName;
        videoFileSize = fileSize;
        handler.sendMessage(message);
    }

    /**
     * 下载视频
     * 必要信息：消息体对象，从里面会获取到消息ID、附件ID、群聊ID
     */
    public void downloadVideo(MessageUiVo messageUiVo) {
        String messageId = messageUiVo.getMessageId();
        String attachId = messageUiVo.getAttachId();
        String chatId = messageUiVo.getChatId();
        String fileName = messageUiVo.getFileName();
        // This is the same path START_PLAY_VIDEO checks, so a finished download is found as a
        // cache hit the next time.
        String filePath = FilePathUtil.getInstance().getVideoPath() + fileName;
        ResourceTask resourceTask = new ResourceTask();
        resourceTask.setAdded(new Date());
        resourceTask.setMessageId(messageId);
        resourceTask.setChatId(chatId);
        resourceTask.setTempAttachId(attachId);
        resourceTask.setSourceFilePath(filePath);
        resourceTask.setMethod(ResourceTaskMethod.DOWNLOAD);
        resourceTask.setUrl(ConfigUtil.getInst().getDownloadUrl(attachId));
        // The observer is registered under (attachId, messageId) before the download is submitted
        // to the resource control.
        ResourceMessageSubject.getInstance().addObserver(this, attachId, messageId);
        MessageBizControl.getInstance().getIcResourceControl().download(chatId, resourceTask);
        MessageBizControl.getInstance().getIcResourceControl().setFirstTaskChatId(chatId);
    }

    //FileServer，下载视频
    public void downloadVideoById(String videoId, String filePath) {
        // videoId fills the message, chat and temp-attach ids, so the (videoId, videoId) observer
        // key matches the removal in disposeDownloadMessage.
        ResourceTask resourceTask = new ResourceTask();
        resourceTask.setAdded(new Date());
        resourceTask.setMessageId(videoId);
        resourceTask.setChatId(videoId);
        resourceTask.setTempAttachId(videoId);
        resourceTask.setSourceFilePath(filePath);
        resourceTask.setMethod(ResourceTaskMethod.DOWNLOAD);
        resourceTask.setUrl(ConfigUtil.getInst().getDownloadUrl(videoId));
        ResourceMessageSubject.getInstance().addObserver(this, videoId, videoId);
        MessageBizControl.getInstance().getIcResourceControl().download(videoId, resourceTask);
        MessageBizControl.getInstance().getIcResourceControl().setFirstTaskChatId(videoId);
    }
}
