/*
 * Started service that runs a single screen recording, driven by action intents sent through
 * RecordManager. The start action obtains a MediaProjection, then prepareRecording launches
 * PrepareParamsTask, which works out resolution, bitrate, frame rate and output file in
 * doInBackground and, in onPostExecute, builds the encoders, starts RecordSession, enters the
 * foreground and sets the shared state to 2. Pause, resume and stop move RecordManager's state
 * between 3, 2 and 1 and refresh the notification and floating ball. Stopping finishes the file,
 * may copy it to the game directory, media-scans it and opens a preview, with an ad or rate-dialog
 * check first.
 */
package com.dravelor.recorder.record;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.Vibrator;
import android.text.TextUtils;

import com.ox.component.AppContextHolder;
import com.ox.component.log.Logger;
import com.ox.component.utils.DisplayUtils;
import com.ox.component.utils.thread.ThreadPool;
import com.dravelor.recorder.RecordApplication;
import com.dravelor.recorder.ad.RecorderAdManager;
import com.dravelor.recorder.analytics.StatReporter;
import com.dravelor.recorder.floatmenu.FloatBallController;
import com.dravelor.recorder.notification.RecordingNotifier;
import com.dravelor.recorder.record.core.AudioEncoder;
import com.dravelor.recorder.record.core.RecordSession;
import com.dravelor.recorder.record.core.VideoEncoder;
import com.dravelor.recorder.ui.main.VideoLibrary;
import com.dravelor.recorder.ui.record.VideoPopActivity;
import com.dravelor.recorder.utils.prefs.Preferences;
import com.dravelor.recorder.utils.prefs.UserPrefs;
import com.dravelor.recorder.utils.AsyncTask;
import com.dravelor.recorder.utils.DateFormatUtils;
import com.dravelor.recorder.utils.DeviceUtils;
import com.dravelor.recorder.utils.FileUtils;
import com.dravelor.recorder.utils.ShakeDetector;
import com.dravelor.recorder.utils.video.Pair;
import com.dravelor.recorder.utils.video.VideoResolutionHelper;
import com.dravelor.recorder.widget.rate.RateManager;
import com.daltarel.common.task.DelayedTask;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RecordService extends Service {

    /**
     * Null until applyParams creates it and set back to null on stop; pause and resume do nothing
     * while it is null.
     */
    private RecordSession recorder;
    /**
     * True only from the end of applyParams until stopRecording, so a second start is refused and
     * a stop arriving before setup completes is ignored.
     */
    private boolean recording;
    private File outputFile;
    private Bitmap thumbnail;
    private VideoEncoder videoConfig;
    private MediaProjection mediaProjection;

    private ShakeDetector shakeDetector;
    private Vibrator vibrator;
    //游戏录屏检测
    private boolean copyToGameDir = false;
    /**
     * Holds "width_height_bitrate_frameRate", reported when a recording starts and again if the
     * output turns out missing or empty.
     */
    private String recordParams = null;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null != intent && null != intent.getAction()) {
            switch (intent.getAction()) {
                case "com.dravelor.recording.videoeditor.START_SCREEN_RECORDING":
                    Intent data = intent.getParcelableExtra("recorder_intent_data");
                    // Defaults to -1 when the extra is absent; getMediaProjection then fails or
                    // returns null, and prepareRecording refuses to start without a projection.
                    int resultCode = intent.getIntExtra("recorder_intent_result", -1);
                    try {
                        MediaProjectionManager projectionManager = (MediaProjectionManager) AppContextHolder.getContext().getSystemService(MEDIA_PROJECTION_SERVICE);
                        mediaProjection = projectionManager.getMediaProjection(resultCode, data);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Skips all setup when the projection cannot be obtained; the service
                        // stays alive because START_STICKY is still returned.
                        break;
                    }

                    // The return value is ignored: if the state is not idle or a recording is
                    // already running, nothing starts, but the shake and ad steps below still run.
                    prepareRecording();
                    if (Preferences.isShakeToStop()) {
                        // A new detector only gets the listener here; an existing one is
                        // restarted, and when shake-to-stop is off a running detector is stopped.
                        if (shakeDetector == null) {
                            shakeDetector = new ShakeDetector(this.getApplicationContext());
                            shakeDetector.setListener(shakeListener);
                        } else {
                            shakeDetector.start();
                        }
                    } else {
                        if (shakeDetector != null && shakeDetector.isRunning()) {
                            shakeDetector.stop();
                        }
                    }
                    RecorderAdManager.getInstance().showAd();
                    break;
                case "com.dravelor.recording.videoeditor.ACTION_STOP_SCREEN_RECORDING":
                    stopRecording();
                    RecordingNotifier.getInstance().show();
                    FloatBallController.getInstance().stopRecording();

                    if (shakeDetector != null && shakeDetector.isRunning()) {
                        shakeDetector.stop();
                    }
                    break;
                case "com.dravelor.recording.videoeditor.ACTION_PAUSE_SCREEN_RECORDING":
                    // Only acts when not already paused, so repeated pause intents do not pause
                    // the session twice.
                    if (RecordManager.getState() != 3) {
                        pauseRecording();
                        RecordingNotifier.getInstance().show();
                        FloatBallController.getInstance().resumeRecording();
                    }
                    break;
                case "com.dravelor.recording.videoeditor.ACTION_RESUME_SCREEN_RECORDING":
                    // Runs for any state other than 2, including idle; resumeRecording's null
                    // check on recorder keeps an idle service from resuming anything.
                    if (RecordManager.getState() != 2) {
                        resumeRecording();
                        RecordingNotifier.getInstance().show();
                        FloatBallController.getInstance().pauseRecording();
                    }
                    break;
                case "com.dravelor.recording.videoeditor.ACTION_CLOSE_NOTIFICATION":
                    // Removes the notification and ends the service.
                    stopForeground(true);
                    stopSelf();
                    break;
            }
        }
        // After the system kills the service it may recreate it with a null intent, which the null
        // check above turns into a no-op.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        recording = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stopRecording may already have recycled the thumbnail, hence the isRecycled check before
        // recycling it again.
        if (thumbnail != null && !thumbnail.isRecycled()) {
            thumbnail.recycle();
        }

        if (shakeDetector != null) {
            if (shakeDetector.isRunning()) {
                shakeDetector.stop();
            }
            // Dropping the listener means a late shake event cannot send a stop broadcast after
            // the service is gone.
            shakeDetector.setListener(null);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Returns true once the parameter task is launched, not when recording begins; that happens
     * later in applyParams, and until then recording stays false.
     */
    public boolean prepareRecording() {
        boolean isSuccess = false;
        if (RecordManager.getState() == 1
                && mediaProjection != null
                && !recording) {
            (new PrepareParamsTask()).executeOnExecutor(AsyncTask.EXECUTOR, new Object[0]);
            isSuccess = true;

            // Runs alongside the parameter task: if the output directory equals the game
            // directory, copyToGameDir becomes true; an empty output directory always gives false.
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    String currentDir = RecordPaths.getOriginalDir();
                    String gameDir = RecordPaths.getGameDir();
                    if (!TextUtils.isEmpty(currentDir) && currentDir.equals(gameDir)) {
                        copyToGameDir = true;
                    } else {
                        copyToGameDir = false;
                    }
                }
            });
        }
        return isSuccess;
    }

    public void pauseRecording() {
        if (recorder != null) {
            // The shared state changes before the session is touched, so code reading
            // RecordManager sees 3 even while the pause call is in progress.
            RecordManager.setState(3);
            recorder.pause();
        }
    }

    public void resumeRecording() {
        if (recorder != null) {
            RecordManager.setState(2);
            recorder.resume();
        }
    }

    public boolean stopRecording() {
        boolean isSuccess = false;
        // Both checks must pass: a stop before applyParams finished, or one after the state was
        // already reset to idle, returns false and changes nothing.
        if (recording && RecordManager.getState() != 1) {
            RecordManager.setState(1);
            recording = false;
            recorder.stop();
            recorder = null;
            // The bitmap is recycled but the field keeps it; onDestroy relies on isRecycled to
            // skip it.
            if (thumbnail != null) {
                thumbnail.recycle();
            }

            // Runs before stopForeground and stopSelf; its deferred work uses the application
            // context and the thread pool, so it does not depend on the service staying alive.
            finishRecording();
            isSuccess = true;
            stopForeground(true);
            stopSelf();
        }
        return isSuccess;
    }

    private void finishRecording() {
        // A missing or zero-length file is only reported; a non-null empty file still goes on to
        // the copy, scan and preview steps.
        if (null == outputFile || outputFile.length() <= 0) {
            StatReporter.report("record", "failed_with_params", recordParams);
        }

        if (null != outputFile) {
            if (!UserPrefs.isRecordedVideo()) {
                UserPrefs.setRecordedVideo(true);
            }

            Logger.info("timeLog", "start activity *** " + DateFormatUtils.format(System.currentTimeMillis(), "yyyy-MM-dd hh:mm:ss SSS"));

            DelayedTask runnable = new DelayedTask(1) {
                @Override
                public void run() {
                    // The copy and media scan wait 1000 ms on the pool, while the preview activity
                    // below starts straight away.
                    ThreadPool.executeDelayed(new Runnable() {
                        @Override
                        public void run() {
                            File gameFile = null;
                            if (copyToGameDir) {
                                String cpGamPath = RecordPaths.getGameDir();
                                String gamFileName = outputFile.getName();
                                // The copy keeps the original file name inside the game directory.
                                gameFile = new File(cpGamPath + "/" + gamFileName);
                                try {
                                    Logger.debug("deleteLog", "start copy a game file from video dir to game dir");
                                    FileUtils.copyFile(outputFile, gameFile);
                                    Logger.debug("deleteLog", "finish copy");
                                } catch (IOException e) {
                                    // On an IOException gameFile is already set, so the scan below
                                    // still targets the game-directory path.
                                    e.printStackTrace();
                                }
                            }

                            // Scans the game copy when one was made, otherwise the original; the
                            // saved path is then handed to VideoLibrary so it picks up the new
                            // video.
                            FileUtils.scanFile(AppContextHolder.getContext(), gameFile == null ? outputFile : gameFile, null, new FileUtils.SaveCallback() {
                                @Override
                                public void onSaved(String oldPath, Uri uri, int sizeInKB) {
                                    VideoLibrary.getInstance(AppContextHolder.getContext()).scanNewVideo(oldPath);
                                }
                            });
                        }
                    }, 1000);
                    // The preview always gets the original path, plus a flag saying whether a game
                    // copy is being made.
                    VideoPopActivity.start(RecordApplication.getInstance(), outputFile.getAbsolutePath(), copyToGameDir);
                }
            };

            // When no rate dialog is due, the task is handed to the ad manager as its callback;
            // otherwise it runs immediately.
            if (!RateManager.shouldShowRateDialog(false, false)) {
                RecorderAdManager.getInstance().showAdOrCallback(runnable, "recorder");
            } else {
                runnable.execute();
            }
        }
    }

    /**
     * Value holder filled in the background and consumed by applyParams.
     */
    class RecordParams {
        public int width;
        public int height;
        public int frameRate;
        public int bitrate;

        public File outputFile;
        public Bitmap thumbnail;
    }

    class PrepareParamsTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return prepareParams(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            applyParams((RecordParams) result);
        }

        /**
         * Its arguments are ignored; everything comes from preferences, VideoResolutionHelper and
         * RecordPaths.
         */
        protected RecordParams prepareParams(Object... nothings) {
            RecordParams params = new RecordParams();

            Pair<Integer, Integer> resolution = VideoResolutionHelper.getResolution();
            // The pair's first value is used as width and its second as height.
            params.width = resolution.first;
            params.height = resolution.second;
            params.bitrate = VideoResolutionHelper.getBitrate(resolution);
            params.frameRate = Preferences.getFrameRate();

            String parentDir = RecordPaths.getOriginalDir();

            // Locale.US keeps the name in ASCII digits whatever the device language; two
            // recordings started within the same second would get the same name.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
            params.outputFile = new File(parentDir, dateFormat.format(new Date()) + ".mp4");

            params.thumbnail = RecordPaths.getThumbnail(params.width, params.height);

            // For example, 1280 by 720 at 8000000 bps and 30 fps gives "1280_720_8000000_30".
            recordParams = params.width + "_" + params.height + "_" + params.bitrate + "_" + params.frameRate;
            Logger.debug("recordParams", "params: " + recordParams);
            StatReporter.report("record", "start_with_params", recordParams);
            return params;
        }

        protected void applyParams(RecordParams params) {
            outputFile = params.outputFile;
            thumbnail = params.thumbnail;
            videoConfig = new VideoEncoder(
                    params.height,
                    params.width,
                    params.bitrate,
                    params.frameRate,
                    RecordPaths.IFRAME_INTERVAL,
                    null,
                    "video/avc",
                    null
            );
            AudioEncoder audioConfig = null;
            // Audio is recorded only when the user preference, the RecordPaths flag and both
            // device checks all allow it; otherwise audioConfig stays null.
            if (Preferences.isRecordAudio()
                    && RecordPaths.isAudioEnabled()
                    && !DeviceUtils.isAudioUnsupported()
                    && !DeviceUtils.isAudioRestricted()) {
                audioConfig = new AudioEncoder(
                        null,
                        "audio/mp4a-latm",
                        RecordPaths.AUDIO_BITRATE,
                        RecordPaths.AUDIO_SAMPLE_RATE,
                        RecordPaths.AUDIO_CHANNEL_COUNT,
                        2
                );
            }

            recorder = new RecordSession(
                    videoConfig,
                    audioConfig,
                    DisplayUtils.getDensityDpi(),
                    mediaProjection,
                    outputFile.getAbsolutePath(),
                    thumbnail
            );
            // The order matters: the session starts, then the service enters the foreground, then
            // the state becomes 2, and recording is set last, so stopRecording acts only after all
            // of this is done.
            recorder.start();

            RecordingNotifier.getInstance().startForeground(RecordService.this);

            RecordManager.setState(2);
            RecordingNotifier.getInstance().show();
            recording = true;
            FloatBallController.getInstance().startRecording();
        }
    }

    /**
     * Stops by broadcasting the stop action within the app's package rather than calling
     * stopRecording directly, then vibrates for 500 ms, creating the Vibrator on first use.
     */
    private ShakeDetector.OnShakeListener shakeListener = new ShakeDetector.OnShakeListener() {
        @Override
        public void onShake() {
            Intent intent = new Intent();
            intent.setAction("com.dravelor.recording.videoeditor.ACTION_STOP_SCREEN_RECORDING");
            intent.setPackage(getPackageName());
            getApplicationContext().sendBroadcast(intent);
            if (vibrator == null) {
                vibrator = (Vibrator) (getApplicationContext().getSystemService(Service.VIBRATOR_SERVICE));
            }
            vibrator.vibrate(500);
            StatReporter.report("settings", "shake", "shake_stop_freq");
        }
    };
}
