/*
 * Plays a fixed demo video through a GPU renderer, lets the user place stickers over it in a
 * container view, and saves a copy with those stickers burned in. onCreate reads the video
 * metadata, fits the video to the screen, sizes the content area, sets up the renderer and
 * inflates the sticker panel, in that order. The player is created later from the renderer's
 * surface-texture callback, so videoPlayer and the shouldPlay flag are shared under lock: play
 * requests made before the player exists are stored in shouldPlay and applied when it is built. On
 * save, a worker re-encodes the demo file through an OES filter followed by a bitmap-overlay
 * filter, and the overlay bitmaps are drawn by the container view and scaled from screen size to
 * frame size.
 */
package com.dravelor.recorder.video.container;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.ox.av.muxer.VideoProcessor;
import com.ox.av.player.MediaClock;
import com.ox.av.player.TrackFinder;
import com.ox.component.utils.DisplayUtils;
import com.ox.component.utils.thread.ThreadPool;
import com.ox.gpuimage.GPUImage;
import com.ox.gpuimage.GPUImageFilterGroup;
import com.ox.gpuimage.GPUImageOESFilter;
import com.ox.gpuimage.IRenderCallback;
import com.ox.gpuimage.Rotation;
import com.ox.gpuimage.util.LocationUtil;
import com.dravelor.recorder.R;
import com.dravelor.recorder.utils.VideoConfig;
import com.dravelor.recorder.video.container.emoji.EmojiLoadCallback;
import com.dravelor.recorder.video.container.emoji.EmojiManager;
import com.dravelor.recorder.video.container.emoji.EmojiPanelController;
import com.dravelor.recorder.video.container.emoji.ui.StickerView;
import com.dravelor.recorder.video.container.module.EmojiBean;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class DemoActivity extends AppCompatActivity {


    /**
     * Fixed source and output files in the video directory; saving always reads demoPath and
     * writes resultPath.
     */
    public static String demoPath = VideoConfig.getVideoDir() + File.separator + "demo.mp4";
    public static String resultPath = VideoConfig.getVideoDir() + File.separator + "result.mp4";

    private ContainerView containerView;
    private LottieAnimationView loadingAnimation;


    private ViewGroup contentLayout;
    private GLSurfaceView surfaceView;
    private StickerView stickerView;
    private EmojiPanelController stickerManager;

    private TrackFinder.PlaybackController videoPlayer;
    /**
     * Guards videoPlayer and shouldPlay, which are touched both from the render callback and from
     * lifecycle and UI code.
     */
    private Object lock = new Object();
    /**
     * A pending request to start playback, kept until the player exists; pausing clears it.
     */
    private boolean shouldPlay = true;

    private GPUImage gpuImage;

    /**
     * After loadVideoMetadata these hold the displayed frame size (swapped for rotation 90 or
     * 270). After fitVideoToScreen they hold the on-screen size in pixels.
     */
    int videoWidth;
    int videoHeight;
    private int rotation;
    private int bitrate;
    private String[] location;

    /**
     * Stored frame size from the file, never swapped or scaled; the encoder and the overlay
     * bitmaps use it.
     */
    int originalWidth;
    int originalHeight;
    private Long duration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo);

        contentLayout = (ViewGroup) findViewById(R.id.video_content);
        surfaceView = (GLSurfaceView) findViewById(R.id.play_surfaceView);
        containerView = (ContainerView) findViewById(R.id.container_view);

        // A missing or unreadable file, or a missing width, height or duration, throws here, and
        // the screen closes before any views are configured.
        try {
            loadVideoMetadata();
        } catch (Exception e) {
            finish();
            return;
        }


        // The fit needs the rotated size from the metadata, and applyLayoutSize needs the fitted
        // size.
        fitVideoToScreen();
        //设置视频比例
        applyLayoutSize();
        setupRenderer();
        containerView.setHaveSetting(false);

        //初始化Emoji管理类
        stickerManager = new EmojiPanelController(this);
        // The loaded stickers are only reloaded into the panel when it has already been inflated.
        stickerManager.setListener(new EmojiLoadCallback() {
            @Override
            public void onReady() {
                if (stickerView != null) {
                    EmojiManager.version = 2;
                    stickerView.hideLoading();
                    stickerView.reload();
                }
            }
        });

        // The first call inflates the panel from its stub and leaves it GONE; later button clicks
        // reach the else branch and show it.
        toggleStickerView();

        //添加贴图
        findViewById(R.id.btn_show_sticker_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleStickerView();
            }
        });

        //保存
        findViewById(R.id.btn_show_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveResult();
            }
        });


        loadingAnimation = (LottieAnimationView) findViewById(R.id.loading_view);
    }


    /**
     * Shows the loading view and pauses the preview, then encodes on a pool thread. Both success
     * and IOException return to the UI thread to hide the loading view and resume playback.
     */
    private void saveResult() {
        //显示loading
        showLoading();
        pausePlayback();

        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {

                // Filter order matters: the OES filter turns the decoded external texture into a
                // normal texture before the overlay filter draws on it.
                GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
                //起始的外部纹理
                GPUImageOESFilter oesBaseFilter = new GPUImageOESFilter();
                filterGroup.addFilter(oesBaseFilter);

                BitmapProviderFilter leftBitmapProviderFilter = new BitmapProviderFilter(new WeakBitmapProvider(DemoActivity.this));
                leftBitmapProviderFilter.setNeedRecycle(true);
                filterGroup.addFilter(leftBitmapProviderFilter);
                File resultIFile = new File(resultPath);
                try {
                    // The encoder gets the stored, unrotated size plus the source rotation,
                    // bitrate and location, so the output keeps the source's metadata.
                    new VideoProcessor(new File(demoPath)
                            , resultIFile, filterGroup
                            , originalWidth
                            , originalHeight
                            , rotation, bitrate
                            , location
                            , new VideoProcessor.ProcessCallback() {
                        @Override
                        public void onProcessed(File file) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //隐藏loading
                                    hideLoading();
                                    //显示播放
                                    resumePlayback();
                                }
                            });
                        }
                    }).process();
                } catch (IOException e) {
                    // After an IOException the loading view is hidden and playback resumes here.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            resumePlayback();
                        }
                    });
                }
            }
        });
    }


    /**
     * 为滤镜提供叠加的贴图
     */
    private static class WeakBitmapProvider implements BitmapProviderFilter.BitmapProvider {
        //强引用 Activity 会引起内存泄漏
        private WeakReference<DemoActivity> activityRef;

        public WeakBitmapProvider(DemoActivity activity) {
            activityRef = new WeakReference<>(activity);
        }


        /**
         * Returns null once the activity is gone. Otherwise it returns a new transparent bitmap at
         * the displayed frame size (stored size, swapped for rotation 90 or 270).
         */
        @Override
        public Bitmap getBitmap(long timeMs) {
            // While the activity is held only weakly, it can be collected during a long encode.
            DemoActivity demoActivity = activityRef.get();
            Bitmap bitmap = null;
            if (demoActivity != null) {

                boolean rotated = demoActivity.rotation == 90 || demoActivity.rotation == 270;
                int shownWidth = rotated ? demoActivity.originalHeight : demoActivity.originalWidth;
                bitmap = Bitmap.createBitmap(shownWidth, rotated ? demoActivity.originalWidth : demoActivity.originalHeight, Bitmap.Config.ARGB_8888);
                // Stickers are drawn only for the first 2000 ms; later frames get the blank
                // transparent bitmap. The scale converts screen pixels to frame pixels, e.g. a
                // 1080-wide displayed frame fitted to 720 on screen gives 1.5.
                if (timeMs < 2000) {
                    bitmap = demoActivity.containerView.renderBeansToNewBitmap(bitmap, shownWidth * 1.0f / demoActivity.videoWidth, (int) timeMs);
                }

            }
            return bitmap;
        }
    }


    /**
     * 把视频的宽高设置成Container的宽高
     */
    private void applyLayoutSize() {
        // Gives the content area the fitted size so the surface and the sticker container match
        // the video's aspect ratio; the parent must be a RelativeLayout for this cast.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        layoutParams.height = videoHeight;
        layoutParams.width = videoWidth;
        contentLayout.setLayoutParams(layoutParams);
    }

    private void loadVideoMetadata() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
        // Rotation and bitrate are optional and stay 0 when absent. Width, height and duration are
        // required, because Integer.valueOf and Long.valueOf throw on null.
        retriever.setDataSource(demoPath);

        String rotationInfo = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        if (rotationInfo != null) {
            rotation = Integer.valueOf(rotationInfo);
        }

        String bitrateInfo = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
        if (bitrateInfo != null) {
            bitrate = Integer.valueOf(bitrateInfo);
        }

        videoWidth = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        originalWidth = videoWidth;

        videoHeight = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        originalHeight = videoHeight;

        duration = Long.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

        String locationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
        location = LocationUtil.parseLocation(locationStr);
        } finally {
        // Runs on both paths, so the retriever is released even when a required key is missing.
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        }

        // The swap runs after the original sizes are saved, so originalWidth and originalHeight
        // keep the stored orientation.
        if (rotation == 90 || rotation == 270) {
            int t = videoWidth;
            videoWidth = videoHeight;
            videoHeight = t;
        }
    }

    private void fitVideoToScreen() {
        int vWidth = videoWidth;
        int vHeight = videoHeight;

        int screenWidth = DisplayUtils.getScreenWidth(this);
        int screenHeight = DisplayUtils.getScreenHeight(this);

        // A video at least as wide, relative to its height, as the screen fills the width. E.g.
        // 1920x1080 on a 1080x2340 screen gives width 1080 and height (int)(1080 / 1920 * 1080 +
        // 0.5) = 608.
        if ((vWidth * 1.0f / vHeight) >= (screenWidth * 1.0f / screenHeight)) {
            //使用视频宽度填充
            videoWidth = screenWidth;
            videoHeight = (int) (videoWidth * 1.0f / vWidth * vHeight + 0.5f);
        } else {
            //视频使用高度填充，未填充满
            videoHeight = screenHeight;
            // A relatively taller video fills the height, e.g. 720x1280 on 1080x1794 gives height
            // 1794 and width (int)(720 * 1794 / 1280 + 0.5) = 1009.
            videoWidth = (int) (vWidth * (videoHeight * 1.0f / vHeight) + 0.5f);
        }
    }


    private void setupRenderer() {

        // The OES filter draws the decoder's external texture without rotation; the player only
        // comes into being once the renderer supplies its SurfaceTexture.
        gpuImage = new GPUImage(this, true);
        gpuImage.setFilter(new GPUImageOESFilter(), true);
        gpuImage.setGLSurfaceView(surfaceView);
        gpuImage.setRotation(Rotation.fromInt(0));
        gpuImage.setRenderCallback(new IRenderCallback() {
            @Override
            public void onSurfaceTextureCreated(final SurfaceTexture surfaceTexture) {
                //创建一个播放器实例
                TrackFinder trackFinder;
                try {
                    Surface surface = new Surface(surfaceTexture);
                    MediaClock mediaClock = new MediaClock();
                    trackFinder = new TrackFinder(new File(demoPath), surface, mediaClock);
                } catch (IOException e) {
                    // If the decoder cannot be opened, videoPlayer stays null, and resume and
                    // pause then only change shouldPlay.
                    return;
                }
                synchronized (lock) {
                    videoPlayer = new TrackFinder.PlaybackController(trackFinder, null);
                    videoPlayer.setLoop(true);
                    // Starts the looping player only if a resume arrived before this callback and
                    // no pause came after it.
                    if (shouldPlay) {
                        videoPlayer.play();
                    }
                }

            }

            @Override
            public void onFrameAvaliable(long timeUs) {

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The preview runs while the screen is visible: it starts or queues playback on start and
        // pauses on stop.
        resumePlayback();
    }

    @Override
    protected void onStop() {
        super.onStop();
        pausePlayback();
    }

    private void resumePlayback() {
        synchronized (lock) {
            if (videoPlayer != null) {
                // The pending flag is cleared because the request is served directly; when there
                // is no player yet, the flag lets the surface callback start playback.
                shouldPlay = false;
                videoPlayer.play();
            } else {
                shouldPlay = true;
            }
        }
    }

    private void pausePlayback() {
        synchronized (lock) {
            // Clearing the flag also stops a player created later from auto-starting.
            shouldPlay = false;
            if (videoPlayer != null) {
                videoPlayer.pause();
            }
        }
    }


    /**
     * 显示 StickerView
     */
    private void toggleStickerView() {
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
                public void onStickerSelected(final EmojiBean bean) {
                    // Only stickers without a pinned index are added to the container.
                    if (!bean.hasPinnedIndex()) {
                        containerView.addEmojiBean(bean);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is paused here, not released; the sticker manager is released.
        if (videoPlayer != null) {
            pausePlayback();
        }
        if (stickerManager != null) {
            stickerManager.release();
        }
    }

    private void showLoading() {
        loadingAnimation.setVisibility(View.VISIBLE);
        loadingAnimation.playAnimation();
    }

    private void hideLoading() {
        loadingAnimation.cancelAnimation();
        loadingAnimation.setVisibility(View.GONE);
    }
}
