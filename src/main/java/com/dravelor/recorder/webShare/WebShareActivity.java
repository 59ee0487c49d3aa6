/*
 * A screen that shows the Wi-Fi network name and the http address of the share server, and runs
 * MyService while it is open. It reads the Wi-Fi state and local IP at creation, then follows
 * network changes through the receiver held by WebShareManager. Each change re-renders through
 * updateView, which starts the service the first time Wi-Fi is reported up. Leaving goes through a
 * confirm dialog, and onDestroy stops the service and removes the listener.
 */
package com.dravelor.recorder.webShare;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ox.component.log.Logger;
import com.dravelor.recorder.R;
import com.dravelor.recorder.XActivity;
import com.dravelor.recorder.utils.StatusBarUtils;
import com.dravelor.recorder.webShare.util.AddressUtils;
import com.dravelor.recorder.webShare.broadcast.NetWorkChangedReceiver;
import com.dravelor.recorder.webShare.manager.WebShareManager;

public class WebShareActivity extends XActivity implements NetWorkChangedReceiver.NetWorkStateListener {
    @BindView(R.id.wifi_name)
    TextView vWifiName;

    @BindView(R.id.net_address)
    TextView vNetAddress;

    @BindView(R.id.address_layout)
    LinearLayout vAddressLayout;

    /**
     * Set once and never reset, so a Wi-Fi drop neither stops the service nor lets it be started
     * twice.
     */
    private boolean serviceStarted = false;
    private WifiManager wifiManager;

    private boolean wifiEnabled;
    /**
     * Local address shown in the URL; it is read at creation and read again on each reconnect.
     */
    private String ipAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setupStatusBar(this);
        setContentView(R.layout.activity_web_share);
        ButterKnife.bind(this);

        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The initial state comes from whether Wi-Fi is switched on, not whether it is connected;
        // later updates come from the receiver callbacks.
        wifiEnabled = wifiManager.isWifiEnabled();
        ipAddress = AddressUtils.getIpAddress(getApplicationContext());

        updateView(wifiEnabled);
        // When WebShareManager has no receiver, no listener is added and the view is not updated
        // after creation.
        if (WebShareManager.getInstance().getNetworkReceiver() != null) {
            WebShareManager.getInstance().getNetworkReceiver().addListener(this);
        }
    }

    @Override
    public void onNetworkConnected() {
        Logger.d("testDemo", "connect()");
        // The address may have changed, or been missing while Wi-Fi was down.
        ipAddress = AddressUtils.getIpAddress(getApplicationContext());
        updateView(true);

    }

    @Override
    public void onNetworkDisconnected() {
        Logger.d("testDemo", "disconnect()");
        updateView(false);
    }

    private void updateView(boolean wifiEnabled) {
        // INVISIBLE rather than GONE keeps the layout space while hidden.
        vAddressLayout.setVisibility(wifiEnabled ? View.VISIBLE : View.INVISIBLE);
        if (wifiEnabled) {
            vWifiName.setText(String.format(getString(R.string.wifi_name), getWifiSsid()));
            // Formats ipAddress together with the port from WebShareManager using the http_url
            // string resource.
            vNetAddress.setText(String.format(getString(R.string.http_url), ipAddress, WebShareManager.getInstance().getPort()));

            // The service starts on the first Wi-Fi-up render, whether that comes from onCreate or
            // a later connect callback.
            if (!serviceStarted) {
                startService(new Intent(WebShareActivity.this, MyService.class));
                serviceStarted = true;
            }
        } else {
            vWifiName.setText(String.format(getString(R.string.wifi_name), getString(R.string.not_connected)));
        }
    }

    @OnClick(R.id.back_layout)
    public void backPressed(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back never exits directly: the dialog's exit button calls finish, which leads to
        // onDestroy stopping the service.
        showExitDialog();
    }

    private AlertDialog exitDialog;

    private void showExitDialog() {
        // The dialog is built once and reused; back dismisses it, but touching outside does not.
        if (exitDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exitDialog.dismiss();
                }
            });
            builder.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.setTitle(R.string.sure_to_exit);
            builder.setMessage(R.string.transfer_will_terminate_when_exit);
            exitDialog = builder.create();
            exitDialog.setCancelable(true);
            exitDialog.setCanceledOnTouchOutside(false);
            exitDialog.show();
        } else {
            exitDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        Logger.d("testDemo", "WifiTransferActivity onDestroy");
        // Called whether or not the service was started.
        stopService(new Intent(WebShareActivity.this, MyService.class));
        if (WebShareManager.getInstance().getNetworkReceiver() != null) {
            WebShareManager.getInstance().getNetworkReceiver().removeListener(this);
        }
        super.onDestroy();
    }

    private String getWifiSsid() {
        // Returns null when the manager has no connection info; otherwise the SSID is passed to
        // the wifi_name format exactly as returned.
        WifiInfo info = wifiManager.getConnectionInfo();
        String wifiName = null;
        if (info != null) {
            wifiName = info.getSSID();
        }
        return wifiName;
    }

}
