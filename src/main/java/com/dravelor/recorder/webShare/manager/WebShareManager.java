/*
 * Lazily created singleton that holds the web-share port (fixed at 8080), a network receiver
 * handed in by callers, and a device IP address. loadIpAddress queues work on ThreadPool, which
 * later stores the AddressUtils result in ipAddress.
 */
package com.dravelor.recorder.webShare.manager;

import com.ox.component.AppContextHolder;
import com.ox.component.utils.thread.ThreadPool;
import com.ox.component.AppContextHolder;
import com.dravelor.recorder.webShare.util.AddressUtils;
import com.dravelor.recorder.webShare.broadcast.NetWorkChangedReceiver;

public class WebShareManager {
    private static WebShareManager instance;
    private String ipAddress;
    private NetWorkChangedReceiver networkReceiver;
    private int port = 8080;

    public static WebShareManager getInstance() {
        if (instance == null) {
            instance = new WebShareManager();
        }
        return instance;
    }

    public void loadIpAddress() {
        // Returns at once; ipAddress stays null, or keeps its previous value, until the queued
        // task has run.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                WebShareManager.this.ipAddress = AddressUtils.getIpAddress(AppContextHolder.getContext());
            }
        });
    }

    public int getPort() {
        return this.port;
    }

    public NetWorkChangedReceiver getNetworkReceiver() {
        return this.networkReceiver;
    }

    public void setNetworkReceiver(NetWorkChangedReceiver networkReceiver) {
        this.networkReceiver = networkReceiver;
    }
}
