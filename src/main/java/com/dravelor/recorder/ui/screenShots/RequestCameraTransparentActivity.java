/*
 * Requests the CAMERA runtime permission as soon as it is created and shows the camera
 * controller's window if the permission is granted. It finishes in both outcomes, so it never
 * stays in the task.
 */
package com.dravelor.recorder.ui.screenShots;

import android.app.Activity;
import android.os.Bundle;

import com.dravelor.recorder.camera.CameraController;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

/**
 * Invisible activity behind ACTION_OPEN_CAMERA: asks for the camera, then shows the floating
 * camera window and finishes.
 */
public class RequestCameraTransparentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndPermission.with(this).runtime().permission(android.Manifest.permission.CAMERA).onGranted(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                // This runs only after a grant, so the camera window is never shown without the
                // permission.
                CameraController.getInstance().show();
                finish();
            }
        }).onDenied(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                finish();
            }
        }).start();
    }
}
