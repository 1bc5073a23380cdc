/*
 * Records a short video from the camera into one MP4 file, plays it back on the same preview
 * surface, and hands the file name back to the calling screen. The central button's view tag acts
 * as a small state machine: "record", then "stopRecord", then "startPlay" and "stopPlay"
 * alternate, and each step rewrites the tag to name the next action. The camera is opened in
 * surfaceCreated or recordAgain and handed to MediaRecorder through unlock in startRecorder.
 * freeCameraResource takes it back with lock and releases it. A Handler tick once per second
 * updates the time and size labels and stops the recording at the tenth second. The send button
 * stores the file name through CacheUtil and finishes with RESULT_OK.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.view.CustomDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Acts as its own SurfaceHolder callback, so opening and releasing the camera follows the preview
 * surface's lifetime. It is also the click listener for all five controls registered in onCreate.
 */
public class VideoActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {

    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 555;
    /**
     * True only between a successful recorder.start() and the next recorder release in stopRecord,
     * startRecorder or the send button.
     */
    private boolean recording;
    /**
     * Full output path, built once in startRecorder and then reused, so a remake overwrites the
     * same file; startPlay reads it as the playback source.
     */
    private String fileName;
    /**
     * Read by the timer for the growing file's length; it is cleared only in onDestroy, so a new
     * file name is built at most once per activity.
     */
    private File myRecVideoFile;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private TextView tvTime, tvSize, mLeftOperateTv, mRightOperateTv;
    private ImageView mOperateIv, mChangeIv, mFlashIv;
    private MediaRecorder recorder;
    private Handler handler;
    /**
     * Elapsed recording time shown by timeRun; every path that releases the recorder puts both
     * back to zero.
     */
    private int minute = 0;
    private int second = 0;
    /**
     * name is the bare file name the send button stores; size keeps its previous text while the
     * file is still empty.
     */
    private String time = "", size = "", name = "";
    private Camera camera;
    private MediaPlayer mediaPlayer1;
    private int totalTime = 0;
    /**
     * Chooses which camera getCameraIndex opens, whether autofocus and initCamera run, and which
     * orientation hint the recorder gets.
     */
    private boolean isForntCamera = false;
    /**
     * Ticks once per second while recording and reschedules itself before advancing the counters.
     */
    private Runnable timeRun = new Runnable() {
        public void run() {
            try {
                if (myRecVideoFile != null) {
                    // Size label example: 2,500,000 bytes is at least 1,048,576, so it becomes
                    // 2500000/1024/1024 = 2 and shows "2M/10M"; 3,000 bytes shows "2K/10M".
                    long lenth = myRecVideoFile.length();
                    if (lenth < 1024 && lenth > 0) {
                        size = String.format("%dB/%s", lenth, "10M");
                    } else if (lenth >= 1024 && lenth < 1024 * 1024) {
                        lenth /= 1024;
                        size = String.format("%dK/%s", lenth, "10M");
                    } else if (lenth >= 1024 * 1024) {
                        lenth = lenth / 1024 / 1024;
                        size = String.format("%dM/%s", lenth, "10M");
                    }
                }
                time = String.format("%02d:%02d", minute, second);
                tvSize.setText(size);
                tvTime.setText(time);
                // The first run, 10 ms after start, shows 00:00. The eleventh run, about ten
                // seconds later, sees second == 10, so recording stops, the warning dialog opens
                // and no further tick is posted.
                if (second == 10) {
                    stopRecord();
                    showWarnning();
                    return;
                } else if (handler != null) {
                    handler.postDelayed(timeRun, 1000);
                }
                // The counter advances after the label is drawn, so the label always shows the
                // count from before this tick.
                second++;
                if (second == 60) {
                    minute++;
                    second = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        //强制竖屏显示
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Drives timeRun; each stop path removes the callbacks from it, and null checks guard it
        // after onDestroy clears it.
        handler = new Handler();
        this.mSurfaceView = (SurfaceView) findViewById(R.id.videoView);
        this.tvTime = (TextView) findViewById(R.id.tv_video_time);
        this.tvSize = (TextView) findViewById(R.id.tv_video_size);
        this.mLeftOperateTv = (TextView) findViewById(R.id.message_vedio_left_operate_tv);
        this.mRightOperateTv = (TextView) findViewById(R.id.message_vedio_right_operate_tv);
        this.mOperateIv = (ImageView) findViewById(R.id.message_vedio_operate_iv);
        this.mChangeIv = (ImageView) findViewById(R.id.message_vedio_change_iv);
        this.mFlashIv = (ImageView) findViewById(R.id.message_vedio_touch_mode_iv);
        // Starts as "record" so the first tap on the central button begins recording.
        this.mOperateIv.setTag("record");

        this.mLeftOperateTv.setOnClickListener(this);
        this.mRightOperateTv.setOnClickListener(this);
        this.mOperateIv.setOnClickListener(this);
        this.mChangeIv.setOnClickListener(this);
        this.mFlashIv.setOnClickListener(this);

        try {
            this.mSurfaceHolder = this.mSurfaceView.getHolder();
            this.mSurfaceHolder.addCallback(this);
            // Push buffers are the surface type old Android versions need for a camera preview;
            // newer versions ignore the setting.
            this.mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            this.mSurfaceHolder.setKeepScreenOn(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //延时显示操作栏
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    findViewById(R.id.operate_layout).setVisibility(View.VISIBLE);
                    if (FindFrontCamera() > -1) {
                        mChangeIv.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, 800);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void onClick(View v) {
        // Dispatches on the tag left by the previous step; a missing or unknown tag does nothing.
        if (v.getId() == R.id.message_vedio_operate_iv) {
            String tag = "";
            if (v.getTag() != null) {
                tag = v.getTag().toString();
            }
            switch (tag) {
                case "record":
                    startRecorder();
                    break;
                case "stopRecord":
                    stopRecord();
                    break;
                case "startPlay":
                    startPlay();
                    break;
                case "stopPlay":
                    stopPlay();
                    break;
                default:
                    break;
            }

        } else if (v.getId() == R.id.message_vedio_left_operate_tv) {
            // The left label reads remake only after stopRecord has set it; otherwise it reads
            // cancel and the activity closes without a result.
            if (TextUtils.equals(mLeftOperateTv.getText().toString(), getString(R.string.message_label_vedio_remake))) {
                recordAgain();
            } else {
                finish();
            }
        } else if (v.getId() == R.id.message_vedio_right_operate_tv) {
            // Send: any running recording is stopped first so the file is closed before finishing,
            // and the timer is removed so it cannot fire afterwards.
            if (recorder != null) {
                releaseMediaRecorder();
                minute = 0;
                second = 0;
                recording = false;
            }

            if (handler != null) {
                handler.removeCallbacks(timeRun);
            }
            // name stays empty until startRecorder has built a file name, so sending before any
            // take stores nothing but still returns RESULT_OK with an empty intent.
            if (!TextUtils.isEmpty(name)) {
                CacheUtil.getInstance().saveVideoFileName(name);
            }
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();

        } else if (v.getId() == R.id.message_vedio_change_iv) {//切换摄像头
            try {
                // Facing is flipped first because recordAgain reopens whichever camera
                // getCameraIndex picks and immediately starts recording with it.
                isForntCamera = !isForntCamera;
                recordAgain();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (v.getId() == R.id.message_vedio_touch_mode_iv) {//闪光灯设置
            try {
                // With no open camera, for example after stopRecord freed it, Camera.open() opens
                // a default camera just to change its flash mode.
                boolean openedHere = camera == null;
                if (openedHere) {
                    camera = Camera.open();
                }
                Camera.Parameters mParameters = camera.getParameters();
                //通过getFlashMode()获取当前闪光灯状态,FLASH_MODE_AUTO:自动模式,FLASH_MODE_OFF:关闭,FLASH_MODE_ON:打开
                if (mParameters.getFlashMode().equalsIgnoreCase(
                        Camera.Parameters.FLASH_MODE_AUTO)) {
                    mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    mFlashIv.setImageResource(R.drawable.camera_btn_flash_on);
                    camera.setParameters(mParameters);
                } else if (mParameters.getFlashMode().equalsIgnoreCase(
                        Camera.Parameters.FLASH_MODE_ON)) {
                    mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    // 重新设置camera的参数
                    camera.setParameters(mParameters);
                    // A camera opened here is released only when switching to off; in the other
                    // two branches it stays in the camera field for later steps.
                    if (openedHere) {
                        camera.release();
                        camera = null;
                    }
                    mFlashIv.setImageResource(R.drawable.camera_btn_flash_off);
                } else {
                    mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                    camera.setParameters(mParameters);
                    mFlashIv.setImageResource(R.drawable.camera_btn_flash_auto);
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * 重新录制
     */
    private void recordAgain() {
        // Restores the pre-recording controls, drops any playback and reopens the camera chosen by
        // isForntCamera. It ends in startRecorder, so remaking or switching cameras starts
        // recording at once rather than waiting for a tap.
        this.mOperateIv.setVisibility(View.VISIBLE);
        this.mOperateIv.setImageResource(R.drawable.camera_btn_record);
        this.mOperateIv.setTag("record");
        this.mChangeIv.setVisibility(View.VISIBLE);
        this.mRightOperateTv.setVisibility(View.INVISIBLE);
        this.mLeftOperateTv.setText(R.string.base_label_cancel);
        releaseMediaPlayer();
        // The held camera must be released before opening one again, because Camera.open throws
        // while the device camera is in use.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        int CammeraIndex = getCameraIndex();//默认后置
        camera = Camera.open(CammeraIndex);
        try {
            camera.setPreviewDisplay(mSurfaceHolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The preview is rotated 90 degrees to match the forced portrait layout.
        camera.setDisplayOrientation(90);
        camera.startPreview();
        // Only the back camera is autofocused; once focus succeeds, initCamera applies its
        // parameters.
        if (!isForntCamera) {//前置不自动聚焦
            camera.autoFocus(new Camera.AutoFocusCallback() {
                public void onAutoFocus(boolean success, Camera camera) {
                    if (success) {
                        initCamera();
                        camera.cancelAutoFocus();// 聚焦成功后初始化相机参数
                    }
                }
            });
        }
        startRecorder();
    }


    /**
     * 结束录像
     */
    private void stopRecord() {
        // Ends recording, frees the camera so the surface can show playback, and offers play,
        // remake and send.
        if (recorder != null) {
            releaseMediaRecorder();
            minute = 0;
            second = 0;
            recording = false;
        }
        freeCameraResource();
        this.mOperateIv.setTag("startPlay");
        this.mOperateIv.setImageResource(R.drawable.video_btn_play);
        this.mLeftOperateTv.setText(R.string.message_label_vedio_remake);
        this.mRightOperateTv.setVisibility(View.VISIBLE);
        if (handler != null) {
            handler.removeCallbacks(timeRun);
        }
        // tvTime still holds the last tick's text. If it is empty or 00:00, the take is rejected
        // with a toast and recordAgain restarts recording immediately.
        if (TextUtils.isEmpty(tvTime.getText().toString()) || TextUtils.equals("00:00", tvTime.getText().toString())) {
            Toast.makeText(this, R.string.message_label_chatvideo_too_short, Toast.LENGTH_SHORT).show();
            recordAgain();
        }
    }

    /**
     * 开始播放
     */
    private void startPlay() {
        // An existing player is reused; reset returns it to the idle state so setDataSource can be
        // called again. prepare is synchronous and blocks the UI thread until the file is ready.
        try {
            this.mOperateIv.setTag("stopPlay");
            this.mOperateIv.setImageResource(R.drawable.video_btn_pause);
            if (mediaPlayer1 == null) {
                mediaPlayer1 = new MediaPlayer();
                mediaPlayer1.seekTo(0);
            }
            mediaPlayer1.reset();
            mediaPlayer1.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer1.setDataSource(fileName);
            mediaPlayer1.setDisplay(mSurfaceHolder);
            mediaPlayer1.prepare();
            mediaPlayer1.start();
            // On completion the play tag is restored and the player released, so the next tap
            // builds a new player.
            mediaPlayer1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    tvTime.setVisibility(View.VISIBLE);
                    mOperateIv.setImageResource(R.drawable.video_btn_play);
                    mOperateIv.setTag("startPlay");
                    releaseMediaPlayer();
                }
            });
            // The time label is hidden while playing and shown again on completion or pause.
            tvTime.setVisibility(View.INVISIBLE);

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 暂停播放
     */
    private void stopPlay() {
        // Reached only while the tag is "stopPlay", which startPlay sets. In either branch the
        // player is released at the end, so the next play tap starts from the beginning.
        this.mOperateIv.setTag("startPlay");
        this.mOperateIv.setImageResource(R.drawable.video_btn_play);
        if (mediaPlayer1.isPlaying()) {
            mediaPlayer1.pause();
            tvTime.setVisibility(View.VISIBLE);

        } else {
            mediaPlayer1.start();
            tvTime.setVisibility(View.INVISIBLE);
        }
        if (handler != null) {
            handler.removeCallbacks(timeRun);
        }
        releaseMediaPlayer();
    }

    /**
     * Opens the selected camera when the surface appears, unless recordAgain or the flash button
     * already holds one; only the back camera gets initCamera.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (camera == null) {
                try {
                    int CammeraIndex = getCameraIndex();
                    camera = Camera.open(CammeraIndex);
                    camera.setPreviewDisplay(mSurfaceHolder);// 通过surfaceview显示取景画面
                    if (!isForntCamera) {
                        initCamera();// 前置不初始化设置
                    }
                    camera.startPreview();
                } catch (IOException e) {
                    e.printStackTrace();
                    camera.release();
                    camera = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mSurfaceView != null) {
                mSurfaceView.setVisibility(View.GONE);
            }
            showMissingPermissionDialog(getString(R.string.base_dialog_open_camera_fail), true);
        }
    }

    /**
     * Restarts the preview after any size or format change; if no camera could be opened, the
     * resulting exception is only printed.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        try {
            camera.startPreview();// 开启预览
            if (!isForntCamera) {
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    public void onAutoFocus(boolean success, Camera camera) {
                        if (success) {
                            try {
                                initCamera();// 实现相机的参数初始化
                                camera.cancelAutoFocus();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets JPEG picture format, continuous-picture focus and the display orientation. If the
     * device rejects a value, setParameters throws and the earlier parameters stay in effect.
     */
    private void initCamera() {
        try {
            Camera.Parameters parameters = camera.getParameters();
            // 获取mCamera相机的参数设置
            parameters = camera.getParameters();
            parameters.setPictureFormat(ImageFormat.JPEG);// 照片格式
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            setDispaly(parameters, camera);
            camera.setParameters(parameters);// 设置相机参数
            camera.startPreview();
            camera.cancelAutoFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the string SDK level. From level 8 the preview is rotated through reflection; below
     * that only the rotation parameter is set, and the caller applies it with setParameters.
     */
    private void setDispaly(Camera.Parameters parameters, Camera camera) {
        try {
            if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
                setDisplayOrientation(camera, 90);
            } else {
                parameters.setRotation(90);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks up Camera.setDisplayOrientation(int) by reflection and invokes it with angle; any
     * failure is silently ignored and the orientation stays unchanged.
     */
    private void setDisplayOrientation(Camera camera, int angle) {
        try {
            Method downPolymorphic;
            downPolymorphic = camera.getClass().getMethod("setDisplayOrientation",
                    new Class[]{int.class});
            if (downPolymorphic != null)
                downPolymorphic.invoke(camera, new Object[]{angle});
        } catch (Exception e1) {
        }
    }

    /**
     * Releases the camera when the preview surface goes away; surfaceCreated reopens it when the
     * surface returns, because the field is then null.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 录制时间过长提示
     */
    private void showWarnning() {
        // Shown after timeRun stops at the tenth second. Remake discards the take and records
        // again at once, while OK only closes the dialog and leaves the stopped take ready to play
        // or send.
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
        customBuilder.setTitle(R.string.base_dialog_warnning);
        customBuilder.setMessage(R.string.message_label_record_too_long);
        customBuilder.setNegativeButton(R.string.message_label_vedio_remake,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        recordAgain();
                    }
                });
        customBuilder.setPositiveButton(R.string.base_label_sure,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Returns the index of the first front-facing camera, or -1 when there is none or the query
     * fails.
     */
    private int FindFrontCamera() {
        try {
            int cameraCount;
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            cameraCount = Camera.getNumberOfCameras();
            for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
                Camera.getCameraInfo(camIdx, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    return camIdx;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Same search for the first back-facing camera, with -1 on none or failure.
     */
    private int FindBackCamera() {
        try {
            int cameraCount;
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            cameraCount = Camera.getNumberOfCameras();
            for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
                Camera.getCameraInfo(camIdx, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) { // 判断后置摄像头
                    return camIdx;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * 获取要打开的摄像头的ID
     */
    private int getCameraIndex() {
        // May return -1 when no camera faces the chosen way; callers pass the value straight to
        // Camera.open.
        return isForntCamera ? FindFrontCamera() : FindBackCamera();

    }

    /**
     * Stops the player only if it is playing; a failure in stop or release is swallowed and leaves
     * the field set.
     */
    private void releaseMediaPlayer() {
        if (mediaPlayer1 != null) {
            try {
                if (mediaPlayer1.isPlaying()) {
                    mediaPlayer1.stop();
                }
                mediaPlayer1.release();
                mediaPlayer1 = null;
            } catch (Exception e) {
            }

        }
    }

    /**
     * stop throws when no valid data has been recorded yet, for example right after start; finally
     * still releases and clears the field, so a fresh recorder can always be created afterwards.
     */
    private void releaseMediaRecorder() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                recorder.release();
                recorder = null;
            }

        }
    }

    /**
     * 释放相机资源
     */
    private void freeCameraResource() {
        // lock takes the camera back from MediaRecorder after startRecorder's unlock, then the
        // camera is released; an error is only printed and may leave the field set.
        try {
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.lock();
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 开始录像
     */
    public void startRecorder() {
        // A leftover recorder is released and the counters reset first, so each recording starts
        // from 00:00.
        if (recorder != null) {
            releaseMediaRecorder();
            minute = 0;
            second = 0;
            recording = false;
        }
        if (!recording) {
            try {
                mChangeIv.setVisibility(View.GONE);
                if (recorder == null) {
                    recorder = new MediaRecorder();
                } else {
                    recorder.reset();
                }
                // The camera must be unlocked before setCamera so MediaRecorder can use it, and it
                // must already be open; a null camera throws here and recording does not start.
                camera.unlock();
                recorder.setCamera(camera);
                recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                // The hint rotates the stored video for portrait: 90 degrees for the back camera,
                // 270 for the front.
                if (!isForntCamera) {
                    recorder.setOrientationHint(90);
                } else {
                    recorder.setOrientationHint(270);
                }
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                String deviceMan = Build.MANUFACTURER;
                // Frame size and bit rate come from the 480p profile, falling back to QVGA when
                // get returns null.
                CamcorderProfile cp = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
                if (cp == null) {
                    cp = CamcorderProfile.get(CamcorderProfile.QUALITY_QVGA);
                }
                // On samsung devices the whole profile is applied with its audioCodec field set to
                // 1; elsewhere format, encoders and size are set one by one.
                if (deviceMan.equals("samsung")) {
                    cp.audioCodec = 1;
                    recorder.setProfile(cp);
                } else {
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC); // 设置音频编码格式
                    recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264); // 设置视频编码
                    recorder.setVideoSize(cp.videoFrameWidth, cp.videoFrameHeight); // 设置分辨率
                    // Bit rate is capped at 1,048,576 bps: a profile rate of 2,000,000 gives
                    // 1,048,576, while 800,000 is kept.
                    if (cp.videoBitRate > 1024 * 1024) {
                        recorder.setVideoEncodingBitRate(1024 * 1024); // 设置比特率
                    } else {
                        recorder.setVideoEncodingBitRate(cp.videoBitRate);
                    }
                }
                recorder.setPreviewDisplay(mSurfaceView.getHolder().getSurface());
                // The name is VID_ followed by eight date digits, an underscore, six time digits
                // and .mp4, inside FilePathUtil's video folder; later takes reuse this path.
                if (myRecVideoFile == null) {
                    Date date = new Date();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
                    name = "VID_" + sdf.format(date) + ".mp4";
                    fileName = FilePathUtil.getInstance().getVideoPath() + name;
                    myRecVideoFile = new File(fileName);
                }
                recorder.setOutputFile(fileName);

                // prepare must follow every setter above; start then begins writing to fileName.
                recorder.prepare();
                recorder.start();
                recording = true;
                mOperateIv.setTag("stopRecord");
                mOperateIv.setImageResource(R.drawable.camera_btn_stop);
                mLeftOperateTv.setText(R.string.base_label_cancel);
                mRightOperateTv.setVisibility(View.INVISIBLE);
                tvTime.setVisibility(View.VISIBLE);
                if (handler != null) {
                    // The first tick comes after only 10 ms, so 00:00 and the current size appear
                    // almost at once.
                    handler.postDelayed(timeRun, 10);
                }

            } catch (Exception e) {
                Log.i("info", "camar = " + e.getMessage());
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the player, then the recorder, then the camera, so the camera is locked back
        // only after the recorder has let it go. It then stops the timer and clears the fields;
        // the null checks on handler elsewhere rely on this.
        releaseMediaPlayer();
        releaseMediaRecorder();
        freeCameraResource();
        try {
            if (handler != null) {
                handler.removeCallbacks(timeRun);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        myRecVideoFile = null;
        mSurfaceView = null;
        mSurfaceHolder = null;
        tvTime = null;
        tvSize = null;
        mLeftOperateTv = null;
        mRightOperateTv = null;
        mOperateIv = null;
        mChangeIv = null;
        mFlashIv = null;
        recorder = null;
        handler = null;
        camera = null;
        timeRun = null;
        mediaPlayer1 = null;
        super.onDestroy();
    }
}
