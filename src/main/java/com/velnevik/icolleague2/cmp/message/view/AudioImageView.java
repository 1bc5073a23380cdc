/*
 * Shows a voice message's icon and plays its audio. A play request first checks for the audio file
 * on disk. If the file is missing or empty, the view registers as a resource observer and asks for
 * a download. A successful download notification unregisters the view and posts the same play
 * request again. Playback swaps in an animation drawable and starts the Speex player. It
 * broadcasts the duration locally, and a player stop callback posts a message back to restore a
 * static icon. The play step reads messageUiVo and isSelf, which only startPlayVoice sets.
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.velnevik.icolleague.portal.recorder.SpeexPlayer;
import com.velnevik.icolleague.portal.recorder.SpeexPlayerListener;
import com.velnevik.icolleague2.cmp.message.service.core.MessageBizControl;
import com.velnevik.icolleague2.cmp.message.service.resource.IResourceObserver;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceMessage;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceMessageSubject;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceTask;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceTaskMethod;
import com.velnevik.icolleague2.cmp.message.service.util.MediaPlayerUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.FilePathUtil;

import java.io.File;
import java.util.Date;

/**
 * 语音消息ImageView
 */
public class AudioImageView extends ImageView implements IResourceObserver {
    public static final String TAG = "AudioImageView";
    private MessageUiVo messageUiVo;
    private boolean isSelf;

    /**
     * Created without a Looper, so it runs on the thread that built the view. Posting to it moves
     * icon changes, download and playback onto that thread, whichever thread called notifyMessage
     * or the player listener.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Values 0 and 1 restore the idle icon after playback, 0 for the other side and 1
                // for the user's own message. Value 3 plays or downloads, and any other value only
                // redraws.
                case 0:
                    setImageResource(R.drawable.skin_aio_ptt_record_friend_nor);
                    break;
                case 1:
                    setImageResource(R.drawable.skin_aio_ptt_record_user_nor);
                    break;
                case 3:
                    String fileName = messageUiVo.getFileName();
                    String voiceTime = messageUiVo.getVoiceTime();
                    File voiceFile = new File(FilePathUtil.getInstance().getAudioPath() + fileName);
                    // A zero-length file counts as missing and is fetched again. After a
                    // successful download, this case runs once more and then finds the file.
                    if (!voiceFile.exists() || voiceFile.length() <= 0) {
                        downloadVoiceFile(messageUiVo);
                    } else {
                        // An existing file whose name lacks ".spx" is neither played nor
                        // downloaded.
                        if (fileName.contains(".spx")) {
                            playVoice(fileName, isSelf, context, voiceTime);
                        }
                    }
                    break;
                default:
                    invalidate();
                    break;
            }
            super.handleMessage(msg);
        }

        ;
    };
    /**
     * Kept from whichever constructor ran; playVoice uses it for the local broadcast.
     */
    private Context context;

    protected ChatAdapterOperate mChatAdapterOperate;

    public void setmChatAdapterOperate(
            ChatAdapterOperate mChatAdapterOperate) {
        this.mChatAdapterOperate = mChatAdapterOperate;
    }


    @SuppressLint("NewApi")
    public AudioImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    public AudioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public AudioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public AudioImageView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * 下载时通知下载进度
     *
     * @param msg
     */
    @Override
    public void notifyMessage(ResourceMessage msg) {
        // 下载
        Log.i(TAG, "progress:" + msg.getProgress());
        // Failed or non-download notifications are only logged, and the observer stays registered.
        ResourceTaskMethod method = msg.getMethod();
        if (msg.isSuccess() && method.equals(ResourceTaskMethod.DOWNLOAD)) { //下载成功
            disposeDownloadMessage(msg);
        }
    }

    /**
     * 下载完成
     *
     * @param resourceMessage
     */
    private void disposeDownloadMessage(ResourceMessage resourceMessage) {
        String messageId = resourceMessage.getMessageId();
        String attachId = resourceMessage.getTempAttachId();
        // Removed under the same attachId and messageId pair that downloadVoiceFile registered, so
        // each successful download triggers one retry of case 3.
        ResourceMessageSubject.getInstance().removeObserver(attachId, messageId);
        Message messge = new Message();
        messge.what = 3;
        handler.sendMessage(messge);
    }

    /**
     * Stores the message and side, then posts what=3 instead of playing directly, so the file
     * check and playback run on the handler's thread.
     */
    public void startPlayVoice(MessageUiVo messageUiVo, boolean isSelf) {
        this.messageUiVo = messageUiVo;
        this.isSelf = isSelf;
        Message messge = new Message();
        messge.what = 3;
        handler.sendMessage(messge);
    }

    /**
     * 下载语音文件
     *
     * @param messageUiVo
     */
    private void downloadVoiceFile(MessageUiVo messageUiVo) {
        String messageId = messageUiVo.getMessageId();
        String attachId = messageUiVo.getAttachId();
        String chatId = messageUiVo.getChatId();
        String fileName = messageUiVo.getFileName();
        // Same path that case 3 checks, so the finished download is found on the retry.
        String filePath = FilePathUtil.getInstance().getAudioPath() + fileName;
        ResourceTask task = new ResourceTask();
        task.setAdded(new Date());
        task.setMessageId(messageId);
        task.setChatId(chatId);
        task.setTempAttachId(attachId);
        task.setSourceFilePath(filePath);
        task.setMethod(ResourceTaskMethod.DOWNLOAD);
        task.setUrl(ConfigUtil.getInst().getDownloadUrl(attachId));

        // Registered before the download starts, so a completion notification cannot arrive before
        // the observer exists.
        ResourceMessageSubject.getInstance().addObserver(this, attachId, messageId);
        MessageBizControl.getInstance().getIcResourceControl().download(chatId, task);
    }

    private void playVoice(String fileName, final boolean isSelf, final Context ctx, String timeStr) {
        // Duration in seconds, for example "12\"" gives 12. Parsing happens outside the try below,
        // so a value that is still not a number after stripping propagates as
        // NumberFormatException.
        int time = 3;
        if (!TextUtils.isEmpty(timeStr)) {
            // Quote marks are stripped before parsing, so a value of 5" becomes 5 seconds. The
            // 3-second default is used only when the value is empty.
            time = Integer.parseInt(timeStr.replaceAll("\"", ""));
        }
        if (isSelf) {
            setImageResource(R.drawable.self_record_animation_list);
        } else {
            setImageResource(R.drawable.other_record_animation_list);
        }
        // The cast relies on both drawables being animation lists. Stopping a running animation
        // first makes start() begin again from the first frame.
        final AnimationDrawable animation = (AnimationDrawable) getDrawable();
        animation.setOneShot(false);
        if (animation.isRunning()) {
            animation.stop();
        }
        animation.start();
        try {
            // Each play replaces the player's single listener, so only the latest caller receives
            // stopPlay. That callback plays a finish sound, stops the animation and posts 1 or 0
            // to restore the matching idle icon.
            SpeexPlayer.getIntance().setSpeexPlayerListener(
                    new SpeexPlayerListener() {
                        @Override
                        public void stopPlay() {
                            MediaPlayerUtil
                                    .playPlayFinishRecordVoice(ctx);
                            if (animation.isRunning()) {
                                animation.stop();
                            }
                            Message messge = new Message();
                            if (isSelf) {
                                messge.what = 1;
                            } else {
                                messge.what = 0;
                            }
                            handler.sendMessage(messge);
                        }

                    });
            String lastSpxPath = CacheUtil.getInstance().getLasgSpx();
            String spxPath = FilePathUtil.getInstance().getAudioPath() + fileName;
            // Replaying the cached last path uses startReplay. Any other path is saved as the new
            // last path and started with startPlay.
            if (lastSpxPath.equals(spxPath)) {
                SpeexPlayer.getIntance().startReplay(spxPath);
            } else {
                CacheUtil.getInstance().saveLastSpx(spxPath);
                SpeexPlayer.getIntance().startPlay(spxPath);
            }

            // Local receivers get the parsed duration under the "time" extra.
            Intent intent = new Intent();
            intent.setAction(Constants.getStartPlayVoiceReceiverAction(context));
            intent.putExtra("time", time);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception e) {
            // Player or broadcast failures are only printed, and the animation started above keeps
            // running.
            e.printStackTrace();
        }
    }
}
