/*
 * Runs the video editing screen. The tool buttons open the trim, remove-middle, music, subtitle
 * and rotate screens, whose choices live in the shared PlayerInfoHolder state. Saving is a chain
 * of steps. First a VideoCutter applies a cut and rotation into a temp file. Then a background
 * task mixes in music, draws the subtitle view onto every frame, copies the result into the edited
 * folder and has it media-scanned before the success screen opens. The static isExporting flag and
 * the exportTask field together let the user cancel a save, make stale callbacks do nothing, and
 * block Back while a save runs. Events from other screens update the change state and the save
 * button.
 */
package com.dravelor.recorder.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ox.av.muxer.VideoCutter;
import com.ox.av.muxer.VideoProcessor;
import com.ox.component.AppContextHolder;
import com.ox.component.log.Logger;
import com.ox.component.utils.FileUtils;
import com.ox.gpuimage.GPUImageFilterGroup;
import com.ox.gpuimage.GPUImageOESFilter;
import com.ox.gpuimage.util.LocationUtil;
import com.dravelor.recorder.R;
import com.dravelor.recorder.ad.EditAdManager;
import com.dravelor.recorder.analytics.StatReporter;
import com.dravelor.recorder.event.ActionEvent;
import com.dravelor.recorder.event.PreviewSaveEvent;
import com.dravelor.recorder.record.RecordPaths;
import com.dravelor.recorder.ui.main.VideoLibrary;
import com.dravelor.recorder.utils.prefs.UserPrefs;
import com.dravelor.recorder.utils.AsyncTask;
import com.dravelor.recorder.utils.FontUtils;
import com.dravelor.recorder.utils.ToastUtils;
import com.dravelor.recorder.video.container.BitmapProviderFilter;
import com.dravelor.recorder.video.container.ContainerView;
import com.dravelor.recorder.video.container.module.TimedTextSticker;
import com.dravelor.recorder.video.music.AddBGMusicActivity;
import com.dravelor.recorder.video.music.MusicMixer;
import com.dravelor.recorder.video.player.info.PlayerInfoHolder;
import com.dravelor.recorder.video.player.info.VideoEditPlayerInfo;
import com.dravelor.recorder.video.rotate.RotateVideoActivity;
import com.dravelor.recorder.video.subtitle.AddSubtitleActivity;
import com.dravelor.recorder.video.trim.TrimVideoActivity;
import com.dravelor.recorder.widget.rate.RateManager;
import com.daltarel.core.task.DelayedTask;
import com.umeng.statistics.StatisticsUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Editor screen built on the player base class; it also handles clicks for the five tool buttons
 * itself.
 */
public class VideoEditActivity extends VideoEditWithPlayerActivity implements View.OnClickListener {

    /**
     * Shows ads on entry and defers the finish of exit and save flows through its callbacks;
     * destroyed in onDestroy.
     */
    private EditAdManager adController;
    /**
     * The most recent export task. Cutter callbacks compare against it so that a cancelled or
     * replaced save cannot continue.
     */
    private AsyncTask<String, Object, Boolean> exportTask;
    /**
     * Static, so every instance sees it. It is true from the start of a save until success,
     * failure or cancel, and while it is true Back is ignored.
     */
    public static boolean isExporting;

    /**
     * Opens the editor for one video file, passing its path as the Intent extra
     * "extra_video_path".
     */
    public static void startEditor(Activity activity, String videoPath) {
        Intent intent = new Intent(activity, VideoEditActivity.class);
        intent.putExtra("extra_video_path", videoPath);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class may already be finishing after its own setup; the rest of the setup is
        // then skipped.
        if (finishing) {
            return;
        }
        setToolLayout(R.layout.layout_video_edit_tool);
        mVideoEditPlayer.setClick2Start(true);
        updateSaveButton();
        findViewById(R.id.ll_tool_trim).setOnClickListener(this);
        findViewById(R.id.ll_tool_remove_mid).setOnClickListener(this);
        findViewById(R.id.ll_tool_add_music).setOnClickListener(this);
        findViewById(R.id.ll_tool_subtitle).setOnClickListener(this);
        findViewById(R.id.ll_tool_rotate).setOnClickListener(this);
        FontUtils.applyRegularFonts((TextView)findViewById(R.id.tv_tool_trim),(TextView)findViewById(R.id.tv_tool_remove_mid),
                (TextView)findViewById(R.id.tv_tool_add_music),(TextView)findViewById(R.id.tv_tool_subtitle),(TextView)findViewById(R.id.tv_tool_rotate));
        mVideoEditPlayer.setFullScreenButtonVisible(true);
        mVideoEditPlayer.setOnShowFullScreenClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview screen gets the current edit info, the path, whether there are
                // changes, the progress and the play state, so it can resume where the inline
                // player is.
                VideoEditPreviewActivity.setSourceInfo(mVideoEditPlayer.getPlayerInfo());
                VideoEditPreviewActivity.launch(VideoEditActivity.this, videoPath, hasChanges, 1, mVideoEditPlayer.getShowProgress(), mVideoEditPlayer.isPlaying());
                // The inline player is paused 200 ms after the preview launch rather than at once.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mVideoEditPlayer.pause();
                    }
                }, 200);
            }
        });
        adController = new EditAdManager();
        adController.showAd();
        // Resets the static flag, which could still be set by an earlier editor instance.
        isExporting = false;
        StatReporter.report("video_edit","video_edit_in");
    }

    @Override
    protected int getTitleRes() {
        return R.string.video_edit;
    }

    @Override
    protected boolean usesIconSaveButton() {
        return false;
    }

    /**
     * EventBus only allows cancelEventDelivery from a POSTING subscriber. Cancelling keeps
     * lower-priority subscribers from also handling the same save request.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onPreviewSaveEvent(PreviewSaveEvent event) {
        EventBus.getDefault().cancelEventDelivery(event);
        onSave();
    }

    @Override
    protected void onSave(){
        // Despite its name, this starts the export with its progress overlay rather than showing
        // an exit dialog.
        showExitDialog();
        StatisticsUtils.statisics("fun", "video_edit", new String[]{"style", "save"});
        StatReporter.report("video_edit","video_edit_save");
    }

    /**
     * Starts a save. It reads the edits from PlayerInfoHolder, estimates a time for the progress
     * animation, then runs the cutter if there is a cut or rotation, and after that the background
     * task. Nothing runs when the holder has no info.
     */
    public void showExitDialog() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel clears the flag first, so cutter callbacks that arrive later see
                // isExporting false and stop. The task's isCancelled checks then end its remaining
                // steps.
                if (null != exportTask) {
                    isExporting = false;
                    setTopButtonsVisible(true);
                    hideSavingAnim();
                    exportTask.cancel(true);
                }
            }
        };
        mSavingAnimView.setOnCancelClickListener(clickListener);
        isExporting = true;
        setTopButtonsVisible(false);
        showSavingAnim();
        mVideoEditPlayer.pause();
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        // The output name is a local timestamp in the pattern yyyyMMdd_HHmmss followed by
        // _edited.mp4, inside the edited directory.
        final String outputPath = RecordPaths.getEditedDir() + dateFormat.format(new Date()) + "_edited"+".mp4";
        // The temp names are fixed, so each save reuses and overwrites the same files.
        final String outputTemp = RecordPaths.getTempDir() + "trim";
        final String musicTemp = RecordPaths.getTempDir()+"music";
        final String subtitleTemp = RecordPaths.getTempDir()+"subtitle";
        VideoEditPlayerInfo playerInfo = PlayerInfoHolder.getInfo();
        if (null != playerInfo) {
            boolean hasMusic = false;
            if (null != playerInfo.musicInfo && null != playerInfo.musicInfo.items && !playerInfo.musicInfo.items.isEmpty()) {
                hasMusic = true;
                StatReporter.report("video_edit","video_edit_save_music");
            }
            boolean hasSubtitle = false;
            if(null != playerInfo.clipListInfo && null != playerInfo.clipListInfo.clips && !playerInfo.clipListInfo.clips.isEmpty()){
                hasSubtitle = true;
                StatReporter.report("video_edit","video_edit_save_text");
            }
            boolean hasVideo = false;
            int currentRotation = 0;

            int actionType = 0;
            long cutStartTime = 0;
            long cutEndTime = 0;
            // Defaults to the full length, which is the duration used when only music or subtitles
            // are saved.
            int duration = mVideoEditPlayer.getDuration();
            // Trim wins over remove-middle. The two are exclusive in this chain, which is why
            // onClick asks before switching between them.
            if (null != playerInfo.trimInfo && playerInfo.trimInfo.isSet()) {
                hasVideo = true;
                // Adds the source's stored rotation to the user's rotation. The sum is folded back
                // into 0..270 below.
                currentRotation = mVideoEditPlayer.getVideoDegrees() +(null == playerInfo.rotationInfo ? 0 : playerInfo.rotationInfo.rotation);
                actionType = 1;
                cutStartTime = playerInfo.trimInfo.start;
                cutEndTime = playerInfo.trimInfo.end;
                // Trim keeps start..end, so the kept length is the difference; for example a
                // 2000..7000 ms trim gives 5000 ms.
                duration = (int) (cutEndTime - cutStartTime);
                if(null != playerInfo.rotationInfo){
                    StatReporter.report("video_edit","video_edit_save_rotate");
                }
                StatReporter.report("video_edit","video_edit_save_trim");
            } else if (null != playerInfo.removeMidInfo && playerInfo.removeMidInfo.isSet()) {
                hasVideo = true;
                currentRotation = mVideoEditPlayer.getVideoDegrees() + ( null == playerInfo.rotationInfo ? 0 : playerInfo.rotationInfo.rotation);
                actionType = 2;
                cutStartTime = playerInfo.removeMidInfo.start;
                cutEndTime = playerInfo.removeMidInfo.end;
                // Remove-middle drops start..end; for example a 10000 ms video with 3000..5000
                // removed keeps 10000 - 5000 + 3000 = 8000 ms.
                duration = (int) (mVideoEditPlayer.getDuration() - cutEndTime + cutStartTime);
                if(null != playerInfo.rotationInfo){
                    StatReporter.report("video_edit","video_edit_save_rotate");
                }
                StatReporter.report("video_edit","video_edit_save_remove_mid");
            }else if(null != playerInfo.rotationInfo){
                hasVideo = true;
                currentRotation = mVideoEditPlayer.getVideoDegrees() + playerInfo.rotationInfo.rotation;
                cutEndTime = mVideoEditPlayer.getDuration();
                StatReporter.report("video_edit","video_edit_save_rotate");
            }
            currentRotation %= 360;
            final long startTime = System.currentTimeMillis();
            // Rough estimate of the export time, used to drive the progress animation
            long expectedTime = 0;
            // For example, a 5000 ms trim with music gives 6000 + 4000 = 10000 ms of expected
            // time. Each fractional product is narrowed back to long by the compound assignment.
            if (hasVideo) {
                expectedTime += duration * 1.2;
            }
            if (hasMusic) {
                expectedTime += duration * 0.8;
            }
            if (hasSubtitle) {
                expectedTime += duration * 1.2;
            }
            mSavingAnimView.animateTo(100, expectedTime);
            final boolean finalHasMusic = hasMusic;
            final boolean finalHasSubtitle = hasSubtitle;
            // The task's only argument is the path to process: the cutter output when hasVideo,
            // otherwise the source video.
            exportTask = new AsyncTask<String, Object, Boolean>() {
                @Override
                protected void onPreExecute() {
                }

                @Override
                protected Boolean doInBackground(String... videoPaths) {
                    if (isCancelled()) {
                        Logger.log("save", "saveCanceled");
                        return false;
                    }
                    String videoPathToEdit = videoPaths[0];
                    boolean isSaved = false;
                    // Read again here because the outer variable is not final and cannot be
                    // captured.
                    VideoEditPlayerInfo playerInfo = PlayerInfoHolder.getInfo();
                    long trimSaved = System.currentTimeMillis();
                    Logger.log("save", "trimSaved: " + (trimSaved - startTime));
                    if (isCancelled()) {
                        Logger.log("save", "saveCanceled");
                        return false;
                    }
                    // Only the first music item is mixed. The two scratch files are passed to the
                    // mixer alongside the final musicTemp target.
                    if (finalHasMusic) {
                        String temp1 = RecordPaths.getTempDir() + "musicTemp1";
                        String temp2 = RecordPaths.getTempDir() + "musicTemp2";
                        isSaved = MusicMixer.mix(playerInfo.musicInfo.items.get(0),videoPathToEdit, temp1, temp2, musicTemp, null);
                    }
                    // When the mix fails or there is no music, the next step keeps working on the
                    // unmixed input.
                    if (isSaved) {
                        videoPathToEdit = musicTemp;
                    }
                    final long musicSaved = System.currentTimeMillis();
                    Logger.log("save", "musicSaved: " + (musicSaved - trimSaved));
                    if (isCancelled()) {
                        Logger.log("save", "saveCanceled");
                        return false;
                    }
                    boolean isTextSaved = false;
                    // exportVideo returns true only when the processor started. The copy, the scan
                    // and the success then happen in this callback, not in the code below.
                    if (finalHasSubtitle) {
                        isTextSaved = exportVideo(mVideoEditPlayer.getSubtitleView(), videoPathToEdit, subtitleTemp, new VideoProcessor.ProcessCallback() {
                            @Override
                            public void onProcessed(File dstFile) {
                                // A null output file means processing produced nothing, so the
                                // save is reported as failed.
                                if (dstFile == null) {
                                    onSaveFailed();
                                    return;
                                }
                                if (isCancelled()) {
                                    Logger.log("save", "saveCanceled");
                                    return;
                                }
                                long textSaved = System.currentTimeMillis();
                                Logger.log("save", "textSaved: " + (textSaved - musicSaved));
                                try {
                                    FileUtils.copyFile(dstFile.getAbsolutePath(), outputPath, true);
                                    mSavingAnimView.setProgress(100);
                                    // The media scan result arrives through the callback, and only
                                    // then is success reported.
                                    com.dravelor.recorder.utils.FileUtils.scanFile(AppContextHolder.getContext(), new File(outputPath), null, new com.dravelor.recorder.utils.FileUtils.SaveCallback() {
                                        @Override
                                        public void onSaved(String path, Uri uri, int sizeInKB) {
                                            if (!isCancelled()) {
                                                Logger.log("save", "saveCanceled");
                                                onSaveSucceeded(path);
                                            }
                                        }
                                    });
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    onSaveFailed();
                                }
                            }
                        });
                    }
                    // Reached when no subtitles were requested or the subtitle processor could not
                    // start; the current file is then copied directly.
                    if (!isTextSaved) {
                        if (isCancelled()) {
                            Logger.log("save", "saveCanceled");
                            return false;
                        }
                        try {
                            // If no step produced a new file, the path is still the source video,
                            // and the save is reported as failed instead of copying the source.
                            if (TextUtils.equals(videoPathToEdit, videoPath)) {
                                onSaveFailed();
                                return false;
                            } else {
                                FileUtils.copyFile(videoPathToEdit, outputPath, true);
                                mSavingAnimView.setProgress(100);
                                com.dravelor.recorder.utils.FileUtils.scanFile(AppContextHolder.getContext(), new File(outputPath), null, new com.dravelor.recorder.utils.FileUtils.SaveCallback() {
                                    @Override
                                    public void onSaved(String path, Uri uri, int sizeInKB) {
                                        if (!isCancelled()){
                                            Logger.log("save", "saveCanceled");
                                            onSaveSucceeded(path);
                                        }
                                    }
                                });
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            onSaveFailed();
                        }
                    }
                    // Returns true even while subtitle processing is still running; onPostExecute
                    // does nothing with the value.
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean success) {
                    super.onPostExecute(success);
                }

            };
            // Cutting runs first and starts the background task only on success, passing the cut
            // file as its input.
            if (hasVideo) {
                // Captures this save's task so the callbacks can tell whether it is still the
                // active save.
                final AsyncTask<String, Object, Boolean> currentTask = exportTask;
                VideoCutter processor = new VideoCutter(new File(videoPath), new File(outputTemp), currentRotation, cutStartTime, cutEndTime, actionType, new VideoCutter.CutCallback() {
                    @Override
                    public void onFailed() {
                        // Ignored when the save was cancelled, or when a newer save replaced
                        // exportTask.
                        if(isExporting && exportTask == currentTask) {
                            onSaveFailed();
                        }
                    }

                    @Override
                    public void onSuccess(File dstFile) {
                        if(isExporting && exportTask == currentTask) {
                            try {
                                // An exception from starting the task is only printed, so the
                                // overlay stays up in that case.
                                currentTask.execute(new String[]{outputTemp});
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                });
                processor.start();
            } else {
                // With no cut or rotation, the background task starts at once on the source video.
                exportTask.execute(new String[]{videoPath});
            }
        }
    }

    /**
     * Called from worker and callback threads, so the view changes are posted to the main thread.
     */
    private void onSaveFailed() {
        isExporting = false;
        postToMain(new Runnable() {
            @Override
            public void run() {
                setTopButtonsVisible(true);
                hideSavingAnim();
                ToastUtils.show(R.string.failed_to_save);
            }
        });
    }

    /**
     * Records that the user has edited a video, then hands the finishing steps to a task that
     * rescans the library, restores the UI, opens the success screen and closes the editor.
     */
    private void onSaveSucceeded(final String path) {
        isExporting = false;
        if(!UserPrefs.isEditedVideo()){
            UserPrefs.setEditedVideo(true);
        }
        final DelayedTask task = new DelayedTask(1) {
            @Override
            public void run() {
                VideoLibrary.getInstance(AppContextHolder.getContext()).scanNewVideoDelayed(path);
                setTopButtonsVisible(true);
                hideSavingAnim();
                VideoEditSuccessActivity.start(VideoEditActivity.this, path);
                VideoEditActivity.this.finish();
            }
        };
        // The scan reports on a worker thread, while the task touches views: it is posted.
        postToMain(new Runnable() {
            @Override
            public void run() {
                // If the rate dialog should show, the task runs directly; otherwise the ad
                // controller decides when to run it.
                if(RateManager.shouldShowRateDialog(false,false)){
                    task.execute();
                }else{
                    adController.saveComplete(task, "video");
                }
            }
        });
    }

    /**
     * Burns the subtitle view into the video. It reads rotation, bitrate, size and location from
     * the source, builds a filter chain with the view overlay last, and starts a VideoProcessor.
     * The return value means started, not finished; the result arrives through the callback.
     */
    private static boolean exportVideo(ContainerView containerView, String srcPath, String dstPath, VideoProcessor.ProcessCallback callback) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(srcPath);
        String r = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        int rotation = 0;
        // Missing rotation metadata counts as 0 degrees.
        if (r != null) {
            rotation = Integer.valueOf(r);
        }
        r = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
        // Missing bitrate metadata falls back to the recorder's default bitrate.
        int bitrate = RecordPaths.DEFAULT_BIT_RATE;
        if(r != null){
            bitrate = Integer.valueOf(r);
        }
        int width = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        int height = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        // The source location is passed on so the output keeps it.
        String[] location = LocationUtil.parseLocation(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION));
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Size is swapped for portrait rotations so the overlay matches the shown frame; for
        // example 1920x1080 with rotation 90 becomes 1080x1920.
        if (rotation == 90 || rotation == 270) {
            int tmp = width;
            width = height;
            height = tmp;
        }
        GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
        filterGroup.addFilter(new GPUImageOESFilter());
        // Scale maps view pixels to video pixels; for example a 1080 wide frame over a 540 wide
        // view gives 2.0.
        BitmapProviderFilter containerFilter = new BitmapProviderFilter(new ViewFrameProvider(containerView, width, height, 1.0f * width / containerView.getRect().width()));
        // The provider reuses one bitmap for every frame, so the filter is told not to recycle it.
        containerFilter.setNeedRecycle(false);
        filterGroup.addFilter(containerFilter);

        boolean success = false;
        try {
            // start can throw IOException. In that case success stays false and the caller falls
            // back to a plain copy.
            new VideoProcessor(new File(srcPath), new File(dstPath), filterGroup, width, height, rotation, bitrate, location, callback).start();
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Supplies one overlay bitmap per video frame by drawing the container view's items at that
     * frame's time.
     */
    private static class ViewFrameProvider implements BitmapProviderFilter.BitmapProvider {
        /**
         * Held weakly so the provider does not keep the view alive; once the view is gone,
         * getBitmap returns null.
         */
        private WeakReference<ContainerView> viewRef;
        private int frameWidth;
        private int frameHeight;
        private Bitmap frame;
        private float scale;

        public ViewFrameProvider(ContainerView view, int width, int height, float scale) {
            viewRef = new WeakReference<>(view);
            this.frameWidth = width;
            this.frameHeight = height;
            this.scale = scale;
        }

        @Override
        public Bitmap getBitmap(long timestamp) {
            ContainerView view = viewRef.get();
            if (view != null) {
                // Allocated once at the output frame size and reused for later frames.
                if (frame == null) {
                    frame = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
                }
                // The render may return a different bitmap, so the returned one is kept for the
                // next frame. The timestamp is narrowed to int.
                frame = view.renderBeansInto(frame, scale, (int) timestamp);
                return frame;
            }
            return null;
        }
    }

    /**
     * Each tool opens its own screen for the current video. Trim and remove-middle first ask for
     * confirmation when the other kind of cut is already set.
     */
    @Override
    public void onClick(View v) {
        VideoEditPlayerInfo playerInfo = PlayerInfoHolder.getInfo();
        switch (v.getId()) {
            case R.id.ll_tool_trim: {
                // A remove-middle exists, and the save applies only one cut, so switching to trim
                // must drop it first.
                if (null != playerInfo && null != playerInfo.removeMidInfo) {
                    showTrimConfirmDialog(1);
                } else {
                    TrimVideoActivity.launch(this, videoPath, 1);
                }
                break;
            }
            case R.id.ll_tool_remove_mid: {
                // The reverse case: a trim exists, so switching to remove-middle must drop it
                // first.
                if (null != playerInfo && null != playerInfo.trimInfo) {
                    showTrimConfirmDialog(2);
                } else {
                    TrimVideoActivity.launch(this, videoPath, 2);
                }
                break;
            }
            case R.id.ll_tool_add_music: {
                AddBGMusicActivity.start(this, videoPath);
                break;
            }
            case R.id.ll_tool_subtitle: {
                AddSubtitleActivity.launch(this, videoPath);
                break;
            }
            case R.id.ll_tool_rotate:{
                RotateVideoActivity.start(this,videoPath);
                break;
            }
        }
    }

    /**
     * Finishing is handed to the ad controller, which runs the task that closes the screen.
     */
    @Override
    protected void exitActivity() {
        DelayedTask task = new DelayedTask(1) {
            @Override
            public void run() {
                VideoEditActivity.this.finish();
            }
        };
        adController.onEditAction(task);
        StatisticsUtils.statisics("fun", "video_edit", new String[]{"style", "exit"});
        StatReporter.report("video_edit","video_edit_back");
    }

    /**
     * Priority 1 delivers this before subscribers with the default priority 0. It marks changes
     * when any edit info is set.
     */
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 1)
    public void onRefreshFilterCategory(ActionEvent event) {
        VideoEditPlayerInfo playerInfo = PlayerInfoHolder.getInfo();
        if (null == playerInfo.trimInfo && null == playerInfo.removeMidInfo && null == playerInfo.musicInfo && null == playerInfo.clipListInfo && null==playerInfo.rotationInfo) {
            setHasChanges(false);
        } else {
            setHasChanges(true);
        }
        updateSaveButton();
    }

    /**
     * Clears the shared edit info so the next editor session starts with no edits.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != adController) {
            adController.destroy();
        }
        PlayerInfoHolder.clearInfo();
    }

    /**
     * Asks before replacing an existing cut. On OK it maps subtitles back to the original
     * timeline, clears both cuts and opens the trim screen in the given mode, 1 for trim or 2 for
     * remove-middle.
     */
    private void showTrimConfirmDialog(final int operationType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                VideoEditPlayerInfo playerInfo = PlayerInfoHolder.getInfo();
                // Must run before trimInfo and removeMidInfo are cleared. toOriginalTime reads
                // them to map subtitle times back onto the untrimmed timeline.
                shiftSubtitlesForTrim(playerInfo);
                playerInfo.trimInfo = null;
                playerInfo.removeMidInfo = null;
                mVideoEditPlayer.refreshProgressBar();
                TrimVideoActivity.launch(VideoEditActivity.this, videoPath, operationType);
            }
        });
        builder.setTitle(R.string.tip);
        // The warning text depends on which cut the user is switching to.
        if (operationType == 2) {
            builder.setMessage(R.string.remove_middle_confirm_warn);
        } else {
            builder.setMessage(R.string.remove_trim_confirm_warn);
        }
        Dialog dialog = builder.create();
        // Back closes the dialog, but a touch outside it does not.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Moves each subtitle's start and end from the cut timeline onto the original one. Nothing
     * changes when there are no subtitles or no cut.
     */
    protected void shiftSubtitlesForTrim(VideoEditPlayerInfo playerInfo) {
        if (null != playerInfo.clipListInfo && null !=playerInfo.clipListInfo.clips && !playerInfo.clipListInfo.clips.isEmpty()) {
            if (null != playerInfo.trimInfo || null != playerInfo.removeMidInfo) {
                for (TimedTextSticker subTitle : playerInfo.clipListInfo.clips) {
                    long newStartTime = TrimVideoActivity.toOriginalTime(playerInfo, subTitle.getStartTime());
                    long newEndTime = TrimVideoActivity.toOriginalTime(playerInfo, subTitle.getEndTime());
                    subTitle.setStartTime(newStartTime);
                    subTitle.setEndTime(newEndTime);
                }
            }
        }
    }

    /**
     * Starts the bar at 1 so it shows as begun before animateTo drives it toward 100.
     */
    private void showSavingAnim() {
        mSavingAnimView.show();
        mSavingAnimView.setProgress(1);
    }

    private void hideSavingAnim() {
        mSavingAnimView.hide();
    }

    /**
     * Back does nothing while a save is running; the overlay's cancel button is the way to stop
     * it.
     */
    @Override
    public void onBackPressed() {
        if(!isExporting) {
            super.onBackPressed();
        }
    }
}
