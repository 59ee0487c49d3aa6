/*
 * Shows an edited video full screen so the user can preview it before saving. A caller can first
 * store playback settings with setSourceInfo and then call launch, which puts the path, save flag,
 * edit type, start position and auto-play flag into the intent. onCreate checks that the file
 * opens and works out the displayed width and height from the stored rotation plus any extra turn
 * in the shared source info. It locks the screen to landscape when the shown picture is wider than
 * tall. Each onResume builds a fresh player and each onPause tears it down, and the save button
 * posts a PreviewSaveEvent before closing.
 */
package com.dravelor.recorder.video;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.ox.component.utils.thread.ThreadPool;
import com.dravelor.recorder.R;
import com.dravelor.recorder.XActivity;
import com.dravelor.recorder.event.PreviewSaveEvent;
import com.dravelor.recorder.video.player.RecorderVideoPlayer;
import com.dravelor.recorder.video.player.VideoEditPreviewPlayer;
import com.dravelor.recorder.video.player.info.VideoEditPlayerInfo;

import org.greenrobot.eventbus.EventBus;

public class VideoEditPreviewActivity extends XActivity {

    private static final String EXTRA_VIDEO_PATH = "extra_video_path";
    private static final String EXTRA_NEED_SAVE = "EXTRA_NEED_SAVE";
    private static final String EXTRA_TYPE = "EXTRA_TYPE";
    private static final String EXTRA_PROGRESS = "EXTRA_PROGRESS";
    private static final String EXTRA_AUTO_START = "EXTRA_AUTO_START";

    private String videoPath;

    private VideoEditPreviewPlayer player;
    /**
     * Set in onCreate when landscape is requested, so that onResume waits 500 ms instead of 0
     * before building the player.
     */
    private boolean orientationChanged;
    /**
     * A value of -1 means the player is not asked to seek once it is ready.
     */
    private int startProgress;
    private View loadingView;
    private boolean needSave;
    private int editType;
    private boolean autoStart;
    /**
     * Static so that a caller can hand over an object the intent does not carry. onCreate and
     * onResume read it, and onDestroy sets it back to null, so it has to be set again before each
     * launch that needs it.
     */
    private static VideoEditPlayerInfo sourceInfo;

    public static void setSourceInfo(VideoEditPlayerInfo sourceInfo) {
        VideoEditPreviewActivity.sourceInfo = sourceInfo;
    }

    /**
     * A type of -1 turns saving off in onCreate, whatever needSave is passed.
     */
    public static void launch(Activity act, String path, boolean needSave, int type, int startProgress, boolean autoStart) {
        Intent intent = new Intent(act, VideoEditPreviewActivity.class);
        intent.putExtra(EXTRA_VIDEO_PATH, path);
        intent.putExtra(EXTRA_NEED_SAVE, needSave);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_PROGRESS, startProgress);
        intent.putExtra(EXTRA_AUTO_START, autoStart);
        act.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        videoPath = getIntent().getStringExtra(EXTRA_VIDEO_PATH);
        needSave = getIntent().getBooleanExtra(EXTRA_NEED_SAVE, true);
        editType = getIntent().getIntExtra(EXTRA_TYPE, -1);
        startProgress = getIntent().getIntExtra(EXTRA_PROGRESS, -1);
        autoStart = getIntent().getBooleanExtra(EXTRA_AUTO_START, false);
        // needSave defaults to true when the extra is missing, but an absent or -1 edit type
        // forces it to false, so the save button is only enabled for a known edit.
        if (editType == -1) {
            needSave = false;
        }

        // A null or empty path ends the screen with a toast before any layout is set.
        if (TextUtils.isEmpty(videoPath)) {
            Toast.makeText(this, R.string.failed_to_load_video, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // If setDataSource throws, the retriever is released and the screen closes, so width and
        // height are only read from a file that opened.
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
        } catch (Exception e) {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (java.io.IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            Toast.makeText(this, R.string.failed_to_load_video, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Missing rotation metadata leaves the rotation at 0.
        String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        float videoRotation = 0;
        if (rotation != null) {
            videoRotation = Integer.valueOf(rotation);
        }

        int w = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        int h = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

        try {
            retriever.release();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }

        int videoWidth;
        int videoHeight;
        // A rotation of 90 or 270 means the frames are shown sideways, so width and height swap.
        // For example, a 1920x1080 stream tagged 90 is treated as 1080 wide by 1920 tall.
        if (videoRotation == 90 || videoRotation == 270) {
            videoWidth = h;
            videoHeight = w;
        } else {
            videoWidth = w;
            videoHeight = h;
        }
        orientationChanged = false;
        // The extra turn from the source info is reduced modulo 360, so a stored 450 becomes 90.
        float displayRotation = 0.0f;
        if (sourceInfo != null && sourceInfo.rotationInfo != null) {
            displayRotation += sourceInfo.rotationInfo.rotation;
            displayRotation %= 360;
        }
        // Landscape is requested when the picture as shown is wider than tall. That happens for a
        // wide video turned 0 or 180, or a tall one turned 90 or 270. For example, 1080x1920 with
        // an extra 90 gives landscape. In every other case the orientation is left alone.
        if (videoWidth > videoHeight) {
            if (displayRotation == 0 || displayRotation == 180) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                orientationChanged = true;
            }
        } else {
            if (displayRotation == 90 || displayRotation == 270) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                orientationChanged = true;
            }
        }

        // The layout is set only after the orientation request, and after the early exits above.
        setContentView(R.layout.activity_video_edit_preview);
        loadingView = findViewById(R.id.edit_video_loading);
    }

    @Override
    protected void onPause() {
        // The player is released and removed on every pause, and onResume builds a new one.
        super.onPause();
        if (player != null) {
            player.release();
            // Removing the view from fl_parent keeps the next onResume from stacking a second
            // player on top of the old one.
            FrameLayout fl_parent = findViewById(R.id.fl_parent);
            fl_parent.removeView(player);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The player is built in a posted task. When onCreate asked for landscape, the task is
        // delayed by 500 ms.
        ThreadPool.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                player = new VideoEditPreviewPlayer(VideoEditPreviewActivity.this);
                player.setAutoLandscape(true);
                FrameLayout fl_parent = findViewById(R.id.fl_parent);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                fl_parent.addView(player, params);
                // sourceInfo may be null here when no caller set it.
                player.setVideoSource(videoPath, sourceInfo);
                player.setVideoPlayerCallBack(new RecorderVideoPlayer.VideoPlayerCallBack() {
                    @Override
                    public void onPlayerReady() {
                        loadingView.setVisibility(View.GONE);
                        // Waits 200 ms after the player reports ready, then seeks first and plays
                        // second, so auto-play starts from startProgress when one was given.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (startProgress != -1) {
                                    player.seekToProgress(startProgress);
                                }
                                if (autoStart) {
                                    player.play();
                                }
                            }
                        }, 200);
                    }

                    // Seek callbacks are required by the interface but do nothing on this screen.
                    @Override
                    public void onSeekStarted(SeekBar seekBar) {

                    }

                    @Override
                    public void onSeekStopped(SeekBar seekBar) {

                    }

                    @Override
                    public void onSeekProgressChanged(SeekBar seekBar, int progress) {

                    }
                });
                player.setOnBackClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                // Uses needSave as adjusted in onCreate, so the save button stays disabled when
                // the edit type was -1.
                player.setSaveBtnEnable(needSave);
                player.setOnSaveClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The event goes out before finish, so subscribers such as
                        // VideoEditSuccessActivity, which closes itself on PreviewSaveEvent, react
                        // while this screen is still ending.
                        EventBus.getDefault().post(new PreviewSaveEvent());
                        finish();
                    }
                });
            }
        }, orientationChanged ? 500 : 0);
    }

    @Override
    protected void onDestroy() {
        // Clearing sourceInfo here stops a later launch from picking up this preview's settings.
        super.onDestroy();
        if (player != null) {
            player.release();
        }
        if (sourceInfo != null) {
            sourceInfo = null;
        }
    }
}
