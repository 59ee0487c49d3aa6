package com.dravelor.recorder.video.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.ox.component.AppContextHolder;
import com.ox.component.utils.thread.ThreadPool;
import com.ox.gpuimage.GPUImage;
import com.ox.gpuimage.GPUImageOESFilter;
import com.ox.gpuimage.IRenderCallback;
import com.ox.gpuimage.Rotation;
import com.dravelor.recorder.R;
import com.dravelor.recorder.video.container.ContainerView;
import com.dravelor.recorder.video.container.module.TimedTextSticker;
import com.dravelor.recorder.video.player.info.VideoEditPlayerInfo;
import com.dravelor.recorder.video.player.info.VideoEditPlayerInfo.ClipListInfo;
import com.dravelor.recorder.video.player.info.VideoEditPlayerInfo.MusicInfo;
import com.dravelor.recorder.video.player.info.VideoEditPlayerInfo.MusicItem;
import com.dravelor.recorder.video.player.info.VideoEditPlayerInfo.RotationInfo;
import com.dravelor.recorder.widget.SnippetSeekBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

public abstract class RecorderVideoPlayer extends BaseMediaPlayer {
    protected GPUImage gpuImage;
    protected GLSurfaceView glSurfaceView;
    private ContainerView subtitleView; // 字幕容器
    private BaseMediaController mediaController;

    private VideoPlayerCallBack callback;
    private RelativeLayout videoContainer; // 视频容器

    /**
     * playing is this class's own play flag, kept apart from ExoPlayer's playWhenReady; atEnd
     * marks that the shown timeline reached its end, so the next play or resume rewinds first;
     * firstPlay makes the first click call play() instead of toggling.
     */
    private boolean playing = false, firstPlay = true, started = false, subtitleEditable = false, autoLandscape = false, clickToStart = false, atEnd = false;
    /**
     * Set only by the MediaPlayer's prepared callback and cleared whenever a new music player is
     * built or released; music seeks and starts are skipped while false.
     */
    private boolean musicPrepared;

    private String videoPath;
    private VideoEditPlayerInfo playerInfo;
    /**
     * videoWidth and videoHeight are the display dimensions after swapping for the file's own
     * rotation (videoDegrees), rawWidth and rawHeight the values as read from metadata; rotation
     * is the user's extra rotation, and viewWidth and viewHeight are the space measured in
     * onLayout.
     */
    private int duration, videoDegrees, rotation, videoWidth, videoHeight, rawWidth, rawHeight, viewWidth, viewHeight, layoutWidth, layoutHeight;

    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch, so progress changes cause
     * seeks only while the user drags, not when updatePosition moves the bar.
     */
    private boolean seeking;
    private boolean wasPlayingBeforeSeek;

    protected MediaPlayer musicPlayer;
    protected ExoPlayer exoPlayer;
    /**
     * Built once from the GPUImage surface texture and kept, so a player created by a later
     * setVideoSource can be pointed at the same surface right away.
     */
    private Surface surface = null;
    private boolean surfaceReady;
    /**
     * Set on the first ready state after setVideoSource; together with surfaceReady it gates
     * seeks, progress refresh and the onPlayerReady callback.
     */
    private boolean prepared;

    public RecorderVideoPlayer(Context context) {
        this(context, null);
    }

    public RecorderVideoPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecorderVideoPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // initViews must inflate a layout holding video_view, video_view_container and
        // container_subtitle before these lookups, or the casts below get null views.
        initViews();
        glSurfaceView = (GLSurfaceView) findViewById(R.id.video_view);
        videoContainer = (RelativeLayout) findViewById(R.id.video_view_container);
        subtitleView = (ContainerView) findViewById(R.id.container_subtitle);
        subtitleView.setTouchable(subtitleEditable);
        initListeners();
    }

    protected abstract void initViews();

    /**
     * The GL view click and the controller's pause button share the same toggle logic; each acts
     * only when its own flag (clickToStart, controllerVisible) is set.
     */
    private void initListeners() {
        mediaController = getMediaController();
        glSurfaceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first click goes through play(), which rewinds if needed and starts the
                // music; later clicks switch between pause() and resume().
                if (clickToStart) {
                    if (firstPlay) {
                        play();
                        firstPlay = false;
                    } else {
                        if (isPlaying()) {
                            pause();
                        } else {
                            resume();
                        }
                    }
                }
            }
        });
        mediaController.setOnPauseClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controllerVisible) {
                    if (firstPlay) {
                        play();
                        firstPlay = false;
                    } else {
                        if (isPlaying()) {
                            pause();
                        } else {
                            resume();
                        }
                    }
                }
            }
        });
        mediaController.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (seeking) {
                    seekToProgress(progress);
                }
                if (callback != null) {
                    callback.onSeekProgressChanged(seekBar, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Playback and music are stopped for the whole drag and the earlier state is
                // remembered, so onStopTrackingTouch restarts playback only if it was running
                // before the drag.
                wasPlayingBeforeSeek = isPlaying();
                playing = false;
                exoPlayer.setPlayWhenReady(false);
                if (musicPlayer != null && musicPlayer.isPlaying()) {
                    musicPlayer.pause();
                }
                onPlaybackCompleted();
                seeking = true;
                if (callback != null) {
                    callback.onSeekStarted(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
                if (wasPlayingBeforeSeek) {
                    resume();
                }
                if (callback != null) {
                    callback.onSeekStopped(seekBar);
                }
            }
        });
    }

    /**
     * Resets the ready flags first, so the listener below treats the next ready state of the new
     * player as its first one.
     */
    public void setVideoSource(String videoPath, VideoEditPlayerInfo playerInfo) {
        prepared = false;
        musicPrepared = false;
        started = false;
        this.videoPath = videoPath;
        this.playerInfo = playerInfo;
        try {
            prepareExoPlayer(Uri.fromFile(new File(this.videoPath)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When the GL surface already exists from an earlier source, the new player is attached to
        // it here, since the render callback will not fire again.
        if (exoPlayer != null && surface != null) {
            exoPlayer.setVideoSurface(surface);
            surfaceReady = true;
        }
        exoPlayer.addListener(new Player.Listener() {
            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            // State 3 is Player.STATE_READY and 4 is Player.STATE_ENDED; the ready branch runs
            // once per source because started stays true afterwards, even through later buffering.
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                switch (playbackState) {
                    case 3: // ready
                        if (!started) {
                            prepared = true;
                            // onPlayerReady fires here only if the surface is already attached;
                            // otherwise the surface-created callback fires it once both conditions
                            // hold.
                            if (callback != null && surfaceReady && prepared) {
                                callback.onPlayerReady();
                            }
                            refreshProgressBar();
                            resetMusic();
                            mediaController.setPlayState(true);
                        }
                        started = true;
                        break;
                    case 4: // ended
                        // On ending, the play state is shown as stopped and the music is rewound
                        // to musicStartTime, so the next play() starts both from the beginning.
                        onPlaybackCompleted();
                        resetMusic();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {

            }

            @Override
            public void onTracksChanged(Tracks tracks) {

            }

            @Override
            public void onPlayerError(PlaybackException error) {

            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }
        });
        // Order matters: metadata must be read before updateVideoSize, since the layout uses
        // videoWidth, videoHeight and videoDegrees.
        prepareMusic();
        extractVideoMetadata();
        updateVideoSize();
        updateSubtitles();
    }

    /**
     * Takes rotation from rotationInfo, reduced modulo 360, and lays out with width and height
     * swapped when the rotation is 90 or 270; in every branch the swap depends only on that
     * rotation.
     */
    public void updateVideoSize() {
        rotation = 0;
        if (playerInfo != null && playerInfo.rotationInfo != null) {
            rotation = (rotation + playerInfo.rotationInfo.rotation) % 360;
        }
        if (!autoLandscape) {
            if (rotation == 90 || rotation == 270) {
                layoutVideo(videoHeight, videoWidth);
            } else {
                layoutVideo(videoWidth, videoHeight);
            }
        } else {
            if (videoWidth < videoHeight) { // 垂直视频
                if (rotation == 90 || rotation == 270) {
                    layoutVideo(videoHeight, videoWidth);
                } else {
                    layoutVideo(videoWidth, videoHeight);
                }
            } else {
                if (rotation == 90 || rotation == 270) {
                    layoutVideo(videoHeight, videoWidth);
                } else {
                    layoutVideo(videoWidth, videoHeight);
                }
            }
        }
    }

    /**
     * With no clips the overlay is cleared and hidden; otherwise every clip is passed to the
     * overlay, and when the overlay is just being made visible the clips are added 300 ms later on
     * the UI thread rather than at once.
     */
    public void updateSubtitles() {
        if (playerInfo == null || playerInfo.clipListInfo == null || playerInfo.clipListInfo.clips == null || playerInfo.clipListInfo.clips.isEmpty()) {
            subtitleView.clearBeans();
            subtitleView.setVisibility(GONE);
        } else {
            if (subtitleView.getVisibility() != VISIBLE) {
                subtitleView.setVisibility(VISIBLE);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        for (TimedTextSticker timedText : playerInfo.clipListInfo.clips) {
                            subtitleView.addSubtitleBean(timedText, subtitleEditable);
                        }
                    }
                }, 300);
            } else {
                for (TimedTextSticker timedText : playerInfo.clipListInfo.clips) {
                    subtitleView.addSubtitleBean(timedText, subtitleEditable);
                }
            }
        }
    }

    /**
     * Does nothing when there is no first music item, so the current music player stays as it is;
     * otherwise the old player is released and a new one is prepared asynchronously from item 0.
     */
    public void prepareMusic() {
        try {
            final MusicItem info = getMusicInfoBean();
            if (info != null) {
                if (musicPlayer != null) {
                    musicPlayer.reset();
                    musicPlayer.release();
                }
                musicPrepared = false;
                musicPlayer = new MediaPlayer();
                musicPlayer.setDataSource(info.musicPath);
                musicPlayer.setLooping(info.looper);
                musicPlayer.setVolume(info.musicVolume, info.musicVolume);
                AudioAttributes.Builder builder = new AudioAttributes.Builder();
                builder.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);
                builder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
                builder.setUsage(AudioAttributes.USAGE_MEDIA);
                musicPlayer.setAudioAttributes(builder.build());
                musicPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // When preparation ends, the music is moved to match the current seek bar
                        // position and started only if its window opens at 0 and the video is
                        // playing; a later window is started by updateProgress.
                        musicPrepared = true;
                        if (musicPlayer != null) {
                            MusicItem musicInfoBean = getMusicInfoBean();
                            if (musicInfoBean != null) {
                                int progress = mediaController.getProgressSeekBar().getProgress();
                                if (progress <= musicInfoBean.positionLeft) {
                                    musicPlayer.seekTo((int) musicInfoBean.musicStartTime);
                                } else if (progress > musicInfoBean.positionLeft && progress <= musicInfoBean.positionRight) {
                                    // Inside the window the music offset wraps around the clip
                                    // length: with positionLeft 2000, musicStartTime 1000,
                                    // musicEndTime 5000 and progress 9000, (9000 - 2000) % 4000 +
                                    // 1000 gives 4000.
                                    musicPlayer.seekTo((int) ((progress - musicInfoBean.positionLeft) % (musicInfoBean.musicEndTime - musicInfoBean.musicStartTime) + musicInfoBean.musicStartTime));
                                } else if (progress > musicInfoBean.positionRight) {
                                    musicPlayer.seekTo((int) musicInfoBean.musicStartTime);
                                }

                                if (musicInfoBean.positionLeft == 0 && isPlaying()) {
                                    musicPlayer.start();
                                    exoPlayer.setVolume(musicInfoBean.gain);
                                }
                            }
                        }
                    }
                });
                musicPlayer.prepareAsync();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a copy of the first music item, or null when there is none; for a non-looping item,
     * positionRight is clamped so the window is no longer than the selected clip.
     */
    private MusicItem getMusicInfoBean() {
        MusicItem result = null;
        if (playerInfo != null && playerInfo.musicInfo != null && playerInfo.musicInfo.items != null && !playerInfo.musicInfo.items.isEmpty()) {
            MusicItem item = playerInfo.musicInfo.items.get(0);
            if (item != null) {
                result = new MusicItem();
                result.id = item.id;
                result.musicPath = item.musicPath;
                result.musicName = item.musicName;
                result.musicStartTime = item.musicStartTime;
                result.musicEndTime = item.musicEndTime;
                result.positionLeft = item.positionLeft;
                if (item.looper) {
                    result.positionRight = item.positionRight;
                } else {
                    // Example: positionLeft 1000, positionRight 10000, musicStartTime 2000,
                    // musicEndTime 6000 gives scale 4000, and since 9000 > 4000 the window ends at
                    // 5000.
                    long scale = item.musicEndTime - item.musicStartTime;
                    if (item.positionRight - item.positionLeft <= scale) {
                        result.positionRight = item.positionRight;
                    } else {
                        result.positionRight = item.positionLeft + scale;
                    }
                }
                result.musicVolume = item.musicVolume;
                result.gain = item.gain;
                result.looper = item.looper;
            }
        }
        return result;
    }

    @SneakyThrows
    private void extractVideoMetadata() {
        String tmp;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            tmp = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if (tmp != null) {
                videoDegrees = Integer.valueOf(tmp);
            }
            Bitmap bitmap = null;
            try {
                // Width falls back to the size of a decoded frame when the metadata value is
                // missing or unparsable; that frame is fetched only here, so the height fallback
                // below applies only when the width also failed.
                rawWidth = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            } catch (Exception e) {
                bitmap = retriever.getFrameAtTime();
                if (bitmap != null) {
                    rawWidth = bitmap.getWidth();
                }
            }
            videoWidth = rawWidth;
            try {
                rawHeight = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            } catch (Exception e) {
                if (bitmap != null) {
                    rawHeight = bitmap.getHeight();
                }
            }
            videoHeight = rawHeight;
            // Unlike width and height, duration has no fallback: a missing value makes
            // Integer.valueOf throw out of this method.
            duration = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } finally {
            retriever.release();
        }
        // For a file stored at 90 or 270 degrees, the display width and height are swapped, so
        // videoWidth and videoHeight describe the frame as it appears on screen.
        if (videoDegrees == 90 || videoDegrees == 270) {
            int tmpWidth = videoWidth;
            videoWidth = videoHeight;
            videoHeight = tmpWidth;
        }
    }

    /**
     * Fits the video into the measured view keeping its aspect ratio, and does nothing until both
     * the view and video sizes are known. Example: view 1080x1920 and video 1920x1080 give 1.78 >=
     * 0.56, so width is 1080 and height (int)(1080 / 1920 * 1080 + 0.5) = 608.
     */
    private void layoutVideo(int videoWidth, int videoHeight) {
        if (viewWidth <= 0 || viewHeight <= 0 || videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        subtitleView.requestRelayout();
        int containerWidth = viewWidth, containerHeight = viewHeight;
        if (videoWidth * 1.0f / videoHeight >= containerWidth * 1.0f / containerHeight) {
            layoutWidth = containerWidth; // 宽度对齐
            layoutHeight = (int) (layoutWidth * 1.0f / videoWidth * videoHeight + 0.5f);
        } else {
            layoutHeight = containerHeight; // 高度对齐
            layoutWidth = (int) (layoutHeight * 1.0f / videoHeight * videoWidth + 0.5f);
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) glSurfaceView.getLayoutParams();
        params.width = layoutWidth;
        params.height = layoutHeight;
        glSurfaceView.setLayoutParams(params);
        // GPUImage is created on the first layout that has real sizes; the rotation passed to it
        // combines the user rotation with the file's own rotation, so 90 plus 270 gives 0.
        initGpuImage();
        gpuImage.setRotation(Rotation.fromInt((rotation + videoDegrees) % 360));
    }

    /**
     * Creates GPUImage only once; its surface texture callback is what creates the video Surface
     * and attaches it to the current player.
     */
    private void initGpuImage() {
        if (gpuImage == null) {
            gpuImage = new GPUImage(getContext(), true);
            gpuImage.setFilter(new GPUImageOESFilter(), true);
            gpuImage.setGLSurfaceView(glSurfaceView);
            gpuImage.setRenderCallback(new IRenderCallback() {
                @Override
                public void onSurfaceTextureCreated(final SurfaceTexture surfaceTexture) {
                    if (glSurfaceView != null) {
                        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
                    }
                    if (exoPlayer != null) {
                        surface = new Surface(surfaceTexture);
                        exoPlayer.setVideoSurface(surface);
                        surfaceReady = true;
                    }
                    // The ready callback and the progress bar refresh run through ThreadPool.post
                    // rather than inside the render callback; the callback fires only if the
                    // player has also reached its first ready state.
                    ThreadPool.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null && surfaceReady && prepared) {
                                callback.onPlayerReady();
                            }
                            refreshProgressBar();
                        }
                    });
                }

                @Override
                public void onFrameAvaliable(long timeUs) {
                }
            });
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Sizes are re-measured when the layout changed or while none has been taken yet; the
        // width comes from this view but the height from the video container.
        if (changed || viewWidth <= 0 && viewHeight <= 0) {
            viewWidth = getWidth();
            viewHeight = videoContainer.getHeight();
            updateVideoSize();
            if (changed) {
                subtitleView.requestRelayout();
                subtitleView.requestLayout();
                updateSubtitles();
            }
        }
    }

    /**
     * Rewinds to the start of the shown range when the player has ended or atEnd is set, then
     * starts playback; 100 ms later it seeks to the current position and asks for a render.
     */
    public void play() {
        if (exoPlayer != null) {
            if (exoPlayer.getPlaybackState() == 4 || atEnd) {
                refreshProgressBar();
                resetMusic();
            }
            playing = true;
            firstPlay = false;
            exoPlayer.setPlayWhenReady(true);
            ThreadPool.post(new Runnable() {
                @Override
                public void run() {
                    if (exoPlayer != null) {
                        exoPlayer.seekTo(exoPlayer.getCurrentPosition());
                    }
                    if (gpuImage != null) {
                        gpuImage.requestRender();
                    }
                }
            }, 100L);
            // Music starts here only when its window begins at 0; a window that starts later is
            // started by updateProgress once the shown position passes positionLeft.
            if (musicPlayer != null && musicPrepared) {
                MusicItem musicInfoBean = getMusicInfoBean();
                if (musicInfoBean != null && musicInfoBean.positionLeft == 0) {
                    musicPlayer.start();
                    exoPlayer.setVolume(musicInfoBean.gain);
                }
            }
            // onPlaybackPaused here sets the controller play state to false and makes the
            // subtitles untouchable.
            onPlaybackPaused();
        }
    }

    /**
     * Releases both players and drops their references; afterwards play, pause and the seek
     * methods do nothing until setVideoSource builds a new player.
     */
    public void release() {
        if (exoPlayer != null) {
            playing = false;
            exoPlayer.release();
            exoPlayer = null;
            if (musicPlayer != null) {
                musicPlayer.reset();
                musicPlayer.release();
                musicPlayer = null;
            }
            onPlaybackStarted();
        }
    }

    /**
     * Acts only while isPlaying() is true; the video volume goes back to 1.0 once the music is
     * paused.
     */
    public void pause() {
        if (exoPlayer != null && isPlaying()) {
            playing = false;
            exoPlayer.setPlayWhenReady(false);
            if (musicPlayer != null && musicPlayer.isPlaying()) {
                musicPlayer.pause();
                exoPlayer.setVolume(1.0f);
            }
            onPlaybackCompleted();
        }
    }

    public void resume() {
        if (exoPlayer != null && !isPlaying()) {
            // As in play(), a finished or atEnd player is first rewound to the start of the shown
            // range and the music reset.
            if (exoPlayer.getPlaybackState() == 4 || atEnd) {
                refreshProgressBar();
                resetMusic();
            }
            playing = true;
            exoPlayer.setPlayWhenReady(true);
            if (musicPlayer != null && musicPrepared) {
                MusicItem musicInfoBean = getMusicInfoBean();
                if (musicInfoBean != null) {
                    // Music restarts only when the current shown position lies inside its window,
                    // bounds included; outside it, updateProgress starts or pauses it later.
                    int progress = mediaController.getProgressSeekBar().getProgress();
                    if (progress >= musicInfoBean.positionLeft && progress <= musicInfoBean.positionRight) {
                        musicPlayer.start();
                        exoPlayer.setVolume(musicInfoBean.gain);
                    }
                }
            }
            onPlaybackStopped();
        }
    }

    @Override
    protected void onPlaybackPaused() {
        super.onPlaybackPaused();
        mediaController.setPlayState(false);
        subtitleView.setTouchable(false);
        subtitleView.clearSelection();
    }

    @Override
    protected void onPlaybackStarted() {
        super.onPlaybackStarted();
        mediaController.setPlayState(true);
        if (subtitleEditable) {
            subtitleView.setTouchable(true);
            subtitleView.selectSubtitleAtCurrentTime();
        }
    }

    @Override
    protected void onPlaybackCompleted() {
        super.onPlaybackCompleted();
        mediaController.setPlayState(true);
        if (subtitleEditable) {
            subtitleView.setTouchable(true);
            subtitleView.selectSubtitleAtCurrentTime();
        }
    }

    @Override
    protected void onPlaybackStopped() {
        super.onPlaybackStopped();
        mediaController.setPlayState(false);
        subtitleView.setTouchable(false);
        subtitleView.clearSelection();
    }

    /**
     * Stops playback the same way as pause() but without checking isPlaying() first, so it also
     * reaches the completed state on a player that already ended.
     */
    public void stopPlayback() {
        if (exoPlayer != null) {
            playing = false;
            exoPlayer.setPlayWhenReady(false);
            if (musicPlayer != null && musicPlayer.isPlaying()) {
                musicPlayer.pause();
                exoPlayer.setVolume(1.0f);
            }
            onPlaybackCompleted();
        }
    }

    /**
     * progress is a position on the shown timeline; it is mapped to a file position before
     * seeking, while the music and subtitles follow the shown position itself.
     */
    public void seekToProgress(int progress) {
        atEnd = false;
        if (mediaController != null && mediaController.getProgressSeekBar() != null && exoPlayer != null) {
            // Reaching the bar's max, or a player that already ended, stops playback and sets
            // atEnd, so the next play or resume rewinds to the start.
            if (progress == mediaController.getProgressSeekBar().getMax() || exoPlayer.getPlaybackState() == 4) {
                atEnd = true;
                playing = false;
                exoPlayer.setPlayWhenReady(false);
                if (musicPlayer != null && musicPlayer.isPlaying()) {
                    musicPlayer.pause();
                    exoPlayer.setVolume(1.0f);
                }
                onPlaybackCompleted();
            }
            if (playerInfo != null && playerInfo.trimInfo != null && playerInfo.trimInfo.isSet()) {
                // Trimmed timeline: seek-bar 0 is trimInfo.start in the video.
                seekToPosition((int) (progress + playerInfo.trimInfo.start));
            } else if (playerInfo != null && playerInfo.removeMidInfo != null && playerInfo.removeMidInfo.isSet()) {
                // With a removed middle range, positions up to its start map directly and later
                // ones skip the gap: removing 3000..5000 maps progress 4000 to file position 6000.
                if (progress <= playerInfo.removeMidInfo.start) {
                    seekToPosition(progress);
                } else {
                    seekToPosition((int) (progress + playerInfo.removeMidInfo.end - playerInfo.removeMidInfo.start));
                }
            } else {
                seekToPosition(progress);
            }
            mediaController.updatePosition(progress, mediaController.getProgressSeekBar().getMax());
            if (musicPlayer != null && musicPrepared) {
                MusicItem musicInfoBean = getMusicInfoBean();
                if (musicInfoBean != null) {
                    if (progress <= musicInfoBean.positionLeft) {
                        musicPlayer.seekTo((int) musicInfoBean.musicStartTime);
                    } else if (progress > musicInfoBean.positionLeft && progress <= musicInfoBean.positionRight) {
                        musicPlayer.seekTo((int) ((progress - musicInfoBean.positionLeft) % (musicInfoBean.musicEndTime - musicInfoBean.musicStartTime) + musicInfoBean.musicStartTime));
                    } else if (progress > musicInfoBean.positionRight) {
                        musicPlayer.seekTo((int) musicInfoBean.musicStartTime);
                    }
                }
            }
            subtitleView.setCurrentVideoPosition(progress);
        }
    }

    /**
     * A seek is dropped until the player exists, GPUImage is built, the surface is attached and
     * the first ready state was seen; requestRender redraws the frame after the seek.
     */
    public void seekToPosition(int position) {
        if (exoPlayer != null && gpuImage != null && surfaceReady && prepared) {
            exoPlayer.seekTo((long) position);
            gpuImage.requestRender();
        }
    }

    @Override
    public boolean isPlaying() {
        // Returns false once the player has ended even if the playing flag is still set; exoPlayer
        // must be non-null when this is called.
        return playing && exoPlayer.getPlaybackState() != 4;
    }

    /**
     * Drops both trim and removed-middle ranges, then stops and rewinds so the bar spans the whole
     * file again.
     */
    public void reset() {
        playerInfo.trimInfo = null;
        playerInfo.removeMidInfo = null;
        stopPlayback();
        refreshProgressBar();
    }

    public void setMusicInfoList(MusicInfo info) {
        if (info != null) {
            // New music info is copied into the existing MusicInfo object, which is created first
            // if absent; passing null removes the music and restores the video volume.
            if (playerInfo.musicInfo == null) {
                playerInfo.musicInfo = new MusicInfo();
            }
            playerInfo.musicInfo.copyFrom(info);
        } else {
            playerInfo.musicInfo = null;
            if (musicPlayer != null) {
                musicPlayer.reset();
                musicPlayer.release();
                musicPlayer = null;
                musicPrepared = false;
                exoPlayer.setVolume(1.0f);
            }
        }
        // Rebuilds the music player for the new first item. With no item, the current player is
        // kept as is, unless the music entry was removed, which releases it.
        prepareMusic();
    }

    /**
     * Creates the clip list when none exists yet, then hands every clip, the new one included, to
     * the overlay through updateSubtitles.
     */
    public void addSubtitle(TimedTextSticker bean) {
        if (playerInfo.clipListInfo == null) {
            playerInfo.clipListInfo = new ClipListInfo();
            playerInfo.clipListInfo.clips = new ArrayList<TimedTextSticker>();
        }
        playerInfo.clipListInfo.clips.add(bean);
        updateSubtitles();
    }

    public void setSubtitleInfoList(ClipListInfo info) {
        if (info != null) {
            if (playerInfo.clipListInfo == null) {
                playerInfo.clipListInfo = new ClipListInfo();
            }
            playerInfo.clipListInfo.copyFrom(info);
        } else {
            playerInfo.clipListInfo = null;
        }
        // The overlay is cleared before it is refilled, so replacing the list never leaves the old
        // clips on screen.
        subtitleView.clearBeans();
        updateSubtitles();
    }

    /**
     * Rewinds to the start of the shown range and sets the bar's max to the shown length; it does
     * nothing until both the first ready state and the surface are in place.
     */
    public void refreshProgressBar() {
        if (prepared && surfaceReady) {
            playing = false;
            int time = duration;
            if (playerInfo != null && playerInfo.trimInfo != null && playerInfo.trimInfo.isSet()) {
                int trimStart = (int) playerInfo.trimInfo.start;
                seekToPosition(trimStart);
                time = (int) (playerInfo.trimInfo.end - trimStart);
            } else if (playerInfo != null && playerInfo.removeMidInfo != null && playerInfo.removeMidInfo.isSet()) {
                int removeStart = (int) playerInfo.removeMidInfo.start;
                int removeEnd = (int) playerInfo.removeMidInfo.end;
                // If the removed range starts at 0, the shown timeline begins at removeEnd.
                // Example: duration 10000 with 3000..5000 removed starts at 0 with a shown length
                // of 10000 - 5000 + 3000 = 8000.
                seekToPosition(removeStart == 0 ? removeEnd : 0);
                time = duration - removeEnd + removeStart;
            } else {
                seekToPosition(0);
            }
            mediaController.setMax(time);
            mediaController.updatePosition(0, time);
        }
    }

    /**
     * Pauses the music if it plays, restores the video volume, and moves the music back to
     * musicStartTime, ready for the next start.
     */
    private void resetMusic() {
        if (musicPlayer != null && musicPrepared) {
            if (musicPlayer.isPlaying()) {
                musicPlayer.pause();
                exoPlayer.setVolume(1.0f);
            }
            MusicItem musicInfoBean = getMusicInfoBean();
            if (musicInfoBean != null) {
                musicPlayer.seekTo((int) musicInfoBean.musicStartTime);
            }
        }
    }

    /**
     * Maps the player position onto the shown timeline, enforces the trim or removed range, stops
     * at the shown end, drives the music window and updates the subtitles and the bar.
     */
    @Override
    protected void updateProgress() {
        if (exoPlayer != null && mediaController != null) {
            int position = (int) exoPlayer.getCurrentPosition();
            int time = duration;
            atEnd = false;
            if (playerInfo != null && playerInfo.trimInfo != null && playerInfo.trimInfo.isSet()) {
                int trimStart = (int) playerInfo.trimInfo.start;
                int trimEnd = (int) playerInfo.trimInfo.end;
                // A position before the trim start rewinds to trimStart and continues playing; one
                // past trimEnd pauses and shows the bar at the end, returning before the common
                // steps below.
                if (position < trimStart) {
                    pause();
                    refreshProgressBar();
                    resetMusic();
                    resume();
                    return;
                } else if (position > trimEnd) {
                    atEnd = true;
                    pause();
                    mediaController.setMax(trimEnd - trimStart);
                    mediaController.updatePosition(position - trimStart, trimEnd - trimStart);
                    return;
                }
                position = position - trimStart;
                time = trimEnd - trimStart;
            } else if (playerInfo != null && playerInfo.removeMidInfo != null && playerInfo.removeMidInfo.isSet()) {
                int removeStart = (int) playerInfo.removeMidInfo.start;
                int removeEnd = (int) playerInfo.removeMidInfo.end;
                // Inside the removed gap playback jumps to removeEnd; with at least 50 ms left
                // after the gap it resumes, otherwise the position is treated as the end of the
                // shown timeline.
                if (position > removeStart && position < removeEnd) {
                    pause();
                    seekToPosition(removeEnd);
                    if (duration - removeEnd >= 50) {
                        resume();
                        return;
                    } else {
                        position = duration - removeEnd + removeStart;
                    }
                } else if (position >= removeEnd) {
                    // Positions after the gap are shifted back by its length: with 3000..5000
                    // removed, file position 7000 shows as 5000.
                    position = position - removeEnd + removeStart;
                }
                time = removeStart + (duration - removeEnd);
            }

            // Past the shown length, playback stops, atEnd is set and the bar is clamped to the
            // end.
            if (position > time) {
                atEnd = true;
                playing = false;
                exoPlayer.setPlayWhenReady(false);
                if (musicPlayer != null && musicPlayer.isPlaying()) {
                    musicPlayer.pause();
                    exoPlayer.setVolume(1.0f);
                }
                onPlaybackCompleted();
                position = time;
            }
            if (musicPlayer != null && musicPrepared) {
                MusicItem musicInfoBean = getMusicInfoBean();
                if (musicInfoBean != null) {
                    // Music starts when the shown position is strictly inside its window and
                    // pauses once the position passes positionRight; the video volume follows as
                    // gain or 1.0.
                    if (position > musicInfoBean.positionLeft && position < musicInfoBean.positionRight && !musicPlayer.isPlaying()) {
                        musicPlayer.start();
                        exoPlayer.setVolume(musicInfoBean.gain);
                    } else if (position > musicInfoBean.positionRight && musicPlayer.isPlaying()) {
                        musicPlayer.pause();
                        exoPlayer.setVolume(1.0f);
                    }
                    // For looping music, a position outside musicStartTime..musicEndTime is sent
                    // back to musicStartTime, so only the selected clip range loops.
                    if (musicInfoBean.looper) {
                        int toPosition = musicPlayer.getCurrentPosition();
                        if (toPosition < musicInfoBean.musicStartTime) {
                            musicPlayer.seekTo((int) musicInfoBean.musicStartTime);
                        } else if (toPosition > musicInfoBean.musicEndTime) {
                            musicPlayer.seekTo((int) musicInfoBean.musicStartTime);
                        }
                    }
                }
            }
            if (subtitleView != null) {
                subtitleView.setCurrentVideoPosition(position);
            }
            mediaController.setMax(time);
            mediaController.updatePosition(position, time);
        }
    }

    /**
     * Adds 90 degrees per call, wrapping 270 to 0, stores the result in rotationInfo and re-lays
     * out with width and height swapped for 90 and 270.
     */
    public void rotate() {
        rotation = (rotation + 90) % 360;
        if (playerInfo.rotationInfo == null) {
            playerInfo.rotationInfo = new RotationInfo();
        }
        playerInfo.rotationInfo.rotation = rotation;
        if (!autoLandscape) {
            if (rotation == 90 || rotation == 270) {
                layoutVideo(videoHeight, videoWidth);
            } else {
                layoutVideo(videoWidth, videoHeight);
            }
        } else {
            if (videoWidth < videoHeight) { // 垂直视频
                if (rotation == 90 || rotation == 270) {
                    layoutVideo(videoHeight, videoWidth);
                } else {
                    layoutVideo(videoWidth, videoHeight);
                }
            } else {
                if (rotation == 90 || rotation == 270) {
                    layoutVideo(videoHeight, videoWidth);
                } else {
                    layoutVideo(videoWidth, videoHeight);
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Playback and music are paused when the view leaves the window; the players are not
        // released here.
        pause();
    }

    /**
     * Selects the subtitle by id only while playback is stopped.
     */
    public void updateSubtitleTime(long id) {
        if (!isPlaying()) {
            subtitleView.selectSubtitleById(id);
        }
    }

    public void clearSubtitles() {
        subtitleView.stopSubtitleEdit();
    }

    /**
     * Removes at most one clip, the first whose getDuration() equals id, and stops at once so
     * iteration never continues over the changed list; the overlay removes its own entry by id in
     * any case.
     */
    public void removeSubtitle(long id) {
        if (playerInfo.clipListInfo != null && playerInfo.clipListInfo.clips != null && !playerInfo.clipListInfo.clips.isEmpty()) {
            for (TimedTextSticker tmp : playerInfo.clipListInfo.clips) {
                if (tmp.getDuration() == id) {
                    playerInfo.clipListInfo.clips.remove(tmp);
                    break;
                }
            }
        }
        subtitleView.removeSubtitleById(id);
    }

    /**
     * The snippet's long start and end are cut to int before being passed to the subtitle with the
     * same id.
     */
    public void addSnippet(SnippetSeekBar.Snippet snippet) {
        if (snippet != null) {
            int start = (int) snippet.start;
            int end = (int) snippet.end;
            subtitleView.updateSubtitleTimes(snippet.id, start, end);
        }
    }

    public void setSubtitleViewListener(ContainerView.ContainerListener listener) {
        subtitleView.setContainerListener(listener);
    }

    public interface VideoPlayerCallBack {
        void onPlayerReady();

        void onSeekStarted(SeekBar seekBar);

        void onSeekProgressChanged(SeekBar seekBar, int progress);

        void onSeekStopped(SeekBar seekBar);
    }

    public void setVideoPlayerCallBack(VideoPlayerCallBack callback) {
        this.callback = callback;
    }

    /**
     * Copies the overlay's current subtitle list into playerInfo when it has any, so edits made on
     * screen are returned; an empty overlay leaves the earlier clip list in place.
     */
    public VideoEditPlayerInfo getPlayerInfo() {
        List<TimedTextSticker> beans = subtitleView.getSubtitleBeans();
        if (beans != null && !beans.isEmpty()) {
            if (playerInfo.clipListInfo == null) {
                playerInfo.clipListInfo = new ClipListInfo();
            }
            playerInfo.clipListInfo.clips = subtitleView.getSubtitleBeans();
        }
        return playerInfo;
    }

    public void setSubtitleEditable(boolean subtitleEditable) {
        this.subtitleEditable = subtitleEditable;
        subtitleView.setTouchable(subtitleEditable);
    }

    /**
     * getRealProgress is the position in the source file; getShowProgress is the seek bar position
     * on the shown timeline, which differs when a trim or removed range is set.
     */
    public int getRealProgress() {
        return exoPlayer != null ? (int) (exoPlayer.getCurrentPosition()) : 0;
    }

    public int getShowProgress() {
        return mediaController != null && mediaController.getProgressSeekBar() != null ? mediaController.getProgressSeekBar().getProgress() : 0;
    }

    /**
     * Read by updateVideoSize and rotate the next time they lay out the video; setting it does not
     * lay out again on its own.
     */
    public void setAutoLandscape(boolean autoLandscape) {
        this.autoLandscape = autoLandscape;
    }

    public ContainerView getSubtitleView() {
        return subtitleView;
    }

    public int getDuration() {
        return duration;
    }

    public int getVideoDegrees() {
        return videoDegrees;
    }

    /**
     * Releases any earlier player and builds a new one for a local file; the surface and listener
     * are attached afterwards by setVideoSource.
     */
    private void prepareExoPlayer(Uri uri) {
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(AppContextHolder.getAppContext());
        DefaultLoadControl loadControl = new DefaultLoadControl();
        if (exoPlayer != null) {
            exoPlayer.release();
        }
        exoPlayer = new ExoPlayer.Builder(AppContextHolder.getAppContext()).setTrackSelector(trackSelector).setLoadControl(loadControl).build();
        DataSpec dataSpec = new DataSpec(uri);
        // The file source is opened once to check the file, then closed: the media source opens
        // its own sources from the factory.
        final FileDataSource fileDataSource = new FileDataSource();
        try {
            fileDataSource.open(dataSpec);
            fileDataSource.close();
        } catch (FileDataSource.FileDataSourceException e) {
            e.printStackTrace();
        }
        DataSource.Factory factory = new FileDataSource.Factory();
        final MediaSource videoSource = new ProgressiveMediaSource.Factory(factory, new DefaultExtractorsFactory()).createMediaSource(MediaItem.fromUri(uri));
        // The second argument false means ExoPlayer does not manage audio focus for this player.
        exoPlayer.setAudioAttributes(new com.google.android.exoplayer2.audio.AudioAttributes.Builder()
                .setUsage(C.USAGE_MEDIA).setContentType(C.AUDIO_CONTENT_TYPE_MUSIC).build(), false);
        exoPlayer.setMediaSource(videoSource);
        exoPlayer.prepare();
    }

    public void setClick2Start(boolean clickToStart) {
        this.clickToStart = clickToStart;
    }
}
