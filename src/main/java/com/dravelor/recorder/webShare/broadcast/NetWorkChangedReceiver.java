/*
 * Turns Wi-Fi network-state broadcasts into connected or disconnected callbacks on registered
 * listeners. Callers register listeners through addListener and removeListener. onReceive then
 * checks the action, reads the NetworkInfo extra and gives every listener, in registration order,
 * the matching callback.
 */
package com.dravelor.recorder.webShare.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class NetWorkChangedReceiver extends BroadcastReceiver {
    /**
     * Duplicates are allowed, so a listener added twice is called twice per broadcast. The list
     * must not be changed from inside a callback, since onReceive iterates it with a for-each
     * loop.
     */
    private List<NetWorkStateListener> listeners = new ArrayList<>();

    public interface NetWorkStateListener {
        void onNetworkConnected();

        void onNetworkDisconnected();
    }

    public void addListener(NetWorkStateListener listener) {
        if (listener != null) {
            this.listeners.add(listener);
        }
    }

    public void removeListener(NetWorkStateListener listener) {
        if (listener != null) {
            this.listeners.remove(listener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            // A broadcast without this extra produces no callback at all.
            Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (parcelableExtra != null) {
                boolean connected;
                NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                // Only CONNECTED counts as connected; any other state, including CONNECTING, goes
                // to onNetworkDisconnected.
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    connected = true;
                } else {
                    connected = false;
                }
                if (connected) {
                    if (!this.listeners.isEmpty()) {
                        for (NetWorkStateListener listener : this.listeners) {
                            listener.onNetworkConnected();
                        }
                    }
                } else if (!this.listeners.isEmpty()) {
                    for (NetWorkStateListener listener : this.listeners) {
                        listener.onNetworkDisconnected();
                    }
                }
            }
        }
    }
}
