/*
 * An Android service that owns the embedded web share server. The first start command creates a
 * WebShareServer on port 8080, gives it this service as its context and starts it, and onDestroy
 * stops it.
 */
package com.dravelor.recorder.webShare;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;

public class MyService extends Service {
    private WebShareServer server;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("testDemo", "onStartCommand ");
        if (server == null) {
            // Created only while no server is held, so later start commands reuse the running one.
            server = new WebShareServer(8080);
            try {
                server.setContext(this);
                server.start();
            } catch (IOException e) {
                e.printStackTrace();
                // Cleared after a failed start, so the next start command tries again.
                server = null;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.i("testDemo", "onDestroy ");
        if (server != null) {
            server.stop();
        }
        super.onDestroy();
    }
}
