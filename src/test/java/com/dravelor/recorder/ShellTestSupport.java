package com.dravelor.recorder;

import com.daltarel.wifiscan.function.wifi.WifiMonitor;
import com.daltarel.wifiscan.function.wifi.wifiswitch.WifiSwitchDetector;
import com.dravelor.recorder.floatmenu.FloatBallController;
import com.dravelor.recorder.notification.RecordingNotifier;
import com.dravelor.recorder.ui.main.VideoLibrary;
import com.dravelor.recorder.utils.OverlayUtils;
import com.dravelor.recorder.utils.prefs.Preferences;
import com.dravelor.recorder.utils.prefs.UserPrefs;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Test support for the start and shell: clears the singletons that outlive one test's application,
 * and makes the stored state of a user who has been through the first start.
 */
public final class ShellTestSupport {

    public static void reset() {
        ReflectionHelpers.setStaticField(Preferences.class, "cache", new HashMap<>());
        FloatBallController.instance = null;
        ReflectionHelpers.setStaticField(FloatBallController.class, "shown", false);
        ReflectionHelpers.setStaticField(RecordingNotifier.class, "instance", null);
        ReflectionHelpers.setStaticField(VideoLibrary.class, "instance", null);
        ReflectionHelpers.setStaticField(OverlayUtils.class, "windowManager", null);
        ReflectionHelpers.setStaticField(OverlayUtils.class, "attachedViews", new ArrayList<>());
        WifiSwitchDetector detector = ReflectionHelpers.getStaticField(WifiSwitchDetector.class, "instance");
        if (detector != null && EventBus.getDefault().isRegistered(detector)) {
            EventBus.getDefault().unregister(detector);
        }
        ReflectionHelpers.setStaticField(WifiSwitchDetector.class, "instance", null);
        ReflectionHelpers.setStaticField(WifiMonitor.class, "instance", null);
    }

    /** The stored state after the privacy screen and the welcome guide. */
    public static void returningUser() {
        UserPrefs.setPrivacyChecked();
        UserPrefs.setFirstGuide(false);
    }
}
