/*
 * Holds a Camera from attach to detach and shows its preview on this SurfaceView. openCamera picks
 * the first camera whose facing matches the saved preference (1 for front, otherwise back), or
 * camera 0 when none matches. It then opens that camera and sets the display rotation. The preview
 * starts either there, if the surface already exists, or in surfaceCreated, whichever comes later.
 * surfaceDestroyed stops the preview but keeps the camera; releaseCamera on detach frees it.
 */
package com.dravelor.recorder.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.dravelor.recorder.utils.prefs.UserPrefs;

/**
 * Live camera picture of the floating camera window. The camera (front by default,
 * UserPrefs.getCameraOrientation()) is held while the view is attached to its window.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "CameraPreview";
    private Camera camera;
    /**
     * This stays -1 when the device has no camera; otherwise it holds the index that was opened.
     */
    private int cameraId = -1;

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        openCamera();
    }

    @Override
    protected void onDetachedFromWindow() {
        releaseCamera();
        super.onDetachedFromWindow();
    }

    private void openCamera() {
        int facing = UserPrefs.getCameraOrientation() == 1 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // This is the fallback when no camera faces the wanted way: the first camera, or -1 when
        // there are none.
        cameraId = Camera.getNumberOfCameras() > 0 ? 0 : -1;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                cameraId = i;
                break;
            }
        }
        if (cameraId < 0) {
            return;
        }
        try {
            camera = Camera.open(cameraId);
            onOrientationChanged();
            // The surface may not exist yet on attach, in which case surfaceCreated starts the
            // preview instead.
            if (getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
                startPreview(getHolder());
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "camera unavailable", e);
            camera = null;
        }
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "preview failed", e);
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            // Nulling camera makes the surface callbacks and onOrientationChanged skip it
            // afterwards.
            camera = null;
        }
    }

    /**
     * Turns the picture with the display; a front camera is mirrored.
     */
    public void onOrientationChanged() {
        if (camera == null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        int degrees = rotation == Surface.ROTATION_90 ? 90 : rotation == Surface.ROTATION_180 ? 180 : rotation == Surface.ROTATION_270 ? 270 : 0;
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera is rotated and then mirrored: sensor orientation 270 at rotation 0
            // gives (360 - 270) % 360 = 90.
            result = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            // For the back camera, sensor 90 at ROTATION_270 gives (90 - 270 + 360) % 360 = 180.
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera != null) {
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // The camera stays open for the next surface, and surfaceCreated restarts the preview.
            camera.stopPreview();
        }
    }
}
