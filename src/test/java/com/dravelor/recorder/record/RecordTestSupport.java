/*
 * Helpers shared by the recording tests. reset() puts RecordManager and CameraController back into
 * their starting states and clears, by reflection, the statics of the floating ball, the notifiers
 * and the overlay utilities. consentData() wraps a dynamic IMediaProjection proxy in a Binder
 * inside a result Intent, and waitFor polls a condition while draining the main looper. The class
 * cannot be instantiated and keeps no state of its own.
 */
package com.dravelor.recorder.record;

import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Looper;

import com.dravelor.recorder.camera.CameraController;
import com.dravelor.recorder.floatmenu.FloatBallController;
import com.dravelor.recorder.notification.RecordingNotifier;
import com.dravelor.recorder.notification.ScreenshotNotifier;
import com.dravelor.recorder.utils.OverlayUtils;

import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: what the system's capture-consent screen hands back (a projection token), and a
 * wait for work the app finishes on its background pools and the main looper, and a reset of the
 * singletons that outlive one test's application.
 */
public final class RecordTestSupport {

    /**
     * Robolectric gives every test a new application, but static fields survive between tests, so
     * this must run before each test that uses these singletons.
     */
    public static void reset() {
        RecordManager.setState(1);
        CameraController.setState(2);
        CameraController.instance = null;
        FloatBallController.instance = null;
        // Private statics are set by name through reflection, so renaming one of these fields
        // fails at run time, not at compile time.
        ReflectionHelpers.setStaticField(FloatBallController.class, "shown", false);
        ReflectionHelpers.setStaticField(RecordingNotifier.class, "instance", null);
        ReflectionHelpers.setStaticField(ScreenshotNotifier.class, "instance", null);
        ReflectionHelpers.setStaticField(OverlayUtils.class, "windowManager", null);
        ReflectionHelpers.setStaticField(OverlayUtils.class, "attachedViews", new ArrayList<>());
    }

    public static Intent consentData() {
        // The same Binder both carries the proxy and is returned by asBinder, so code that unwraps
        // the extra through the binder gets this proxy back.
        final Binder binder = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "asBinder":
                            return binder;
                        // applyVirtualDisplayFlags returns the flags it was given, unchanged.
                        case "applyVirtualDisplayFlags":
                            return args[0];
                        default:
                            // Every other call gets a default by return type: true for boolean, 0
                            // for int and null for anything else.
                            Class<?> type = method.getReturnType();
                            return type == boolean.class ? Boolean.TRUE : type == int.class ? 0 : null;
                    }
                });
        // Attaching the proxy under the interface's descriptor makes queryLocalInterface on this
        // binder return it instead of a remote stub.
        binder.attachInterface(projection, "android.media.projection.IMediaProjection");
        Intent data = new Intent();
        // The binder goes under the extra key that MediaProjectionManager reads when it turns
        // consent data into a MediaProjection.
        data.putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder);
        return data;
    }

    /**
     * Checks the condition before idling, so a condition that is already true returns at once.
     * Otherwise it idles the main looper and sleeps 10 ms between checks, and throws
     * AssertionError once about 10 s have passed.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private RecordTestSupport() {
    }
}
