/*
 * Plays the video at the given address in a VideoView with the standard playback controls, pausing
 * it while the screen is paused and releasing it when the screen is destroyed.
 */
package com.velnevik.icolleague2.common.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.MediaController;
import android.widget.VideoView;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.base.BaseActivity;

/**
 * Plays one video of a trade preview full screen. Extras: "videoUrl" (the address) and "title".
 */
public class PlayVideoActivity extends BaseActivity {

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        showBackButton();
        String title = getIntent().getStringExtra("title");
        // A missing or empty title falls back to "视频".
        setTitle(TextUtils.isEmpty(title) ? "视频" : title);

        videoView = (VideoView) findViewById(R.id.play_video_view);
        // The MediaController adds play, pause and seek controls over the video.
        videoView.setMediaController(new MediaController(this));
        String videoUrl = getIntent().getStringExtra("videoUrl");
        // With no address, nothing is loaded and the screen stays blank.
        if (!TextUtils.isEmpty(videoUrl)) {
            videoView.setVideoURI(Uri.parse(videoUrl));
            videoView.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback pauses when the screen is paused and does not resume by itself.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stopPlayback releases the player that setVideoURI opened.
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }
}
