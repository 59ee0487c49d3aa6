/*
 * Full-screen player for one video file whose path, list position and origin come from the intent.
 * A PlaybackHandler drives two message loops: what 11 copies the player position into the seek bar
 * every 10 ms, and what 12 hides or shows the top and bottom bars 10 seconds after it is
 * scheduled. Taps, the start and pause buttons, playback completion and the lifecycle methods
 * start and stop these messages, and toggleControls animates the bars and reschedules the
 * automatic toggle. The share, delete and edit buttons hand the path to other screens.
 */
package com.dravelor.recorder.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravelor.recorder.R;
import com.dravelor.recorder.XActivity;
import com.dravelor.recorder.ui.dialog.DeleteDialogActivity;
import com.dravelor.recorder.ui.record.ShareDialog;
import com.ox.component.utils.DisplayUtils;
import com.dravelor.recorder.utils.FontUtils;
import com.dravelor.recorder.utils.MediaTimeUtils;
import com.dravelor.recorder.video.VideoEditActivity;
import com.dravelor.recorder.widget.ScaleManager;
import com.dravelor.recorder.widget.TextureVideoView;
import com.dravelor.recorder.widget.VideoPlaySeekBar;

import java.io.File;
import java.lang.ref.WeakReference;

public class VideoActivity extends XActivity  {


    @BindView(R.id.textTureVideoView)
    TextureVideoView mTextTureVideoView;
    @BindView(R.id.seekbar)
    VideoPlaySeekBar mSeekbar;
    @BindView(R.id.time)
    TextView mTime;
    @BindView(R.id.progress)
    ProgressBar mProgressBar;
    @BindView(R.id.file_name)
    TextView mFileName;
    @BindView(R.id.total_time)
    TextView mTotalTime;
    @BindView(R.id.btn_share)
    ImageView mBtnShare;
    @BindView(R.id.btn_start)
    ImageView mBtnStart;
    @BindView(R.id.btn_pause)
    ImageView mBtnPause;
    @BindView(R.id.rly_control)
    RelativeLayout mControlLayout;
    @BindView(R.id.top)
    RelativeLayout mTop;
    @BindView(R.id.bottom)
    RelativeLayout mBottom;


    private String videoPath;
    /**
     * True when the caller passes key_from_main; delete then also passes videoPosition.
     */
    private boolean fromMain;
    private int videoPosition;
    private PlaybackHandler handler;
    /**
     * Video length in milliseconds, used as the progress bar maximum so progress values are
     * playback positions.
     */
    private int totalDuration;
    private GestureDetector gestureDetector;

    /**
     * Despite its name, this is true after a hide animation has finished and false after a show
     * animation; toggleControls reads it to pick the direction.
     */
    boolean controlsVisible = false;
    /**
     * Starts true so onResume begins playback the first time the screen is shown.
     */
    boolean playing = true;
    private AnimatorSet animatorSet;
    private ObjectAnimator topAnimator;
    private ObjectAnimator bottomAnimator;


    private TextureVideoView.OnVideoStateListener videoStateListener = new TextureVideoView.OnVideoStateListener() {

        @Override
        public void onPrepared(MediaPlayer mediaPlayer, int i) {

        }

        @Override
        public void onCompletion(MediaPlayer mediaPlayer, int i) {
            mProgressBar.setProgress(0);
            // Stops the progress loop; the finished state is shown by swapping the pause button
            // for the start button.
            handler.removeMessages(11);
            playing = false;
            mBtnPause.setVisibility(View.GONE);
            mBtnStart.setVisibility(View.VISIBLE);
            // Toggles the bars in whichever direction the current state gives; since playing is
            // now false, a show started here schedules no automatic hide.
            toggleControls();
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mediaPlayer, int i, int i1) {

        }

        @Override
        public void onBufferingUpdate(MediaPlayer mediaPlayer, int i, int i1, int i2) {

        }

        @Override
        public boolean onError(MediaPlayer mediaPlayer, int i, int i1, int i2) {
            return false;
        }

        @Override
        public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1, int i2) {
            return false;
        }
    };


    public void readIntent() {
        Intent intent = getIntent();
        videoPath = intent.getStringExtra("key_video_path");
        videoPosition = intent.getIntExtra("key_video_position", 0);
        fromMain = intent.getBooleanExtra("key_from_main", false);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play_only);
        ButterKnife.bind(this);
        readIntent();
        initViews();
        // Runs after initViews because it prepares the view that initViews gave a path and
        // listener to.
        initHandlers();
    }


    private void initHandlers() {
        handler = new PlaybackHandler(this);
        mTextTureVideoView.prepare();
        // Starts the progress loop and schedules the first automatic toggle, which hides the bars
        // 10 seconds after opening.
        handler.sendEmptyMessageDelayed(11, 10);
        handler.sendEmptyMessageDelayed(12, 10000L);
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                toggleControls();
                return true;
            }
        });
    }

    private void toggleControls() {
        // A toggle requested while the previous animation runs is ignored.
        if (topAnimator == null || !topAnimator.isRunning()) {
            // Any pending automatic toggle is dropped, so a tap restarts the 10 second count
            // instead of adding a second toggle.
            handler.removeMessages(12);
            if (topAnimator == null || !topAnimator.isRunning()) {
                // With controlsVisible false the bars move out of sight, the top up by 56 dp and
                // the bottom down by 100 dp; with it true they return to 0.
                float topY = controlsVisible ? 0 : DisplayUtils.dpToPx(this, -56);
                float bottomY = controlsVisible ? 0 : DisplayUtils.dpToPx(this, 100);
                topAnimator = ObjectAnimator.ofFloat(mTop, "translationY", topY);
                bottomAnimator = ObjectAnimator.ofFloat(mBottom, "translationY", bottomY);
                animatorSet = new AnimatorSet();
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        if (controlsVisible) {
                            mControlLayout.setVisibility(View.VISIBLE);
                        } else {
                            mControlLayout.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        super.onAnimationEnd(animator);
                        if (controlsVisible) {
                            controlsVisible = false;
                            if (playing) {
                                // After showing the bars during playback a new automatic hide is
                                // scheduled; while paused they stay on screen.
                                handler.sendEmptyMessageDelayed(12, 10000L);
                            }
                        } else {
                            controlsVisible = true;
                        }
                    }
                });
                animatorSet.playTogether(bottomAnimator, topAnimator);
                animatorSet.start();
            }
        }


    }

    private void initViews() {
        // 全屏播放,隐藏导航栏
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.systemUiVisibility = 0x802;
        window.setAttributes(params);
        mTextTureVideoView.setScaleType(ScaleManager.ScaleType.FIT_CENTER);
        mTextTureVideoView.setVideoPath(videoPath);
        mTextTureVideoView.setOnVideoStateListener(videoStateListener, 20);

        String currentClockStr = MediaTimeUtils.formatFileDuration(videoPath);
        // If this reads 0, the progress maximum is 0 and showSeekTime leaves the time label
        // unchanged.
        totalDuration = MediaTimeUtils.getDurationMillis(videoPath);
        mProgressBar.setMax(totalDuration);
        mTotalTime.setText(currentClockStr);
        File file = new File(videoPath);
        String name = file.getName();
        mFileName.setText(name);
        mSeekbar.setProgressBar(mProgressBar);
        mSeekbar.setOnSeekBarListener(new VideoPlaySeekBar.SeekListener() {
            @Override
            public void onSeek(int progress) {
                showSeekTime(progress);
            }
        });
        FontUtils.applyRegularFonts(mTotalTime, mFileName, mTime);

    }

    @Override
    protected void onResume() {
        super.onResume();
        File file=new File(videoPath);
        // The file may no longer exist when the screen comes back, so the activity closes instead
        // of playing.
        if(!file.exists()){
            finish();
            return;
        }

        if (playing) {
            mTextTureVideoView.start();
            // Removing before re-sending keeps a single progress loop, since each what 11 message
            // posts the next one.
            handler.removeMessages(11);
            handler.sendEmptyMessageDelayed(11, 10);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mTextTureVideoView.pause();
        // Stops progress updates while paused; a pending what 12 message stays in the queue.
        handler.removeMessages(11);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears every pending 11 and 12 message so none reaches the activity after the player is
        // released.
        handler.removeCallbacksAndMessages(null);
        mTextTureVideoView.release();
        if(animatorSet!=null){
            // Listeners are removed before cancel, because cancel still fires onAnimationEnd,
            // which would flip controlsVisible and could schedule another message.
            animatorSet.removeAllListeners();
            animatorSet.cancel();
            animatorSet=null;
        }
    }

    public void showSeekTime(int progress) {
        int duration = mTextTureVideoView.getDuration();
        int max = mProgressBar.getMax();
        // A zero maximum would divide by zero, so the label is then left as it is.
        if (max != 0) {
            // The long cast keeps the product from overflowing: duration 120000 ms at progress
            // 60000 of max 120000 gives 7,200,000,000 before dividing, past the int range, and
            // ends as 60000 ms.
            int seekTime = (int) ((long) duration * progress / max);
            String time = MediaTimeUtils.formatClock(seekTime);
            mTime.setText(time);
        }
    }

    public void updateProgress() {
        // Only while the user is not dragging, so a drag is not overwritten by the player
        // position.
        if (mSeekbar.getReleased()) {
            int currentProgress = mTextTureVideoView.getCurrentPosition();
            mSeekbar.setProgress(currentProgress);
        }
    }


    /**
     * Static with a weak reference, so queued messages do not keep a closed activity alive;
     * messages arriving after it is collected are dropped.
     */
    public static class PlaybackHandler extends Handler {
        private WeakReference<VideoActivity> activityRef;

        public PlaybackHandler(VideoActivity activity) {
            activityRef = new WeakReference<VideoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            VideoActivity activity = activityRef.get();
            switch (msg.what) {
                case 11:
                    // refresh the playback progress
                    activity.updateProgress();
                    // Reposts itself, so the loop runs until what 11 messages are removed.
                    sendEmptyMessageDelayed(11, 10);
                    break;
                case 12:
                    // auto-toggle the controls
                    activity.toggleControls();
                    break;
                default:
                    break;

            }
        }

    }

    @OnClick({R.id.iv_back, R.id.btn_share, R.id.btn_delete, R.id.btn_edit, R.id.btn_start,
            R.id.btn_pause})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_share:
                ShareDialog shareDialog = new ShareDialog(this, videoPath);
                shareDialog.show();
                Window window = shareDialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                // The dialog window is widened to the full screen width and given a transparent
                // background after it is shown.
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(lp);
                window.setBackgroundDrawableResource(android.R.color.transparent);
                break;
            case R.id.btn_delete:
                if (fromMain) {
                    DeleteDialogActivity.startAtPosition(this, videoPath, videoPosition, true);
                } else {
                    DeleteDialogActivity.start(this, videoPath);
                }
                break;
            case R.id.btn_edit:
                // This screen closes once the editor has been launched.
                VideoEditActivity.startEditor(this, videoPath);
                finish();
                break;
            case R.id.btn_pause:
                playing=false;
                mTextTureVideoView.pause();
                // Pausing cancels both loops, so the bars are not hidden automatically while
                // paused.
                handler.removeMessages(12);
                handler.removeMessages(11);
                mBtnPause.setVisibility(View.GONE);
                mBtnStart.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_start:
                playing=true;
                mTextTureVideoView.start();
                // Restarts the automatic toggle and the progress loop that pause removed.
                handler.sendEmptyMessageDelayed(12, 10*1000);
                handler.sendEmptyMessageDelayed(11, 10);
                mBtnPause.setVisibility(View.VISIBLE);
                mBtnStart.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector != null) {
            // The detector turns a single tap into toggleControls; it stays null until
            // initHandlers runs.
            gestureDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }
}
