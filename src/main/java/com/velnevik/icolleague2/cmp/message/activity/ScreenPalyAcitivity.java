/*
 * Plays one video full screen, with a round progress bar showing progress. The intent carries
 * either a serialized MessageUiVo under EXTRA_VODEO_URL or a videoId with a name and size; with
 * neither, nothing plays. Playback pauses in onPause and resumes in onResume unless it has
 * finished.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.cmp.message.view.LittleVideoView;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.view.RoundProgressBar;

/**
 * 视频播放界面
 */
public class ScreenPalyAcitivity extends BaseActivity {
    /**
     * Intent key for the serialized MessageUiVo to play, not for a plain URL string.
     */
    public static String EXTRA_VODEO_URL = "vodeo_url";

    private LittleVideoView videoView;
    private RoundProgressBar mRoundProgressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_paly);
        intView();
    }

    /**
     * 初始化控件.
     */
    public void intView() {
        mRoundProgressBar = (RoundProgressBar) findViewById(R.id.message_roundProgressBar);
        videoView = (LittleVideoView) findViewById(R.id.ScreenVideo);
        videoView.setVisibility(View.VISIBLE);
        videoView.setRoundProgressBar(mRoundProgressBar);
        // A MessageUiVo takes priority. Otherwise the video is played from its id, name and size
        // (0 if absent), and an empty id leaves the view idle.
        MessageUiVo messageUiVo = (MessageUiVo) getIntent().getSerializableExtra(EXTRA_VODEO_URL);
        if (messageUiVo != null) {
            videoView.playVideo(messageUiVo, false);
        } else {
        	String videoId = getIntent().getStringExtra("videoId");
        	String videoName = getIntent().getStringExtra("videoName");
        	long fileSize = getIntent().getLongExtra("fileSize", 0L);
        	if(!TextUtils.isEmpty(videoId)){
        		videoView.playVideoByUrl(videoId, videoName, fileSize, false);
        	}
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Restarts playback on return unless the video has already run to its end.
        if (videoView != null && !videoView.isPlayComplete()) {
            videoView.start();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mRoundProgressBar = null;
        videoView = null;
    }
}
