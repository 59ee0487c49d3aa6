/*
 * Robolectric tests of WebShareActivity. With Wi-Fi on, the activity must show an http address
 * ending in :8080, start MyService, and stop that service when it is destroyed. With Wi-Fi off,
 * the address layout must stay invisible and no service may start.
 */
package com.dravelor.recorder.webShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.dravelor.recorder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebShareActivityTest {

    @Test
    public void showsTheAddressAndRunsTheServiceWhileOpen() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // The Wi-Fi state is set before setup(), which runs the activity through create, start and
        // resume, so the state is in place during start-up.
        wifi.setWifiEnabled(true);
        ActivityController<WebShareActivity> controller = Robolectric.buildActivity(WebShareActivity.class).setup();
        WebShareActivity activity = controller.get();

        String address = ((TextView) activity.findViewById(R.id.net_address)).getText().toString();
        assertTrue(address, address.startsWith("http://") && address.endsWith(":8080"));
        // getNextStartedService takes the oldest start intent the shadow has recorded, so this
        // checks the first service the activity started.
        assertEquals(MyService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());

        controller.destroy();
        // The stop is recorded only once destroy() has run, so this check has to come after it.
        assertEquals(MyService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void withoutWifiTheAddressIsHiddenAndNoServiceStarts() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        WebShareActivity activity = Robolectric.buildActivity(WebShareActivity.class).setup().get();
        assertEquals(android.view.View.INVISIBLE, activity.findViewById(R.id.address_layout).getVisibility());
        // The shadow gives null when no service start was recorded.
        assertEquals(null, shadowOf(activity).getNextStartedService());
    }
}
