/*
 * A transparent, non-touchable activity that gets the user's screen-capture consent and, when
 * audio recording is on in preferences, the microphone permission, then starts recording and
 * closes itself. onCreate works out whether audio is allowed, and after a 500 ms delay it asks
 * either for capture consent or for the audio permission. A grant of the permission leads on to
 * the capture request. onActivityResult stores the consent data and either shows a countdown
 * dialog or records at once. The activity passes itself to the dialog as its callback, and onEvent
 * starts recording. A refused capture request finishes the activity with nothing recorded.
 */
package com.dravelor.recorder.ui.record;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dravelor.recorder.R;
import com.dravelor.recorder.RecordApplication;
import com.dravelor.recorder.floatmenu.FloatMenuCallback;
import com.dravelor.recorder.floatmenu.view.CountdownDialog;
import com.dravelor.recorder.record.RecordManager;
import com.dravelor.recorder.record.RecordPaths;
import com.dravelor.recorder.utils.PermissionChecker;
import com.dravelor.recorder.utils.StatusBarUtils;
import com.dravelor.recorder.utils.ToastUtils;
import com.dravelor.recorder.utils.prefs.Preferences;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

public class StartRecordTransparentActivity extends Activity implements FloatMenuCallback {

    /**
     * Set in onCreate only when audio recording is on; the delayed runnable reads it to choose
     * between asking for the permission and asking for capture consent.
     */
    private boolean audioPermitted;
    @BindView(R.id.tv_countdown)
    TextView tvCountdown;
    /**
     * Created while the activity is constructed, so the delayed steps run on that thread's looper.
     */
    private Handler handler = new Handler();
    private MediaProjectionManager projectionManager;
    /**
     * Consent Intent from a successful capture request; startRecording hands it to RecordManager,
     * and both paths to startRecording start from onActivityResult after it is set.
     */
    private Intent projectionData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Status and navigation bar colours only take effect with the translucent flags cleared
        // and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, which the next lines do.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // Lay the content out behind the system bars
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);


        setContentView(R.layout.activity_start_record_transparent);
        ButterKnife.bind(this);

        projectionManager = (MediaProjectionManager) RecordApplication.getInstance().getSystemService(MEDIA_PROJECTION_SERVICE);
        // Without audio, only capture consent is needed, requested with code 101, the value
        // onActivityResult checks.
        if (!Preferences.isRecordAudio()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivityForResult(projectionManager.createScreenCaptureIntent(), 101);
                }
            }, 500);
        } else {
            // Before API 23 there is no runtime permission, so the app-op check and canRecordAudio
            // together decide; canRecordAudio is skipped when the op check already fails.
            if (Build.VERSION.SDK_INT < 23) {
                audioPermitted = PermissionChecker.isOpAllowed(this, 10);
                if (audioPermitted) {
                    boolean b = PermissionChecker.canRecordAudio();
                    audioPermitted = audioPermitted && b;
                }
            } else {
                // On API 23 and later, audio counts as allowed only if the runtime permission is
                // granted and canRecordAudio also returns true. With the permission granted but
                // canRecordAudio false, audioPermitted ends false and the permission request runs.
                int pmRecordAudio = ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO);
                boolean granted = pmRecordAudio == PackageManager.PERMISSION_GRANTED ? PermissionChecker.canRecordAudio() : false;
                if (pmRecordAudio != PackageManager.PERMISSION_GRANTED) {
                    audioPermitted = false;
                } else {
                    audioPermitted = granted;
                }

            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!audioPermitted) {
                        // Audio is switched off before asking, so it stays off unless the grant
                        // callback switches it back on.
                        RecordPaths.setAudioEnabled(false);
                        requestAudioPermission();
                    } else {
                        RecordPaths.setAudioEnabled(true);
                        startActivityForResult(projectionManager.createScreenCaptureIntent(), 101);
                    }
                }
            }, 500);

        }
        StatusBarUtils.setupStatusBar(this);
        // A window that is neither focusable nor touchable takes no input, so touches fall through
        // to whatever is shown behind this transparent screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A different request code or any result other than RESULT_OK, such as the user declining
        // capture, finishes the activity without recording.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            projectionData = data;
            // A countdown time of zero skips the dialog and records immediately.
            if (Preferences.getCountDownTime() != 0) {
                showCountdownDialog();
            } else {
                startRecording();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void startRecording() {
        RecordManager.startRecordingWithProjection(this, projectionData, -1);
        // Finishing right after the hand-off leaves nothing of this transparent screen on top of
        // what is being recorded.
        finish();
    }

    private void showCountdownDialog() {
        CountdownDialog countdownDialog = new CountdownDialog(this, R.style.CountdownDialogStyle, this, Preferences.getCountDownTime());

        // TYPE_PHONE can no longer be used by apps for overlays from Android O on, so
        // TYPE_APPLICATION_OVERLAY is used there to draw the dialog above other apps.
        int type = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ?
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                WindowManager.LayoutParams.TYPE_PHONE;

        countdownDialog.getWindow().setType(type);
        // Not cancelable, so the back key or an outside tap can't dismiss the countdown.
        countdownDialog.setCancelable(false);
        countdownDialog.show();

        // Zero dim keeps the screen behind the countdown at full brightness.
        countdownDialog.getWindow().setDimAmount(0);
    }

    /**
     * On grant, audio is enabled and capture consent is asked with the same request code 101. On
     * denial, a toast is shown and the activity finishes, so no recording starts.
     */
    public void requestAudioPermission() {
        AndPermission.with(this).runtime().permission(android.Manifest.permission.RECORD_AUDIO).onGranted(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                RecordPaths.setAudioEnabled(true);
                startActivityForResult(projectionManager.createScreenCaptureIntent(), 101);
            }
        }).onDenied(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                ToastUtils.show("Record can not be used without audio permissions.");
                finish();
            }
        }).start();
    }

    /**
     * Callback method of the countdown dialog, which got this activity as its callback.
     */
    @Override
    public void onEvent() {
        startRecording();
    }
}
