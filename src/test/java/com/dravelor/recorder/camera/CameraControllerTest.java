/*
 * A Robolectric test of the floating camera preview, which opens through the notification
 * receiver's broadcast and a transparent request activity. It then drags the preview, resizes it
 * with its scale handle and closes it with a second broadcast. setUp resets the recording state
 * and registers one front-facing camera at id 0. windows lists the views attached to the shadow
 * window manager, so the test can check that the preview's window is added and removed. The
 * controller reports state 1 while open and 2 after closing.
 */
package com.dravelor.recorder.camera;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.dravelor.recorder.R;
import com.dravelor.recorder.notification.NotifyClickReceiver;
import com.dravelor.recorder.record.RecordTestSupport;
import com.dravelor.recorder.ui.screenShots.RequestCameraTransparentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraControllerTest {
    private Application app;

    @Before
    public void setUp() {
        RecordTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // The only camera is id 0 and faces front; the test later expects id 0 to be the one
        // opened.
        ShadowCamera.addCameraInfo(0, front);
    }

    private List<View> windows() {
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return windows.getViews();
    }

    private static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, and meta state is 0.
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /** Job 15: open from the menu's broadcast (camera granted), move, resize, close. */
    @Test
    public void openMoveResizeClose() {
        // The permission is granted first, so the request activity finds it already held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        new NotifyClickReceiver().onReceive(app, new Intent(NotifyClickReceiver.ACTION_OPEN_CAMERA));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(RequestCameraTransparentActivity.class.getName(), started.getComponent().getClassName());
        // setup runs the activity's lifecycle up to resume with the intent the receiver started.
        Robolectric.buildActivity(RequestCameraTransparentActivity.class, started).setup();
        // Runs the work the activity posted, which opens the camera window.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, CameraController.getState());

        CameraController controller = CameraController.getInstance();
        CameraView container = ReflectionHelpers.getField(controller, "container");
        assertTrue(windows().contains(container));
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        WindowManager.LayoutParams params = ReflectionHelpers.getField(controller, "windowParams");
        int x = params.x;
        // A 60 px horizontal drag, from x=100 down to x=160 move, shifts params.x by exactly 60.
        controller.onTouch(container, touch(MotionEvent.ACTION_DOWN, 100, 100));
        controller.onTouch(container, touch(MotionEvent.ACTION_MOVE, 160, 100));
        assertEquals(x + 60, params.x);

        View scale = container.findViewById(R.id.camera_view_scale);
        int size = params.width;
        // Dragging the scale handle 50 px on each axis grows the width by 50 and keeps height
        // equal to width.
        scale.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 300, 300));
        scale.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 350, 350));
        scale.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 350, 350));
        assertEquals(size + 50, params.width);
        assertEquals(params.width, params.height);

        // The close broadcast goes through the same receiver and detaches the container.
        new NotifyClickReceiver().onReceive(app, new Intent(NotifyClickReceiver.ACTION_CLOSE_CAMERA));
        assertEquals(2, CameraController.getState());
        assertFalse(windows().contains(container));
    }
}
