/*
 * Screen that loads a video's metadata from the path passed in the intent, hands the video to
 * MagicGifContainer for playback and step editing, and re-encodes the edited result to resultPath.
 * onCreate reads the path, loadMetadata fills size, rotation, bitrate, duration and location, and
 * only after that does setupPlayer configure the seek bar, zoom bar and container; if reading
 * metadata throws, the activity finishes instead. While playing, progressHandler reposts message
 * 666 to itself about every 10 ms to copy the container position into the seek bar, and container
 * callbacks and the play button start, stop or reset that loop. Saving runs on ThreadPool:
 * VideoProcessor decodes the source through an OES filter and a BitmapProviderFilter that asks the
 * container to draw each frame time, and its callback returns to the UI thread to open the success
 * screen or show a toast.
 */
package com.dravelor.recorder.video.magicGif;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.ox.av.muxer.VideoProcessor;
import com.ox.component.utils.thread.ThreadPool;
import com.ox.gpuimage.GPUImageFilterGroup;
import com.ox.gpuimage.GPUImageOESFilter;
import com.ox.gpuimage.util.LocationUtil;
import com.dravelor.recorder.R;
import com.dravelor.recorder.XActivity;
import com.dravelor.recorder.utils.VideoConfig;
import com.dravelor.recorder.video.VideoEditSuccessActivity;
import com.dravelor.recorder.video.container.BitmapProviderFilter;
import com.dravelor.recorder.video.videotrimmer.view.VideoFrameListView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class MagicGifActivity extends XActivity
        implements MagicGifContainer.StepChangeListener {

    /**
     * These fields are filled by MagicGifActivity_ViewBinding when ButterKnife.bind runs in
     * onCreate, so they are null before that call.
     */
    @BindView(R.id.loading_view) LottieAnimationView mLoadingView;
    @BindView(R.id.magic_gif_container) MagicGifContainer mMagicGifContainer;
    @BindView(R.id.magic_gif_play_btn) ImageView mBtnPlay;
    @BindView(R.id.frameList) VideoFrameListView mFrameList;
    @BindView(R.id.magic_gif_seek_bar) SeekBar mSeekBar;
    @BindView(R.id.magic_gif_undo_layout) MagicGifUndoLayout mMagicGifUndoLayout;
    @BindView(R.id.magic_gif_undo_btn) ImageView mBtnUndo;
    @BindView(R.id.magic_gif_zoom_layout) MagicGifZoomLayout mMagicGifZoomLayout;
    @BindView(R.id.zoom_view) SeekBar mZoomView;
    @BindView(R.id.magic_gif_zoom_size) TextView mTvZoomSize;

    /**
     * Holds the activity only through a WeakReference, so the filter calling it keeps no strong
     * reference to the screen; once the activity is collected getBitmap returns null.
     */
    private static class FrameBitmapProvider implements BitmapProviderFilter.BitmapProvider {

        private WeakReference<MagicGifActivity> activityRef;

        public FrameBitmapProvider(MagicGifActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public Bitmap getBitmap(long timeMs) {
            MagicGifActivity activity = activityRef.get();
            if (activity != null) {
                // Allocates a new ARGB_8888 bitmap at the output size on every call, e.g.
                // 1920x1080 takes 1920*1080*4 = 8,294,400 bytes, and the container draws the frame
                // for timeMs into it at scale 1.0.
                Bitmap bitmap = Bitmap.createBitmap(activity.outputWidth, activity.outputHeight, Bitmap.Config.ARGB_8888);
                return activity.mMagicGifContainer.drawFrame(bitmap, 1.0f, timeMs);
            } else {
                return null;
            }
        }
    }

    /**
     * Static, so the value is shared by all instances; readVideoPath replaces the default with the
     * intent extra, and every save writes to the same resultPath.
     */
    public static String videoPath = VideoConfig.getVideoDir() + File.separator + "demo.mp4";
    public static String resultPath = VideoConfig.getVideoDir() + File.separator + "result.mp4";
    /**
     * Committed zoom percent; the zoom bar stores half of it, so 100 maps to bar progress 50.
     */
    int zoomSize = 100;
    boolean undoPending;
    /**
     * 用于发布播放进度更新的处理程序
     */
    private Handler progressHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Schedules the next tick before updating, so the loop keeps running every ~10 ms
            // until something calls removeMessages(666), and any extra 666 message joins the same
            // loop.
            progressHandler.sendEmptyMessageDelayed(666, 10);
            updateProgress();
        }
    };
    private int rotation;
    private int bitrate;
    private String[] location;
    /**
     * Duration in milliseconds from metadata; it is the seek bar maximum and is passed to the
     * container.
     */
    private Long duration;
    int videoWidth;
    int videoHeight;
    /**
     * Output size keeps the raw metadata width and height, while videoWidth/videoHeight are
     * swapped for rotated video; the output pair sizes both the overlay bitmaps and the encoder.
     */
    int outputWidth;
    int outputHeight;

    private void readVideoPath() {
        // If the extra is absent, videoPath becomes null, setDataSource in loadMetadata throws,
        // and onCreate finishes the activity.
        videoPath = getIntent().getStringExtra("VIDEO_PATH");
    }

    private void updateProgress() {
        long mediaCurrenPositon = mMagicGifContainer.getMediaCurrenPositon();
        // The position is cast to int because the seek bar max is the duration in ms. setProgress
        // fires onProgressChanged with fromUser false, so each tick also calls seekTo on the
        // container with its own position.
        mSeekBar.setProgress((int) mediaCurrenPositon);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen is set before setContentView so the layout is first measured without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_magic_gif);
        ButterKnife.bind(this);
        readVideoPath();
        // A missing width, height or duration makes valueOf throw, and the catch ends the activity
        // before setupPlayer can touch any view.
        try {
            loadMetadata();
        } catch (Exception e) {
            finish();
            return;
        }
        setupPlayer();
    }

    private void setupPlayer() {
        setupSeekBar();
        setupZoom();
        mFrameList.setVideo(Uri.parse(videoPath));
        mMagicGifContainer.setVideoPath(videoPath);
        mMagicGifContainer.setOnVideoChangeListener(containerListener);
        mMagicGifContainer.setVideoSize(outputWidth, outputHeight);
        mMagicGifContainer.setDuration(duration);
        mMagicGifContainer.setOnStepChangeListener(this);
        // Undo stays disabled until onStepCountChanged reports at least one step.
        mBtnUndo.setClickable(false);
    }

    private void setupZoom() {
        mZoomView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The bar holds half the percent: progress 60 shows and previews 120%, but
                // zoomSize changes only when the zoom ok button is pressed.
                int value = progress * 2;
                mTvZoomSize.setText(String.valueOf(value) + "%");
                mMagicGifContainer.showPreview(true, value);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void setupSeekBar() {
        // The seek bar max is the duration in milliseconds, truncated to int.
        mSeekBar.setMax(new Long(duration).intValue());
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A user drag while playing switches the icon and stops the tick loop, so ticks no
                // longer overwrite the user's position; the container is told fromUser through
                // seekTo.
                if (fromUser) {
                    if (mMagicGifContainer.isPlaying()) {
                        mBtnPlay.setImageResource(R.drawable.icon_player_start);
                        progressHandler.removeMessages(666);
                    }
                }
                if (progress == 0) {
                    mMagicGifContainer.seekTo(0, fromUser);
                } else {
                    mMagicGifContainer.seekTo(progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Rotation and bitrate are optional and stay 0 when their keys are missing, while width,
     * height and duration are required. The retriever is released in finally whether or not a read
     * throws.
     */
    private void loadMetadata() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            String rotation = retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if (rotation != null) {
                this.rotation = Integer.valueOf(rotation);
            }
            String bitrate = retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_BITRATE);
            if (bitrate != null) {
                this.bitrate = Integer.valueOf(bitrate);
            }
            String width = retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            videoWidth = Integer.valueOf(width);
            outputWidth = videoWidth;
            String height = retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            videoHeight = Integer.valueOf(height);
            outputHeight = videoHeight;
            String duration = retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_DURATION);
            this.duration = Long.valueOf(duration);
            String location = retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_LOCATION);
            // The parsed location is kept only to pass on to VideoProcessor when saving.
            this.location = LocationUtil.parseLocation(location);
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // 视频旋转 90/270 度时交换宽高
        if (this.rotation == 90 || this.rotation == 270) {
            int tmp = videoWidth;
            videoWidth = videoHeight;
            videoHeight = tmp;
        }
    }

    private void saveGif() {
        showLoading();
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Filter order matters: the OES filter renders the decoded frame first, then the
                // bitmap provider filter applies the container-drawn overlay for the same frame
                // time.
                GPUImageFilterGroup filters = new GPUImageFilterGroup();
                filters.addFilter(new GPUImageOESFilter());
                BitmapProviderFilter bitmapProviderFilter = new BitmapProviderFilter(
                        new FrameBitmapProvider(MagicGifActivity.this));
                bitmapProviderFilter.setNeedRecycle(true);
                filters.addFilter(bitmapProviderFilter);

                File resultFile = new File(resultPath);
                VideoProcessor processor = null;
                try {
                    processor = new VideoProcessor(new File(videoPath), resultFile, filters,
                            outputWidth, outputHeight, rotation, bitrate, location,
                            new VideoProcessor.ProcessCallback() {
                                @Override
                                public void onProcessed(final File target) {
                                    // The callback is not assumed to run on the main thread, so
                                    // the view work is posted with runOnUiThread; a null target
                                    // signals that processing failed.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideLoading();
                                            if (target == null) {
                                                Toast.makeText(MagicGifActivity.this, R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                            // On success the result screen opens with resultPath
                                            // and this screen closes.
                                            VideoEditSuccessActivity.start(MagicGifActivity.this, resultPath);
                                            finish();
                                        }
                                    });
                                }
                            });
                    processor.process();
                } catch (IOException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            Toast.makeText(MagicGifActivity.this, R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removes pending 666 ticks and posted runnables so no seek bar update runs after the
        // activity is destroyed.
        progressHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Each callback posts its work to progressHandler, so tick control always runs on the main
     * looper whichever thread the container calls from.
     */
    private MagicGifContainer.VideoChangeListener containerListener
            = new MagicGifContainer.VideoChangeListener() {
        @Override
        public void onPlay() {
            progressHandler.post(new Runnable() {
                @Override
                public void run() {
                    startProgressUpdates();
                }
            });
        }

        @Override
        public void onPause() {
            progressHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Pausing from the container stops ticks and also moves the seek bar back to
                    // 0.
                    resetProgress();
                }
            });
        }

        @Override
        public void onStepRecorded() {
            progressHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A recorded step stops ticks but leaves the seek bar where it is.
                    stopProgressUpdates();
                }
            });
        }
    };

    @OnClick({R.id.magic_gif_play_btn, R.id.magic_gif_back_btn, R.id.magic_gif_save_btn, R.id.magic_gif_undo_btn, R.id.magic_gif_undo_cancel, R.id.magic_gif_undo_ok, R.id.magic_gif_zoom_btn, R.id.magic_gif_zoom_close, R.id.magic_gif_zoom_ok})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.magic_gif_play_btn:
                // Pausing stops the loop before pausing the container, so no tick reads a stale
                // position; the play branch starts the loop without changing the icon.
                if (mMagicGifContainer.isPlaying()) {
                    mBtnPlay.setImageResource(R.drawable.icon_player_start);
                    progressHandler.removeMessages(666);
                    mMagicGifContainer.pause();
                } else {
                    progressHandler.sendEmptyMessageDelayed(666, 10);
                    mMagicGifContainer.play();
                }
                break;
            case R.id.magic_gif_back_btn:
                finish();
                break;
            case R.id.magic_gif_save_btn:
                saveGif();
                break;
            case R.id.magic_gif_undo_btn:
                mMagicGifUndoLayout.setVisibility(View.VISIBLE);
                break;
            // Opening zoom restores the bar from the committed value: zoomSize 100 sets progress
            // 50 and previews at 100%.
            case R.id.magic_gif_zoom_btn:
                mMagicGifZoomLayout.setVisibility(View.VISIBLE);
                mTvZoomSize.setText(String.valueOf(zoomSize) + "%");
                mZoomView.setProgress(zoomSize / 2);
                mMagicGifContainer.showPreview(true, zoomSize);
                break;
            case R.id.magic_gif_undo_cancel:
                mMagicGifUndoLayout.setVisibility(View.GONE);
                undoPending = false;
                break;
            case R.id.magic_gif_undo_ok:
                mMagicGifContainer.undoLastStep();
                mMagicGifUndoLayout.setVisibility(View.GONE);
                undoPending = false;
                break;
            // Closing discards the slider change: zoomSize keeps its old value, so the next open
            // resets the bar to it.
            case R.id.magic_gif_zoom_close:
                mMagicGifZoomLayout.setVisibility(View.GONE);
                mMagicGifContainer.showPreview(false, zoomSize);
                break;
            // The preview is turned off with the old zoomSize, then the new value is read from the
            // bar, e.g. progress 75 gives 150, and applied to the container.
            case R.id.magic_gif_zoom_ok:
                mMagicGifZoomLayout.setVisibility(View.GONE);
                mMagicGifContainer.showPreview(false, zoomSize);
                zoomSize = mZoomView.getProgress() * 2;
                mMagicGifContainer.setZoomSize(zoomSize);
                break;
        }
    }

    @Override
    public void onStepCountChanged(int count) {
        // With no steps the undo button is disabled and dimmed to alpha 0.2; any positive count
        // restores full opacity and clicks.
        if (count == 0) {
            mBtnUndo.setClickable(false);
            mBtnUndo.setAlpha(0.2f);
        } else {
            mBtnUndo.setClickable(true);
            mBtnUndo.setAlpha(1f);
        }
    }

    private void showLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.playAnimation();
    }

    private void hideLoading() {
        mLoadingView.cancelAnimation();
        mLoadingView.setVisibility(View.GONE);
    }

    /**
     * 停止任何当前进度更新
     */
    public void stopProgressUpdates() {
        progressHandler.removeMessages(666);
    }

    /**
     * 停止进度更新并将进度归零
     */
    public void resetProgress() {
        progressHandler.removeMessages(666);
        mSeekBar.setProgress(0);
    }

    /**
     * 开始进度更新
     */
    public void startProgressUpdates() {
        progressHandler.sendEmptyMessageDelayed(666, 10);
    }
}
