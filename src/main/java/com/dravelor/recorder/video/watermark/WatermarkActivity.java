/*
 * Lets the user place stickers over a video and export the video with them drawn in. onCreate
 * reads the path from the intent and the metadata, fits the preview to the screen, and hooks a
 * GPUImage surface whose texture callback creates the MediaPlayer. A main-thread handler polls the
 * playback position into the seek bar, and each seek bar change sets the ContainerView's current
 * time. A chosen sticker goes into both the container and the time list. Export releases the
 * player and runs a VideoProcessor on a pool thread; its filter asks a weakly held provider for
 * the stickers drawn at each frame's time.
 */
package com.dravelor.recorder.video.watermark;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.ox.av.muxer.VideoProcessor;
import com.ox.component.utils.DisplayUtils;
import com.ox.component.utils.thread.ThreadPool;
import com.ox.gpuimage.GPUImage;
import com.ox.gpuimage.GPUImageFilterGroup;
import com.ox.gpuimage.GPUImageOESFilter;
import com.ox.gpuimage.IRenderCallback;
import com.ox.gpuimage.Rotation;
import com.ox.gpuimage.util.LocationUtil;
import com.dravelor.recorder.R;
import com.dravelor.recorder.XActivity;
import com.dravelor.recorder.event.StickerTimeChangedEvent;
import com.dravelor.recorder.utils.ToastUtils;
import com.dravelor.recorder.utils.VideoConfig;
import com.dravelor.recorder.video.VideoEditSuccessActivity;
import com.dravelor.recorder.video.container.BitmapProviderFilter;
import com.dravelor.recorder.video.container.ContainerView;
import com.dravelor.recorder.video.container.emoji.EmojiLoadCallback;
import com.dravelor.recorder.video.container.emoji.EmojiManager;
import com.dravelor.recorder.video.container.emoji.EmojiPanelController;
import com.dravelor.recorder.video.container.emoji.ui.StickerView;
import com.dravelor.recorder.video.container.module.EmojiBean;
import com.dravelor.recorder.video.videotrimmer.view.VideoFrameListView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WatermarkActivity extends XActivity {


    /**
     * Fixed output path for every export; the success screen is given this path, not the file
     * passed to onProcessed.
     */
    public static String resultPath = VideoConfig.getVideoDir() + File.separator + "result.mp4";
    /**
     * Static, set from the intent in readVideoPath, then read by the frame list, the player and
     * the exporter.
     */
    public static String videoPath;

    /**
     * The encoded stream size from metadata, never swapped or scaled; it sizes the exported
     * overlay.
     */
    int originalWidth;
    int originalHeight;
    /**
     * After readMetadata these hold the display-oriented size, swapped for rotation 90 or 270;
     * computeVideoSize then overwrites them with the on-screen preview size in pixels.
     */
    int videoWidth;
    int videoHeight;
    /**
     * Degrees from metadata; stays 0 when the key is absent.
     */
    private int rotation;
    private int bitrate;
    private String[] location;
    @BindView(R.id.frameList)
    VideoFrameListView mFrameList;
    @BindView(R.id.intercept_layout)
    ViewGroup mViewRoot;
    @BindView(R.id.play_surfaceView)
    GLSurfaceView mSurfaceView;
    @BindView(R.id.container_view)
    ContainerView mContainerView;
    @BindView(R.id.loading_view)
    LottieAnimationView mLoadingView;
    @BindView(R.id.btn_play)
    ImageView mBtnPlay;
    @BindView(R.id.magic_gif_seek_bar)
    SeekBar mSeekBar;
    @BindView(R.id.list_view)
    RecyclerView mRv;


    /**
     * Milliseconds. readMetadata throws when the key is missing, and onCreate then finishes before
     * setupSeekBar unboxes it.
     */
    private Long duration;

    MediaPlayer mediaPlayer;

    /**
     * Each message first schedules the next one 10 ms later, so polling continues until
     * pausePlayback removes message 6 or onDestroy clears the queue.
     */
    private Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressHandler.sendEmptyMessageDelayed(6, 10);
            updateProgress();
        }
    };


    /**
     * setProgress from code reaches the listener with fromUser false, so this only moves the
     * container's time and never seeks.
     */
    private void updateProgress() {
        if (mediaPlayer != null) {
            int currentPosition = mediaPlayer.getCurrentPosition();
            mSeekBar.setProgress(currentPosition);
        }
    }


    private void readVideoPath() {
        videoPath = getIntent().getStringExtra("VIDEO_PATH");
    }


    private StickerView stickerView;

    private EmojiPanelController stickerManager;


    /**
     * Fires when sticker data is ready; the panel is reloaded only if it has already been
     * inflated.
     */
    private EmojiLoadCallback stickerListener = new EmojiLoadCallback() {
        @Override
        public void onReady() {
            if (stickerView != null) {
                EmojiManager.version = 2;
                stickerView.hideLoading();
                stickerView.reload();
            }
        }
    };

    /**
     * pausePlayback resets the play icon and stops polling; progress 0 sends the container's time
     * back to 0 through the seek bar listener.
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            pausePlayback();
            mSeekBar.setProgress(0);

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_watermark);
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);

        readVideoPath();

        // readMetadata throws for an unreadable file or a missing width, height or duration;
        // returning here stops the later steps from using unset sizes.
        try {
            readMetadata();
        } catch (Exception e) {
            finish();
            return;
        }


        mFrameList.setVideo(Uri.parse(videoPath));


        // Must follow readMetadata, since it scales the swapped sizes, and must precede
        // adjustViewRootSize, which applies the result.
        computeVideoSize();


        adjustViewRootSize();


        // The MediaPlayer does not exist yet after this call; it is made only once the surface
        // texture is created, so mediaPlayer can be null until then.
        setupGpuImage();


        // Needs duration, which readMetadata has set by this point.
        setupSeekBar();

        setupRecycler();


        mContainerView.setHaveSetting(false);


        // Created before showStickerView, which passes it to the inflated panel.
        stickerManager = new EmojiPanelController(this);
        stickerManager.setListener(stickerListener);

        showStickerView();

    }

    private StickerTimeAdapter stickerAdapter;

    private void setupRecycler() {
        stickerAdapter = new StickerTimeAdapter();
        mRv.setLayoutManager(new LinearLayoutManager(this));
        mRv.setAdapter(stickerAdapter);

    }

    private void setupSeekBar() {
        // The maximum is the duration in ms, in the same unit as getCurrentPosition; for example,
        // a 65000 ms clip gives a range of 0 to 65000.
        mSeekBar.setMax(new Long(duration).intValue());
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags pause and seek; without the fromUser check, every 10 ms poll would
                // pause playback.
                if (mediaPlayer != null && fromUser) {
                    pausePlayback();
                    mediaPlayer.seekTo(progress);
                }
                if (progress == 0) {
                    mContainerView.setCurrentVideoPosition(0);
                } else {
                    mContainerView.setCurrentVideoPosition(progress);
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
     * Nulling the field turns off the null checks in the play button, onStop and updateProgress; a
     * second call does nothing.
     */
    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Releasing the player stops preview decoding before the processor decodes the same file; the
     * work then moves off the UI thread.
     */
    private void exportVideo() {
        showLoading();

        releaseMediaPlayer();

        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Same OES input filter as the preview, followed by a filter that draws the bitmap
                // the provider returns for each frame time.
                GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
                filterGroup.addFilter(new GPUImageOESFilter());
                // The provider holds the activity only weakly, so the worker thread does not keep
                // a finished activity alive; after collection it returns null.
                BitmapProviderFilter bitmapProviderFilter = new BitmapProviderFilter
                        (new WeakBitmapProvider<>(WatermarkActivity.this));
                bitmapProviderFilter.setNeedRecycle(true);
                filterGroup.addFilter(bitmapProviderFilter);

                File outFile = new File(resultPath);
                try {
                    // Passes the source's unswapped size together with its rotation, bitrate and
                    // location.
                    VideoProcessor videoProcessor = new VideoProcessor(new File(videoPath),
                            outFile, filterGroup,
                            originalWidth, originalHeight, rotation, bitrate, location,
                            new VideoProcessor.ProcessCallback() {
                                @Override
                                public void onProcessed(File file) {
                                    // onProcessed runs on the processor's thread, while the loading
                                    // view and starting the next activity need the UI thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideLoading();
                                            // A null file marks a failed process; the user stays
                                            // on this screen with a toast.
                                            if (file == null) {
                                                ToastUtils.show(R.string.failed_to_save);
                                                return;
                                            }
                                            VideoEditSuccessActivity.start
                                                    (WatermarkActivity.this, resultPath);
                                            finish();
                                        }
                                    });
                                }
                            });
                    videoProcessor.start();
                } catch (IOException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            ToastUtils.show(R.string.failed_to_save);
                        }
                    });
                }
            }
        });
    }


    /**
     * The play button does nothing while mediaPlayer is null, that is, before the surface is
     * ready, after a failed prepare, or after export.
     */
    @OnClick({R.id.btn_show_save, R.id.btn_back, R.id.btn_show_sticker_view, R.id.btn_play})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_show_sticker_view:
                showStickerView();
                break;
            case R.id.btn_show_save:
                exportVideo();
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_play:
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        pausePlayback();
                    } else {
                        startPlayback();
                    }
                }
                break;
        }
    }

    /**
     * The first poll runs 10 ms after start.
     */
    private void startPlayback() {
        mediaPlayer.start();
        mBtnPlay.setImageResource(R.drawable.icon_player_stop);
        progressHandler.sendEmptyMessageDelayed(6, 10);
    }

    private void pausePlayback() {
        mediaPlayer.pause();
        mBtnPlay.setImageResource(R.drawable.icon_player_start);
        progressHandler.removeMessages(6);
    }

    /**
     * The cast requires intercept_layout's parent to be a RelativeLayout. Sizing the container to
     * the preview puts sticker coordinates in preview pixels, which the export scale later maps
     * back.
     */
    private void adjustViewRootSize() {
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) mViewRoot.getLayoutParams();
        layoutParams.height = videoHeight;
        layoutParams.width = videoWidth;
        mViewRoot.setLayoutParams(layoutParams);
    }

    /**
     * Rotation and bitrate are optional and default to 0; width, height and duration are required,
     * because Integer.valueOf and Long.valueOf of null throw NumberFormatException. Example: a
     * 1920x1080 stream with rotation 90 ends with videoWidth 1080 and videoHeight 1920, while the
     * original size stays 1920x1080.
     */
    private void readMetadata() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if (value != null)
                rotation = Integer.valueOf(value);
            value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            if (value != null)
                bitrate = Integer.valueOf(value);
            videoWidth = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            originalWidth = videoWidth;
            videoHeight = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            originalHeight = videoHeight;

            duration = Long.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            String metadata = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
            location = LocationUtil.parseLocation(metadata);
            if (rotation == 90 || rotation == 270) {
                int temp = videoWidth;
                videoWidth = videoHeight;
                videoHeight = temp;
            }
        } catch (Throwable localThrowable) {
            // Rethrown so onCreate can finish the activity, while finally still releases the
            // retriever.
            throw localThrowable;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fits the video inside the screen width and the screen height minus both bottom bars, keeping
     * its aspect ratio. If it is wider than the area, the width fills it: a 1920x1080 video in a
     * 1080x1500 area gives 1080 by (1080/1920*1080 + 0.5) = 608. If it is taller, the height fills
     * it: 1080x1920 gives 1500 by 844. The locals keep the source size while the fields are
     * overwritten.
     */
    private void computeVideoSize() {
        int videoWidth = this.videoWidth;
        int videoHeight = this.videoHeight;

        int maxVideoWidth = DisplayUtils.getScreenWidth(this);
        int maxVideoHeight = DisplayUtils.getScreenHeight(this) -
                getResources().getDimensionPixelSize(R.dimen.watermark_botteom1)
                - getResources().getDimensionPixelSize(R.dimen.watermark_botteom2);

        if (1.0f * videoWidth / videoHeight >= 1.0f * maxVideoWidth / maxVideoHeight) {
            this.videoWidth = maxVideoWidth;
            this.videoHeight = (int) (1.0f * this.videoWidth / videoWidth * videoHeight + 0.5f);
        } else {
            this.videoHeight = maxVideoHeight;
            this.videoWidth = (int) (1.0f * videoWidth * (1.0f * this.videoHeight / videoHeight) + 0.5f);
        }
    }

    private void setupGpuImage() {
        gpuImage = new GPUImage(this, true);
        gpuImage.setFilter(new GPUImageOESFilter(), true);
        gpuImage.setGLSurfaceView(mSurfaceView);
        gpuImage.setRotation(Rotation.fromInt(0));

        gpuImage.setRenderCallback(new IRenderCallback() {
            @Override
            public void onSurfaceTextureCreated(SurfaceTexture surfaceTexture) {
                // The player renders into the GL texture, so the frames pass through the OES
                // filter before display.
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnCompletionListener(completionListener);
                mediaPlayer.setSurface(new Surface(surfaceTexture));
                try {
                    mediaPlayer.setDataSource(videoPath);
                    // prepare blocks until ready, then playback starts on its own. On failure the
                    // player is dropped to null, which disables the play button.
                    mediaPlayer.prepare();
                    startPlayback();
                } catch (IOException e) {
                    e.printStackTrace();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }

            @Override
            public void onFrameAvaliable(long timestamp) {

            }


        });
    }


    /**
     * Static, so it captures no implicit reference to the activity.
     */
    private static class WeakBitmapProvider<T extends WatermarkActivity>
            implements BitmapProviderFilter.BitmapProvider {

        private WeakReference<T> activityRef;

        public WeakBitmapProvider(T activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public Bitmap getBitmap(long timeMs) {
            WatermarkActivity activity = activityRef.get();
            return activity == null ? null : renderBeansToNewBitmap(activity, timeMs);
        }


        /**
         * Draws the stickers into a bitmap of the encoded size, swapped for rotation 90 or 270. The
         * scale maps container coordinates to output pixels. Example: 1920x1080 shown at 1080x608
         * gives scale 1920 / 1080 ≈ 1.78.
         */
        private Bitmap renderBeansToNewBitmap(WatermarkActivity activity, long timeMs) {
            boolean rotated = activity.rotation == 90 || activity.rotation == 270;
            int width = rotated ? activity.originalHeight : activity.originalWidth;
            int height = rotated ? activity.originalWidth : activity.originalHeight;
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            float scale = width / (float) activity.videoWidth;
            // The frame time is narrowed to int ms; the container draws the stickers for that time
            // into the blank bitmap.
            bitmap = activity.mContainerView.renderBeansToNewBitmap(bitmap, scale, (int) timeMs);

            return bitmap;
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Pauses the player directly, so the play icon and the progress polling are left as they were.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }

    }


    /**
     * A ViewStub inflates only once, so the first call inflates it, keeps it GONE and refreshes
     * it; later calls only show the existing panel.
     */
    private void showStickerView() {
        if (stickerView == null) {
            EmojiManager.version = 2;
            stickerView = (StickerView) ((ViewStub) findViewById(R.id.viewstub_add_sticker_layout)).inflate();
            stickerView.setStickerManager(stickerManager);
            stickerView.setVisibility(View.GONE);
            stickerView.setStickerViewListener(new StickerView.StickerViewListener() {
                @Override
                public void onShown() {

                }

                @Override
                public void onHidden() {

                }

                @Override
                public void onStickerSelected(EmojiBean emojiBean) {
                    // Beans that already have a pinned index are ignored. The same instance goes
                    // to the container, which draws and exports it, and to the adapter's time row,
                    // so time edits in the row reach the drawn sticker.
                    if (!emojiBean.hasPinnedIndex()) {

                        emojiBean.setBaseTime(duration);
                        mContainerView.addEmojiBean(emojiBean);
                        stickerAdapter.addData(emojiBean);
                    }
                }

                @Override
                public void onMoreClicked() {

                }
            });
            stickerView.refresh();
        } else {
            stickerView.setShown(true, true);
        }

    }


    private GPUImage gpuImage;


    /**
     * Runs on the main thread and redraws the container after a sticker's time changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StickerTimeChangedEvent event) {
        mContainerView.invalidateView();
    }

    /**
     * Pairs with the register in onCreate, which also runs when onCreate finishes early. Clearing
     * the handler ends the 10 ms loop. stickerManager is null if onCreate returned before creating
     * it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        progressHandler.removeCallbacksAndMessages(null);
        releaseMediaPlayer();
        if (stickerManager != null) {
            stickerManager.release();
        }
    }

    /**
     * Shown for the length of an export; both callbacks hide it on the UI thread.
     */
    private void showLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.playAnimation();
    }

    private void hideLoading() {
        mLoadingView.cancelAnimation();
        mLoadingView.setVisibility(View.GONE);
    }
}
