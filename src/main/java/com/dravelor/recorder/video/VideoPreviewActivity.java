/*
 * Plays a single recorded video full screen from a file path passed in the Intent, with back,
 * share, delete and edit actions. onCreate reads the video's rotation and size from its metadata
 * and requests landscape when the displayed frame is wider than it is tall. It then sets the
 * layout and registers for bus events. Each onResume discards any previous player view and builds
 * a new one, and onPause pauses it. Any OverlayEvent closes the screen, and onDestroy releases the
 * player and unregisters from the bus.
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
import com.dravelor.recorder.event.OverlayEvent;
import com.dravelor.recorder.ui.dialog.DeleteDialogActivity;
import com.dravelor.recorder.ui.record.ShareDialog;
import com.dravelor.recorder.utils.MediaTimeUtils;
import com.dravelor.recorder.video.player.RecorderVideoPlayer;
import com.dravelor.recorder.video.player.VideoPreviewMediaController;
import com.dravelor.recorder.video.player.VideoPreviewPlayer;
import com.dravelor.recorder.video.player.info.VideoEditPlayerInfo;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoPreviewActivity extends XActivity {

    /**
     * Opens the preview with only a path; the "from main" flag then reads as false and the list
     * position as 0.
     */
    public static void start(Activity activity, String path) {
        Intent starter = new Intent(activity, VideoPreviewActivity.class);
        starter.putExtra("extra_video_path", path);
        activity.startActivity(starter);
    }

    /**
     * The position travels with the Intent so a delete started from this screen can refer to the
     * same list entry.
     */
    public static void start(Activity activity, String path, boolean fromMain, int position) {
        Intent starter = new Intent(activity, VideoPreviewActivity.class);
        starter.putExtra("extra_video_path", path);
        starter.putExtra("key_from_main", fromMain);
        starter.putExtra("key_video_position", position);
        activity.startActivity(starter);
    }

    private String videoPath;
    private View loadingView;
    /**
     * Read from the Intent but not used by any method shown here.
     */
    private boolean fromMain;
    private int videoPosition;
    private VideoPreviewPlayer player;
    /**
     * Set in onCreate when landscape is requested; onResume uses it to choose a 500 ms or 0 ms
     * delay before building the player.
     */
    private boolean landscapeSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, which runs later in this
        // method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        videoPath = getIntent().getStringExtra("extra_video_path");
        fromMain = getIntent().getBooleanExtra("key_from_main", false);
        videoPosition = getIntent().getIntExtra("key_video_position", 0);
        if (TextUtils.isEmpty(videoPath)) {
            Toast.makeText(this, R.string.failed_to_load_video, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // The metadata read checks that the file opens and reports a width before any views
            // are built; each failure releases the retriever, shows a toast and finishes.
            MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
            try {
                metadataRetriever.setDataSource(videoPath);
            } catch (Exception e) {
                try {
                    metadataRetriever.release();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
                Toast.makeText(this, R.string.failed_to_load_video, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            String rotation = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            float rotationDegree = 0;
            if (rotation != null) {
                // The rotation is the angle stored in the file, e.g. 90 for a portrait clip
                // recorded on a sensor that is landscape by default.
                rotationDegree = Integer.valueOf(rotation);
            }
            String widthStr = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            if (TextUtils.isEmpty(widthStr)) {
                try {
                    metadataRetriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Toast.makeText(this, R.string.failed_to_load_video, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            int width = Integer.valueOf(widthStr);
            int height = Integer.valueOf(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            try {
                metadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            int valueWidth;
            int valueHeight;
            // For 90 or 270 the stored width and height swap to give the displayed size, e.g.
            // stored 1920x1080 at 90 is shown as 1080x1920.
            if (rotationDegree == 90 || rotationDegree == 270) {
                valueHeight = width;
                valueWidth = height;
            } else {
                valueHeight = height;
                valueWidth = width;
            }

            landscapeSet = false;
            // the screen is taken to be in its natural rotation
            float screenRotation = 0;
            // With screenRotation fixed at 0, only the wider-than-tall branch can request
            // landscape; a 1080x1920 displayed frame leaves the orientation as it is.
            if (valueWidth <= valueHeight) {
                if (screenRotation == 90 || screenRotation == 270) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    landscapeSet = true;
                }
            } else {
                if (screenRotation == 0 || screenRotation == 180) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    landscapeSet = true;
                }
            }
            // The layout, the loading view and the bus registration are only set up when the
            // metadata checks pass.
            setContentView(R.layout.activity_video_edit_preview);
            loadingView = findViewById(R.id.edit_video_loading);
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPreviewFinish(OverlayEvent event) {
        finish();
    }

    @Override
    protected void onPause() {
        // Only pauses; the player is released and replaced on the next resume.
        super.onPause();
        if (player != null) {
            player.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume and replaces the player view with a new one. The 500 ms
        // delay applies only when landscape was requested, so the player is created after the
        // orientation request has had time to apply.
        ThreadPool.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Any earlier player is removed from the parent and released first, so only one
                // player view and decoder stay active after repeated resumes.
                FrameLayout layout = (FrameLayout) findViewById(R.id.fl_parent);
                if (player != null) {
                    layout.removeView(player);
                    player.release();
                }
                player = new VideoPreviewPlayer(VideoPreviewActivity.this);
                // A fresh listener set is attached to each new player, since the old one was
                // released with its callbacks.
                player.setAutoLandscape(true);
                //add to parent
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layout.addView(player, layoutParams);

                player.setVideoSource(videoPath, new VideoEditPlayerInfo());
                player.setVideoPlayerCallBack(new RecorderVideoPlayer.VideoPlayerCallBack() {
                    @Override
                    public void onPlayerReady() {
                        // The loading view stays visible until the player reports ready; playback
                        // then starts after a further 300 ms.
                        loadingView.setVisibility(View.GONE);
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                player.play();
                            }
                        }, 300);
                    }

                    @Override
                    public void onSeekProgressChanged(SeekBar seekBar, int i) {
                    }

                    @Override
                    public void onSeekStarted(SeekBar seekBar) {
                    }

                    @Override
                    public void onSeekStopped(SeekBar seekBar) {
                    }
                });

                player.setOnPreviewPlayerClickListener(new VideoPreviewMediaController.ClickListener() {

                    @Override
                    public void onBack() {
                        finish();
                    }

                    @Override
                    public void onShare() {
                        // The dialog is shown first so its window exists, then it is widened to
                        // full screen width and given a transparent background.
                        ShareDialog shareDialog = new ShareDialog(VideoPreviewActivity.this, videoPath);
                        shareDialog.show();
                        Window window = shareDialog.getWindow();

                        WindowManager.LayoutParams layoutParams = window.getAttributes();
                        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                        window.setAttributes(layoutParams);
                        window.setBackgroundDrawableResource(android.R.color.transparent);
                    }

                    @Override
                    public void onDelete() {
                        // Passes the path, the list position from the Intent and true to the
                        // delete screen; this screen stays open.
                        DeleteDialogActivity.startAtPosition(VideoPreviewActivity.this, videoPath, videoPosition, true);
                    }

                    @Override
                    public void onEdit() {
                        // The editor is opened and this preview is finished, so going back does
                        // not return here.
                        VideoEditActivity.startEditor(VideoPreviewActivity.this, videoPath);
                        VideoPreviewActivity.this.finish();
                    }
                });

                // The total time label and the file name label are both derived from the path.
                String totalTime = MediaTimeUtils.formatFileDuration(videoPath);
                player.setBottomTotalTime(totalTime);

                File file = new File(videoPath);
                String fileName = file.getName();
                player.setBottomFileName(fileName);
            }
        }, landscapeSet ? 500 : 0);
    }


    @Override
    protected void onDestroy() {
        // Releases the player created in onResume and removes this activity from the bus.
        super.onDestroy();
        if (player != null) {
            player.release();
        }
        EventBus.getDefault().unregister(this);
    }
}
