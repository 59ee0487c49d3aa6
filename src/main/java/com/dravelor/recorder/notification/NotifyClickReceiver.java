/*
 * Handles the broadcasts sent by the recording and screenshot notification buttons and by the
 * elapsed-time ticker. Each action string becomes a call on the recording, camera, floating-ball
 * or notifier singletons, or an activity launch. onReceive first collapses the status bar panel
 * for every action except the time update, then switches on the action. Actions that need user
 * interaction open transparent activities. The rest call RecordManager.sendAction or a controller
 * directly. The action constants are the same ones RecordingNotifier and ScreenshotNotifier put
 * into their PendingIntents.
 */
package com.dravelor.recorder.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dravelor.recorder.camera.CameraController;
import com.dravelor.recorder.floatmenu.FloatBallController;
import com.dravelor.recorder.record.RecordManager;
import com.dravelor.recorder.ui.main.MainActivity;
import com.dravelor.recorder.ui.main.photo.PhotoActivity;
import com.dravelor.recorder.ui.record.StartRecordTransparentActivity;
import com.dravelor.recorder.ui.screenShots.RequestCameraTransparentActivity;
import com.dravelor.recorder.ui.screenShots.StartScreenshotTransparentActivity;

import java.lang.reflect.Method;

public class NotifyClickReceiver extends BroadcastReceiver {
    public static final String ACTION_OPEN_VIDEO_LST = "com.dravelor.recording.videoeditor.ACTION_OPEN_VIDEO_LST";
    public static final String ACTION_UPDATA_TIME = "com.dravelor.recording.videoeditor.ACTION_UPDATA_TIME";
    public static final String START_SCREEN_RECORDING = "com.dravelor.recording.videoeditor.START_SCREEN_RECORDING";
    public static final String ACTION_STOP_SCREEN_RECORDING = "com.dravelor.recording.videoeditor.ACTION_STOP_SCREEN_RECORDING";
    public static final String ACTION_PAUSE_SCREEN_RECORDING = "com.dravelor.recording.videoeditor.ACTION_PAUSE_SCREEN_RECORDING";
    public static final String ACTION_RESUME_SCREEN_RECORDING = "com.dravelor.recording.videoeditor.ACTION_RESUME_SCREEN_RECORDING";
    public static final String ACTION_CLOSE_NOTIFICATION = "com.dravelor.recording.videoeditor.ACTION_CLOSE_NOTIFICATION";

    /**
     * Extra that carries the elapsed time for ACTION_UPDATA_TIME; when the extra is missing the
     * time reads as 0.
     */
    public static final String KEY_TIME = "KEY_TIME";

    public static final String ACTION_OPEN_CAMERA = "com.dravelor.recording.videoeditor.ACTION_OPEN_CAMERA";
    public static final String ACTION_CLOSE_CAMERA = "com.dravelor.recording.videoeditor.ACTION_CLOSE_CAMERA";

    public static final String ACTION_SCREENSHOTS = "com.dravelor.recording.videoeditor.ACTION_SCREENSHOTS";
    public static final String ACTION_START_PHOTO = "com.dravelor.recording.videoeditor.ACTION_START_PHOTO";

    @Override
    public void onReceive(Context context, Intent intent) {
        String intent_action = intent.getAction();

        // Every action, known or not, collapses the panel except the time update, so ticker
        // broadcasts never close a panel the user has open.
        if(!ACTION_UPDATA_TIME.equals(intent_action)){
            //使状态栏收缩到通知
            collapseStatusBar(context);
        }

        switch (intent_action) {
            case START_SCREEN_RECORDING:
                // Recording starts through a transparent activity; FLAG_ACTIVITY_NEW_TASK is
                // needed because a receiver's context is not an activity.
                Intent screen_recording = new Intent(context, StartRecordTransparentActivity.class);
                screen_recording.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(screen_recording);
                break;
            case ACTION_STOP_SCREEN_RECORDING:
                // After the stop request the notification is reposted; show() rebuilds it from
                // RecordManager.getState() at that moment, so the buttons reflect whatever state
                // the manager reports after sendAction returns.
                RecordManager.sendAction(context, ACTION_STOP_SCREEN_RECORDING);
                RecordingNotifier.getInstance().show();
                break;
            case ACTION_OPEN_VIDEO_LST:
                try {
                    // Starting an activity from a non-activity context without
                    // FLAG_ACTIVITY_NEW_TASK can throw, so the catch retries with the flag added.
                    context.startActivity(new Intent(context, MainActivity.class));
                } catch (Exception e) {
                    Intent intent2 = new Intent(context, MainActivity.class);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent2);
                }
                break;
            case ACTION_CLOSE_NOTIFICATION:
                // The stop request and cancel must run first, because killing the process ends
                // this method and the break below is never reached.
                RecordManager.sendAction(context, ACTION_CLOSE_NOTIFICATION);
                RecordingNotifier.getInstance().cancel();
                //结束该app的所有服务
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
            case ACTION_PAUSE_SCREEN_RECORDING:
                // Pause and resume only forward the action; the notification is not reposted here.
                RecordManager.sendAction(context, ACTION_PAUSE_SCREEN_RECORDING);
                break;
            case ACTION_RESUME_SCREEN_RECORDING:
                RecordManager.sendAction(context, ACTION_RESUME_SCREEN_RECORDING);
                break;
            case ACTION_UPDATA_TIME:
                // Passes the elapsed time to the floating ball and returns, having skipped the
                // panel collapse above.
                long time = intent.getLongExtra(KEY_TIME, 0);
                FloatBallController.getInstance().updateElapsedTime(time);
                return;
            case ACTION_OPEN_CAMERA:
                // Opening the camera goes through a transparent activity with a new task, while
                // closing only hides the CameraController directly.
                Intent inten2 = new Intent(context, RequestCameraTransparentActivity.class);
                inten2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(inten2);
                break;
            case ACTION_CLOSE_CAMERA:
                CameraController.getInstance().hide();
                break;
            case ACTION_SCREENSHOTS:
                Intent inten3 = new Intent(context, StartScreenshotTransparentActivity.class);
                inten3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(inten3);
                break;
            case ACTION_START_PHOTO:
                // Opens the screenshot whose URI ScreenshotNotifier holds statically, then removes
                // that notification, which is built without auto-cancel and so stays after a tap
                // otherwise.
                PhotoActivity.start(context, ScreenshotNotifier.getPhotoUri());
                ScreenshotNotifier.getInstance().cancel();
                break;
            // Unknown actions do nothing beyond the panel collapse above.
            default:
                break;
        }
    }

    /**
     * Collapses the notification shade by loading StatusBarManager by name and invoking
     * collapsePanels through reflection on the "statusbar" system service. A null service returns
     * silently, and any lookup or invocation failure is printed and ignored, so callers cannot
     * tell whether the shade closed.
     */
    public static void collapseStatusBar( Context context) {
        Object statusBarService = context.getSystemService("statusbar");
        if(statusBarService == null) {
            return;
        }
        try {
            Method collapse = Class.forName("android.app.StatusBarManager").getMethod("collapsePanels");
            collapse.setAccessible(true);
            collapse.invoke(statusBarService);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
