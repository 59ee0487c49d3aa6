/*
 * Base screen for editing a video with a preview player and a swappable tool panel below it.
 * onCreate reads the path from the intent and checks that it opens as media. It then inflates the
 * layout, binds the views, registers with EventBus, sizes the player and sets up the title bar; on
 * failure it finishes before any view exists. The player is torn down in onPause and rebuilt in
 * onResume, with a loading overlay shown until the player is ready. Subclasses supply the title,
 * onSave and hooks for readiness and seeking, and they set the hasChanges flag that decides
 * whether leaving asks for confirmation.
 */
package com.dravelor.recorder.video;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ox.component.AppContextHolder;
import com.ox.component.utils.DisplayUtils;
import com.ox.component.utils.thread.ThreadPool;
import com.dravelor.recorder.R;
import com.dravelor.recorder.XActivity;
import com.dravelor.recorder.utils.FontUtils;
import com.dravelor.recorder.utils.ScreenUtils;
import com.dravelor.recorder.utils.StatusBarUtils;
import com.dravelor.recorder.video.player.RecorderVideoPlayer;
import com.dravelor.recorder.video.player.VideoEditPlayer;
import com.dravelor.recorder.video.player.info.PlayerInfoHolder;
import com.dravelor.recorder.video.player.info.VideoEditPlayerInfo;

import org.greenrobot.eventbus.EventBus;

public abstract class VideoEditWithPlayerActivity extends XActivity {

    /**
     * Drives both back paths: when it is true, the back icon and the back key show the exit dialog
     * instead of finishing.
     */
    protected boolean hasChanges;

    @BindView(R.id.iv_back)
    ImageView mIvBack;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.edit_video_tools_panel)
    FrameLayout mEditVideoToolsPanel;
    @BindView(R.id.edit_video_loading)
    FrameLayout mEditVideoLoading;
    @BindView(R.id.root)
    FrameLayout mRootView;
    @BindView(R.id.title_bar)
    FrameLayout mTitleBar;
    @BindView(R.id.edit_video_player)
    protected VideoEditPlayer mVideoEditPlayer;
    @BindView(R.id.save_anim_view)
    protected VideoEditSavingView mSavingAnimView;
    /**
     * Root height last used to size the player; it starts at 0, so the first layout with a
     * non-zero height always applies.
     */
    private int currentHeight;

    private AlertDialog exitDialog;
    protected String videoPath;
    protected Intent intent;
    /**
     * Set when onCreate gives up on the path, so later code can tell that the layout was never
     * set.
     */
    protected boolean finishing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run first because it fills intent and videoPath; a subclass override can read more
        // extras here.
        parseIntent();

        // For an empty or null path, onCreate returns before setContentView, so every bound view
        // stays null; that is why onPause and onDestroy test mVideoEditPlayer for null.
        if (TextUtils.isEmpty(videoPath)) {
            Toast.makeText(this, R.string.failed_to_edit_video, Toast.LENGTH_SHORT).show();
            finish();
            finishing = true;
            return;
        } else {
            // Make sure the file can be opened as a video before showing the editor
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                // setDataSource throws for a path that is not a readable media file; the finally
                // block releases the retriever on both outcomes and swallows errors from release.
                mediaMetadataRetriever.setDataSource(videoPath);
            } catch (Exception e) {
                Toast.makeText(this, R.string.failed_to_edit_video, Toast.LENGTH_SHORT).show();
                finish();
                finishing = true;
                return;
            } finally {
                try {
                    mediaMetadataRetriever.release();
                } catch (Exception ignored) {
                }
            }

            setContentView(R.layout.video_edit_with_player_activity);
            ButterKnife.bind(this);
            // Registered only on the success path, while onDestroy unregisters on every path.
            EventBus.getDefault().register(this);
            if (!ScreenUtils.hasNavigationBar(AppContextHolder.getContext())) {
                // Without a navigation bar the screen height is fixed, so the player gets what is
                // left after the status bar, toolbar and bottom panel: for example, 1920 − 72 −
                // 144 − 480 = 1224 px.
                mVideoEditPlayer.getLayoutParams().height = DisplayUtils.getScreenHeight() - DisplayUtils.getStatusBarHeight()
                        - getResources().getDimensionPixelOffset(R.dimen.main_tool_bar_height)
                        - getResources().getDimensionPixelOffset(R.dimen.video_edit_bottom_height);
            } else {
                // Resize the player whenever the root layout height changes
                mRootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                               int oldTop, int oldRight, int oldBottom) {

                        // With a navigation bar the usable height can vary, so the root's measured
                        // height replaces the screen height and the same three heights are
                        // subtracted.
                        int height = bottom - top;

                        // The guard keeps setLayoutParams, which requests another layout, from
                        // running again on every pass.
                        if (currentHeight != height) {
                            currentHeight = height;
                            ViewGroup.LayoutParams params = mVideoEditPlayer.getLayoutParams();
                            params.height = height - DisplayUtils.getStatusBarHeight() - getResources().getDimensionPixelOffset(R.dimen.main_tool_bar_height)
                                    - getResources().getDimensionPixelOffset(R.dimen.video_edit_bottom_height);
                            mVideoEditPlayer.setLayoutParams(params);
                        }
                    }
                });
            }

            setupTitleBar();
            // Only stores the flag; the save button's alpha and enabled state change only when
            // updateSaveButton runs.
            setHasChanges(false);
        }
    }

    /**
     * Set by setupTitleBar to whichever save control is shown. setTopButtonsVisible and
     * updateSaveButton use it, so they need setupTitleBar to have run first.
     */
    protected View saveView;

    protected void setupTitleBar() {
        StatusBarUtils.setupStatusBar(this);

        mTvTitle.setText(getString(getTitleRes()));

        // Only one of iv_save and tv_save is made visible, and both reach onSave through
        // onViewClicked.
        if (usesIconSaveButton()) {
            saveView = findViewById(R.id.iv_save);
            saveView.setVisibility(View.VISIBLE);
        } else {
            saveView = findViewById(R.id.tv_save);
            saveView.setVisibility(View.VISIBLE);
            FontUtils.applyRegularFont((TextView) saveView);
        }

        FontUtils.applyRegularFont(mTvTitle);
    }

    protected abstract int getTitleRes();

    protected void onVideoReady() {
        // default no action
    }

    /**
     * GONE rather than INVISIBLE, so the hidden back and save controls take no layout space.
     */
    protected void setTopButtonsVisible(boolean visible) {
        if (visible) {
            mIvBack.setVisibility(View.VISIBLE);
            saveView.setVisibility(View.VISIBLE);
        } else {
            mIvBack.setVisibility(View.GONE);
            saveView.setVisibility(View.GONE);
        }
    }

    protected boolean usesIconSaveButton() {
        return true;
    }

    public void setHasChanges(boolean hasChanges) {
        this.hasChanges = hasChanges;
    }

    /**
     * With no changes the button is half transparent and neither enabled nor clickable, so taps do
     * nothing.
     */
    protected void updateSaveButton() {
        if (hasChanges) {
            saveView.setAlpha(1f);
            saveView.setEnabled(true);
            saveView.setClickable(true);
        } else {
            saveView.setAlpha(0.5f);
            saveView.setEnabled(false);
            saveView.setClickable(false);
        }
    }

    /**
     * Used only when PlayerInfoHolder has no saved info; override it to start the player with
     * other settings.
     */
    protected VideoEditPlayerInfo createPlayerOptions() {
        return new VideoEditPlayerInfo();
    }

    protected void onSeekChanged(SeekBar seekBar, int progress) {
        // do nothing by default
    }

    protected void parseIntent() {
        intent = getIntent();
        // Null if the extra is missing, which onCreate treats the same as an empty path.
        videoPath = intent.getStringExtra("extra_video_path");
    }

    @OnClick({R.id.iv_back, R.id.tv_save, R.id.iv_save})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                handleBack();
                break;
            case R.id.tv_save:
            case R.id.iv_save:
                onSave();
                break;
        }
    }

    protected abstract void onSave();

    private void showExitDialog() {
        // Built once and then reused. Its exit button calls exitActivity, so subclass overrides
        // apply here too. The back key dismisses the dialog, but a touch outside it does not.
        if (exitDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exitDialog.dismiss();
                }
            });
            builder.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exitActivity();
                }
            });
            builder.setTitle(R.string.tip);
            builder.setMessage(R.string.video_exit_dialog_message);
            exitDialog = builder.create();
            exitDialog.setCancelable(true);
            exitDialog.setCanceledOnTouchOutside(false);
            exitDialog.show();
        } else {
            exitDialog.show();
        }
    }

    /**
     * Both setters clear the panel first, so only one tool view is shown at a time.
     */
    public void setToolContent(View toolContent) {
        mEditVideoToolsPanel.removeAllViews();
        mEditVideoToolsPanel.addView(toolContent);
    }

    public void setToolLayout(int toolLayout) {
        mEditVideoToolsPanel.removeAllViews();
        // With attachToRoot set to true, the inflated view is added to the panel directly and gets
        // the panel's layout params.
        LayoutInflater.from(this).inflate(toolLayout, mEditVideoToolsPanel, true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The player is released on every pause and fully rebuilt in onResume.
        if (mVideoEditPlayer != null) {
            mVideoEditPlayer.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        showLoading();
        // The player stays hidden behind the loading overlay until onPlayerReady.
        mVideoEditPlayer.setVisibility(View.INVISIBLE);
        // Saved info takes priority over fresh defaults, so settings kept in PlayerInfoHolder
        // carry across the pause and rebuild.
        VideoEditPlayerInfo savedInfo = PlayerInfoHolder.getInfo();
        VideoEditPlayerInfo playerInfo;
        if (savedInfo == null) {
            playerInfo = createPlayerOptions();
        } else {
            playerInfo = savedInfo;
        }
        mVideoEditPlayer.setVideoSource(videoPath, playerInfo);

        // onSeekStarted and onSeekStopped are empty; only progress changes reach subclasses,
        // through onSeekChanged.
        mVideoEditPlayer.setVideoPlayerCallBack(new RecorderVideoPlayer.VideoPlayerCallBack() {
            @Override
            public void onPlayerReady() {
                // The video player has been successfully prepared.
                mVideoEditPlayer.setVisibility(View.VISIBLE);
                hideLoading();
                onVideoReady();
            }

            @Override
            public void onSeekProgressChanged(SeekBar seekBar, int progress) {
                onSeekChanged(seekBar, progress);
            }

            @Override
            public void onSeekStarted(SeekBar seekBar) {
            }

            @Override
            public void onSeekStopped(SeekBar seekBar) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVideoEditPlayer != null) {
            mVideoEditPlayer.release();
        }
        EventBus.getDefault().unregister(this);
    }

    protected void showLoading() {
        if (mEditVideoLoading.getVisibility() != View.VISIBLE) {
            mEditVideoLoading.setVisibility(View.VISIBLE);
        }
    }

    protected void hideLoading() {
        // hideLoading may be called from a background thread, and views may only be changed on the
        // main thread, so the change is posted there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ThreadPool.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (mEditVideoLoading.getVisibility() == View.VISIBLE) {
                        mEditVideoLoading.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            if (mEditVideoLoading.getVisibility() == View.VISIBLE) {
                mEditVideoLoading.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same rule as onBackPressed, so the back icon and the system back key behave alike.
     */
    protected void handleBack() {
        if (hasChanges) {
            showExitDialog();
        } else {
            exitActivity();
        }
    }

    /**
     * Override point for both exit paths, including the exit dialog's button.
     */
    protected void exitActivity() {
        finish();
    }

    @Override
    public void onBackPressed() {
        if (hasChanges) {
            showExitDialog();
        } else {
            exitActivity();
        }
    }

}
