package com.dravelor.recorder.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * A TextureView that plays one video file with a MediaPlayer. start() before the player is
 * prepared is remembered and runs once preparing ends.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    /**
     * Every callback except onVideoSizeChanged gets the tag given to setOnVideoStateListener as its
     * second argument.
     */
    public interface OnVideoStateListener {
        void onPrepared(MediaPlayer mediaPlayer, int tag);

        void onCompletion(MediaPlayer mediaPlayer, int tag);

        void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height);

        void onBufferingUpdate(MediaPlayer mediaPlayer, int tag, int percent, int duration);

        boolean onError(MediaPlayer mediaPlayer, int tag, int what, int extra);

        boolean onInfo(MediaPlayer mediaPlayer, int tag, int what, int extra);
    }

    private MediaPlayer mediaPlayer;
    private Surface surface;
    private String videoPath;
    private ScaleManager.ScaleType scaleType = ScaleManager.ScaleType.FIT_CENTER;
    private OnVideoStateListener listener;
    private int tag;
    private boolean prepared;
    private boolean startWhenPrepared;

    public TextureVideoView(Context context) {
        this(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setVideoPath(String path) {
        videoPath = path;
    }

    public void setScaleType(ScaleManager.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public void setOnVideoStateListener(OnVideoStateListener listener, int tag) {
        this.listener = listener;
        this.tag = tag;
    }

    public void prepare() {
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (listener != null) {
                    listener.onPrepared(mp, tag);
                }
                if (startWhenPrepared) {
                    mp.start();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                startWhenPrepared = false;
                if (listener != null) {
                    listener.onCompletion(mp, tag);
                }
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                setTransform(ScaleManager.getScaleMatrix(scaleType, getWidth(), getHeight(), width, height));
                if (listener != null) {
                    listener.onVideoSizeChanged(mp, width, height);
                }
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (listener != null) {
                    listener.onBufferingUpdate(mp, tag, percent, mp.getDuration());
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return listener != null && listener.onError(mp, tag, what, extra);
            }
        });
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return listener != null && listener.onInfo(mp, tag, what, extra);
            }
        });
        try {
            mediaPlayer.setDataSource(videoPath);
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError(mediaPlayer, tag, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    public void start() {
        startWhenPrepared = true;
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        startWhenPrepared = false;
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public int getDuration() {
        return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        if (mediaPlayer != null && prepared) {
            setTransform(ScaleManager.getScaleMatrix(scaleType, width, height,
                    mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight()));
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        if (surface != null) {
            surface.release();
        }
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
