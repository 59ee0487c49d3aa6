/*
 * Robolectric tests of the floating ball and its menu. setUp resets the recording state, shows the
 * ball, runs 300 ms of the main looper and takes the ball and menu views from private fields.
 * Touch events go straight to the ball view. ballX reads the x of the ballPosition field, and
 * windows lists the views attached to the shadow window manager. The tests check that the menu's
 * first item broadcasts the start-recording action to this app. They also check that a drag snaps
 * the ball to an edge, and that dropping it on the delete area removes both windows and starts a
 * close-notification service.
 */
package com.dravelor.recorder.floatmenu;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.dravelor.recorder.R;
import com.dravelor.recorder.floatmenu.view.FloatScreen;
import com.dravelor.recorder.notification.NotifyClickReceiver;
import com.dravelor.recorder.record.RecordTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FloatBallControllerTest {
    private Application app;
    private FloatBallController controller;
    private View ball;
    private FloatScreen menu;

    @Before
    public void setUp() {
        RecordTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        controller = FloatBallController.getInstance();
        // After show, 300 ms of simulated time let the ball and menu windows attach before the
        // fields are read.
        controller.show();
        idle(300);
        // drawLayout is the ball view and floatScreen is the menu, both kept by the controller.
        ball = ReflectionHelpers.getField(controller, "drawLayout");
        menu = ReflectionHelpers.getField(controller, "floatScreen");
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private List<View> windows() {
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return windows.getViews();
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Each event is dispatched straight to the ball view, with the same down and event time.
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private int ballX() {
        // ballPosition is a FloatWindow whose x is read to check the snap.
        FloatWindow window = ReflectionHelpers.getField(controller, "ballPosition");
        return window.getX();
    }

    /** Job 11: the ball and its menu windows show, the menu opens and its record item broadcasts to this app. */
    @Test
    public void showOpensMenuWhoseRecordItemBroadcasts() {
        assertTrue(FloatBallController.isShown());
        assertTrue(windows().contains(ball));
        assertTrue(windows().contains(menu));
        assertFalse(controller.isFloatScreenGone());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.expanded_menu).getVisibility());

        // The newest broadcast is the one this click sent; its package is set to this app, so only
        // this app receives it.
        menu.findViewById(R.id.menu_item_layout1).performClick();
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent start = broadcasts.get(broadcasts.size() - 1);
        assertEquals(NotifyClickReceiver.START_SCREEN_RECORDING, start.getAction());
        assertEquals(app.getPackageName(), start.getPackage());
    }

    /** Dragging snaps the ball to the nearest edge; dragging it onto the delete target closes it. */
    @Test
    public void dragSnapsToEdgeAndDragToDeleteCloses() {
        // The ball is dragged from x=300 to x=20 and released near the left side.
        touch(MotionEvent.ACTION_DOWN, 300, 200);
        touch(MotionEvent.ACTION_MOVE, 20, 100);
        touch(MotionEvent.ACTION_UP, 20, 100);
        // The wait of 500 ms lets the snap finish; x 0 means the left edge.
        idle(500);
        assertEquals(0, ballX());

        // The delete area's rectangle comes from the controller, and the next drag ends at its
        // center.
        RectF deleteArea = ReflectionHelpers.getField(controller, "deleteRect");
        touch(MotionEvent.ACTION_DOWN, 20, 100);
        touch(MotionEvent.ACTION_MOVE, deleteArea.centerX(), deleteArea.centerY());
        touch(MotionEvent.ACTION_UP, deleteArea.centerX(), deleteArea.centerY());
        assertFalse(FloatBallController.isShown());
        assertFalse(windows().contains(ball));
        assertFalse(windows().contains(menu));
        // Closing the ball also starts a service with the close-notification action.
        Intent close = shadowOf(app).getNextStartedService();
        assertEquals(NotifyClickReceiver.ACTION_CLOSE_NOTIFICATION, close.getAction());
    }
}
