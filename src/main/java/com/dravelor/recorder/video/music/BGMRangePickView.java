/*
 * A view that picks a start and end range inside a music track and previews it against the video's
 * own audio. It keeps two MediaPlayers, one for the track and one for the video, each prepared in
 * the background with its own ready flag. setData must come first, since it sets musicClip and
 * videoPath and prepares both. A handler polling every 20 ms runs updateProgress to move the bar
 * and stop at the range end, and checkVideoEnd to end a preview once the video passes
 * positionRight. The previewing flag switches between scrubbing the track and previewing both
 * players together.
 */
package com.dravelor.recorder.video.music;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelor.recorder.R;
import com.dravelor.recorder.utils.MediaTimeUtils;
import com.dravelor.recorder.video.player.info.VideoEditPlayerInfo;

import java.lang.ref.WeakReference;

public class BGMRangePickView extends FrameLayout implements View.OnClickListener {
    private ImageView playButton;
    private TextView curPositionText;
    private TextView durationText;
    private RangeSeekBar rangeSeekBar;

    private VideoEditPlayerInfo.MusicItem musicClip;
    /**
     * Set only in the video player's onPrepared; startPreview needs it and bgmPrepared.
     */
    private boolean videoPrepared;
    private String videoPath;
    /**
     * True during startPreview..stopPreview. It stops updateProgress from moving the bar and lets
     * looping decide what happens at the range end.
     */
    private boolean previewing;


    private MediaPlayer bgmPlayer;
    private boolean bgmPrepared;
    /**
     * Records whether the track was playing when a drag began, so onDragEnd only resumes playback
     * that the drag interrupted.
     */
    private boolean bgmPlaying;


    private MediaPlayer videoPlayer;

    /**
     * Each message re-posts itself while its player plays, which gives a 20 ms polling loop.
     */
    private Handler handler = new PlaybackHandler(this);

    private RangeSeekBar.Callback seekBarCallback = new RangeSeekBar.Callback() {
        @Override
        public void onRangeChanged() {
            curPositionText.setText(MediaTimeUtils.formatMinSec(rangeSeekBar.getCurrentPlayTime()));
        }

        // Pauses the track while the range is dragged; bgmPlayer must exist by now.
        @Override
        public void onDragStart() {
            if (bgmPlayer.isPlaying()) {
                bgmPlaying = true;
                bgmPlayer.pause();
                pausePlayback();
            } else {
                bgmPlaying = false;
            }
        }

        @Override
        public void onDragEnd() {
            // Resumes from the bar's play time, which may have moved during the drag, and restarts
            // polling.
            if (bgmPlaying) {
                bgmPlayer.seekTo((int) rangeSeekBar.getCurrentPlayTime());
                startPlayback();
                handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 20);
            }
        }
    };

    private MediaPlayer.OnCompletionListener bgmCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Only resets the button and stops polling; the player is not rewound.
            pausePlayback();
        }
    };

    private MediaPlayer.OnCompletionListener videoCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            stopPreview();
        }
    };
    private static final int MSG_UPDATE_PROGRESS = 2;
    private static final int MSG_CHECK_VIDEO_END = 3;


    public BGMRangePickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.bgm_range_pick_view, this);
        playButton = findViewById(R.id.play_btn);
        curPositionText = findViewById(R.id.cur_position);
        durationText = findViewById(R.id.duration);
        rangeSeekBar = findViewById(R.id.range_seek);
        rangeSeekBar.setOnCallBack(seekBarCallback);
        playButton.setOnClickListener(this);
    }

    public BGMRangePickView(Context context) {
        this(context, null);
    }

    public BGMRangePickView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * clip's musicStartTime and musicEndTime seed the bar's range over the track's full duration.
     * Both players are prepared last, because prepareVideoPlayer reads videoPath and
     * musicClip.gain.
     */
    public void setData(VideoEditPlayerInfo.MusicItem clip, long duration, String path) {
        this.musicClip = clip;
        this.videoPath = path;
        curPositionText.setText(MediaTimeUtils.formatMinSec(clip.musicStartTime));
        durationText.setText(MediaTimeUtils.formatMinSec(duration));
        rangeSeekBar.setRange(duration, clip.musicStartTime, clip.musicEndTime);
        prepareBgmPlayer();
        prepareVideoPlayer();
    }

    public long getStartTime() {
        return rangeSeekBar.getStartTime();
    }

    public long getEndTime() {
        return rangeSeekBar.getEndTime();
    }

    /**
     * Replaces any old track player. bgmPrepared is cleared first so onClick ignores taps until
     * the new one is ready. Once ready it seeks to musicStartTime. Any exception, such as an
     * unreadable path, is only logged, and bgmPrepared stays false. Nothing happens without
     * musicClip.
     */
    public void prepareBgmPlayer() {
        try {
            if (musicClip != null) {
                if (bgmPlayer != null) {
                    bgmPlayer.reset();
                    bgmPlayer.release();
                }
                bgmPrepared = false;
                bgmPlayer = new MediaPlayer();
                bgmPlayer.setDataSource(musicClip.musicPath);
                bgmPlayer.setVolume(musicClip.musicVolume, musicClip.musicVolume);
                AudioAttributes.Builder builder = new AudioAttributes.Builder();
                builder.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);
                builder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
                builder.setUsage(AudioAttributes.USAGE_MEDIA);
                bgmPlayer.setAudioAttributes(builder.build());

                bgmPlayer.setOnCompletionListener(bgmCompletionListener);
                bgmPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        bgmPrepared = true;
                        if (bgmPlayer != null && musicClip != null) {
                            bgmPlayer.seekTo((int) musicClip.musicStartTime);
                        }
                    }
                });
                bgmPlayer.prepareAsync();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Taps do nothing until the track player is prepared; otherwise they toggle playback from
        // the bar's current play time.
        if (bgmPlayer != null && bgmPrepared) {
            if (bgmPlayer.isPlaying()) {
                bgmPlayer.pause();
                pausePlayback();
            } else {
                bgmPlayer.seekTo((int) rangeSeekBar.getCurrentPlayTime());
                startPlayback();
                handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 20);
            }
        }
    }

    /**
     * Requires bgmPlayer; only this method starts the track and shows the pause icon.
     */
    public void startPlayback() {
        bgmPlayer.start();
        playButton.setImageResource(R.drawable.music_edit_icon_pause);
    }

    /**
     * Changes only the icon and polling; callers pause the player themselves when needed.
     */
    public void pausePlayback() {
        playButton.setImageResource(R.drawable.edit_icon_preview);
        handler.removeMessages(MSG_UPDATE_PROGRESS);
    }

    /**
     * At or past the range end: while scrubbing, the track pauses and the bar rewinds to the
     * start; while previewing, a looping track jumps back to the start and a non-looping one
     * stops. With end 30000 and position 30015, scrubbing rewinds. Below the end, only scrubbing
     * moves the bar and label.
     */
    public void updateProgress() {
        int bgmCurrentPos = bgmPlayer.getCurrentPosition();
        if (bgmCurrentPos >= rangeSeekBar.getEndTime()) {
            if (!previewing) {
                bgmPlayer.pause();
                pausePlayback();
                rangeSeekBar.setPlayTime(rangeSeekBar.getStartTime());
            } else {
                if (bgmPlayer.isLooping()) {
                    bgmPlayer.seekTo((int) rangeSeekBar.getStartTime());
                } else {
                    bgmPlayer.pause();
                    pausePlayback();
                }
            }
        } else if (!previewing) {
            rangeSeekBar.setPlayTime(bgmCurrentPos);
            curPositionText.setText(MediaTimeUtils.formatMinSec(bgmCurrentPos));
        }
    }

    public boolean isBgmPlaying() {
        return bgmPlayer != null ? bgmPlayer.isPlaying() : false;
    }

    public boolean isVideoPlaying() {
        return videoPlayer != null ? videoPlayer.isPlaying() : false;
    }


    /**
     * Stops and releases both players and drops pending messages so no poll runs on released
     * players.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (bgmPlayer != null) {
            bgmPlayer.stop();
            bgmPlayer.release();
        }
        if (videoPlayer != null) {
            videoPlayer.stop();
            videoPlayer.release();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }


    /**
     * positionRight marks where the music ends on the video timeline, so the preview ends once the
     * video passes it.
     */
    private void checkVideoEnd() {
        if (videoPlayer.getCurrentPosition() > musicClip.positionRight) {
            stopPreview();
        }
    }

    /**
     * Holds the view weakly so queued messages do not keep it alive; messages that arrive after it
     * is gone are dropped.
     */
    private static class PlaybackHandler extends Handler {
        private WeakReference<BGMRangePickView> viewRef;

        public PlaybackHandler(BGMRangePickView view) {
            viewRef = new WeakReference<BGMRangePickView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (viewRef != null && viewRef.get() != null) {
                BGMRangePickView view = viewRef.get();
                switch (msg.what) {
                    case MSG_UPDATE_PROGRESS:
                        view.updateProgress();
                        if (view.isBgmPlaying()) {
                            view.handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 20);
                        }
                        break;
                    case MSG_CHECK_VIDEO_END:
                        view.checkVideoEnd();
                        if (view.isVideoPlaying()) {
                            view.handler.sendEmptyMessageDelayed(MSG_CHECK_VIDEO_END, 20);
                        }
                        break;
                }
            }
        }
    }

    public void setMediaPlayLoop(boolean loop) {
        if (bgmPlayer != null) {
            bgmPlayer.setLooping(loop);
        }
    }

    /**
     * Does nothing until both players are prepared. The track starts at the range start and the
     * video at positionLeft, with both polling loops running; the play button is disabled until
     * stopPreview.
     */
    public void startPreview() {
        if (bgmPlayer != null && bgmPrepared && videoPrepared) {
            previewing = true;
            pausePlayback();
            bgmPlayer.seekTo((int) rangeSeekBar.getStartTime());
            rangeSeekBar.setPreview(true);
            playButton.setClickable(false);
            bgmPlayer.start();
            videoPlayer.seekTo((int) musicClip.positionLeft);
            videoPlayer.start();
            handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 20);
            handler.sendEmptyMessageDelayed(MSG_CHECK_VIDEO_END, 20);
        }
    }


    interface OnVideoPlayStopListener {
        void onVideoPlayStop();
    }

    private OnVideoPlayStopListener videoStopListener;

    /**
     * Tells the listener first, then pauses both players, stops both polling loops, turns track
     * looping off and re-enables the play button. Needs bgmPlayer.
     */
    public void stopPreview() {
        if (videoStopListener != null) {
            videoStopListener.onVideoPlayStop();
        }
        previewing = false;
        bgmPlayer.pause();
        pausePlayback();
        rangeSeekBar.setPreview(false);
        setMediaPlayLoop(false);
        playButton.setClickable(true);
        handler.removeMessages(MSG_UPDATE_PROGRESS);
        handler.removeMessages(MSG_CHECK_VIDEO_END);
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
    }

    public void setBgmVolue(float volume) {
        bgmPlayer.setVolume(volume, volume);
    }

    public void setVideoVolue(float volume) {
        videoPlayer.setVolume(volume, volume);
    }

    /**
     * Replaces any old video player, with its volume taken from musicClip.gain, so gain sets the
     * original audio level heard in the preview. musicClip must already be set. Failures are
     * logged and videoPrepared stays false.
     */
    public void prepareVideoPlayer() {
        try {
            if (videoPlayer != null) {
                videoPlayer.reset();
                videoPlayer.release();
            }
            videoPrepared = false;
            videoPlayer = new MediaPlayer();
            videoPlayer.setDataSource(videoPath);
            videoPlayer.setVolume(musicClip.gain, musicClip.gain);
            AudioAttributes.Builder builder = new AudioAttributes.Builder();
            builder.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);
            builder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            builder.setUsage(AudioAttributes.USAGE_MEDIA);
            videoPlayer.setAudioAttributes(builder.build());

            videoPlayer.setOnCompletionListener(videoCompletionListener);
            videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    videoPrepared = true;
                }
            });
            videoPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnVideoPlayStopCallBack(OnVideoPlayStopListener listener) {
        this.videoStopListener = listener;
    }
}
