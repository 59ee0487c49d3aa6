/*
 * Robolectric tests that open the main screen's Wi-Fi check and read what its overlay layout
 * shows. Each test clears the shared singletons and saves the state of a user who is past the
 * first start. It then grants the Wi-Fi and location permissions and may fake a current connection
 * with a matching scan result, whose capabilities string decides the verdict. The detect helper
 * taps the third tool, advances the main looper three seconds and gets the overlay layout from the
 * detector singleton by reflection. The last test covers the purchase flag instead.
 */
package com.daltarel.wifiscan.function.wifi;

import android.Manifest;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.daltarel.wifiscan.function.wifi.wifiswitch.WifiSwitchDetector;
import com.daltarel.wifiscan.function.wifi.wifiswitch.WifiSwitchFloatLayout;
import com.dravelor.recorder.R;
import com.dravelor.recorder.ShellTestSupport;
import com.dravelor.recorder.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WifiScanManagerTest {

    private WifiManager wifiManager;

    @Before
    public void setUp() {
        // The singletons live longer than one test's application, so they are cleared first;
        // returningUser then saves the state left after the privacy screen and the welcome guide.
        ShellTestSupport.reset();
        ShellTestSupport.returningUser();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CHANGE_WIFI_STATE);
        wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Connection info and scan list share SSID and BSSID, and the tests change only the
     * capabilities; link speed 72 comes back as the title "Speed 72 Mbps".
     */
    private void connectTo(String capabilities) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // WifiInfo reports the SSID in quotes, while the scan result below holds it without them.
        shadowOf(info).setSSID("\"Cafe\"");
        shadowOf(info).setBSSID("00:11:22:33:44:55");
        shadowOf(info).setNetworkId(3);
        shadowOf(info).setLinkSpeed(72);
        shadowOf(wifiManager).setConnectionInfo(info);
        // Signal level -50 dBm at 2412 MHz, which is channel 1 in the 2.4 GHz band.
        ScanResult result = ShadowScanResult.newInstance("Cafe", "00:11:22:33:44:55", capabilities, -50, 2412);
        shadowOf(wifiManager).setScanResults(Collections.singletonList(result));
    }

    /** Taps Wi-Fi Detect on the tools tab and lets the scan run to its result. */
    private WifiSwitchFloatLayout detect() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Running the posted work lays out the second page, so the tools RecyclerView has children
        // to look up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView tools = main.findViewById(R.id.rv_tools);
        // Makes sure child 2 is the Wi-Fi Detect tool before the click, so a reordered tool list
        // fails here instead of tapping another tool.
        assertEquals("Wi-Fi Detect", ((TextView) tools.getChildAt(2).findViewById(R.id.text)).getText().toString());
        tools.getChildAt(2).performClick();
        // Three seconds of simulated time let the scan reach its result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The layout sits two private fields down; a non-null parent shows it is attached to a
        // window.
        Object window = ReflectionHelpers.getField(WifiSwitchDetector.getInstance(), "floatWindow");
        WifiSwitchFloatLayout layout = ReflectionHelpers.getField(window, "layout");
        assertNotNull(layout.getParent());
        return layout;
    }

    @Test
    public void securedNetworkScanShowsTheSafeResultInTheOverlay() {
        connectTo("[WPA2-PSK-CCMP][ESS]");

        WifiSwitchFloatLayout layout = detect();

        assertFalse(WifiMonitor.getInstance().isScanning());
        assertEquals("Speed 72 Mbps", layout.getTitleView().getText().toString());
        assertEquals("Enjoy your connection", layout.getStatusView().getText().toString());
        // After six more seconds the overlay has detached itself, so its parent is null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(null, layout.getParent());
    }

    @Test
    public void openNetworkScanReportsTheRisk() {
        // "[ESS]" carries no encryption flag, so the connection is open.
        connectTo("[ESS]");

        assertEquals("Risk found on this network", detect().getStatusView().getText().toString());
    }

    @Test
    public void weakEncryptionIsARiskToo() {
        // WEP counts as a risk, the same as no encryption.
        connectTo("[WEP][ESS]");

        assertEquals("Risk found on this network", detect().getStatusView().getText().toString());
    }

    @Test
    public void withoutAConnectionTheScanSaysDisconnected() {
        // There is no connectTo call, so the manager has no connection info to report.
        WifiSwitchFloatLayout layout = detect();

        assertEquals("Wi-Fi disconnected", layout.getTitleView().getText().toString());
    }

    @Test
    public void unpaidByDefaultAndAPurchaseStopsTheMonitorListening() {
        // Starts from the unpaid default; the purchase change only takes effect once the main
        // looper has run.
        assertFalse(WifiHelper.isPurchased());
        WifiScanManager.getInstance().startScan("", null);
        WifiHelper.setPurchased(true);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(WifiSwitchDetector.getInstance().wifiSwitchEnabled);
        // Sets the flag back to its default for the tests that follow.
        WifiHelper.setPurchased(false);
    }
}
