/*
 * Gives out the store server base URL and keeps it up to date in the background. getServerUrl
 * returns the address saved in global preferences, or a built-in default, right away, and then
 * asks for a refresh. A refresh runs only in the main process, at most once at a time, and only
 * when nothing is saved or the saved value is more than four hours old. It probes the candidate
 * addresses, saves the first one that answers (or a fixed fallback) with a timestamp, and tells
 * the registered listeners when that differs from the last value getServerUrl returned.
 */
package com.dravelor.recorder.store.module;

import android.text.TextUtils;

import com.ox.component.AppContextHolder;
import com.ox.component.log.LogSink;
import com.ox.component.utils.DebugMode;
import com.ox.component.utils.ProcessUtils;
import com.ox.component.utils.thread.ThreadPool;
import com.dravelor.recorder.utils.UrlSigner;
import com.dravelor.recorder.utils.prefs.Preferences;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServerUrlUpdater {
    private static ServerUrlUpdater instance;
    private String serverUrl;
    private static final boolean DEBUG = DebugMode.isEnabled();
    /**
     * Set before the refresh task is queued and cleared at the end of that task, so repeated
     * getServerUrl calls do not queue more refreshes while one is pending.
     */
    private boolean updating;
    private List<ServerUrlListener> listeners;
    private static final Object LOCK = new Object();

    public interface ServerUrlListener {
        void onServerUrlChanged(String str);
    }

    /**
     * Lazily creates the single instance under the class monitor.
     */
    public static synchronized ServerUrlUpdater getInstance() {
        ServerUrlUpdater serverUrlUpdater;
        synchronized (ServerUrlUpdater.class) {
            if (instance == null) {
                instance = new ServerUrlUpdater();
            }
            serverUrlUpdater = instance;
        }
        return serverUrlUpdater;
    }

    /**
     * Never blocks on the network: the value comes from preferences, so a refresh started here
     * affects only later calls and listeners.
     */
    public String getServerUrl() {
        String url = Preferences.getGlobal().getString("newest_server_url");
        if (TextUtils.isEmpty(url)) {
            url = "http://server2.appstore.example:8080/";
        }
        this.serverUrl = url;
        updateUrlAsync();
        return this.serverUrl;
    }

    /**
     * Creates the list on first use; null is ignored and the same listener can be added more than
     * once. The copy-on-write list lets the refresh task iterate while listeners are added.
     */
    public synchronized void addListener(ServerUrlListener listener) {
        if (this.listeners == null) {
            this.listeners = new CopyOnWriteArrayList();
        }
        if (listener != null) {
            this.listeners.add(listener);
        }
    }

    /**
     * Sends a signed request with a 5-second connect timeout and counts only status 200 or 304 as
     * reachable; any other status or an IOException gives false, and the connection is always
     * closed.
     */
    private boolean isUrlReachable(String url) {
        HttpURLConnection conn = null;
        try {
            String newUrl = UrlSigner.appendSignature(url);
            conn = (HttpURLConnection) new URL(newUrl).openConnection();
            conn.setConnectTimeout(5000);
            conn.connect();
            if (DEBUG) {
                LogSink.log("ServerUrlUpdater", "getResponseCode = " + conn.getResponseCode());
            }
            if (conn.getResponseCode() == 200 || conn.getResponseCode() == 304) {
                return true;
            }
            if (DEBUG) {
                LogSink.log("ServerUrlUpdater", "error code = " + conn.getResponseCode() + newUrl);
            }
        } catch (IOException e) {
            if (DEBUG) {
                LogSink.log("ServerUrlUpdater", "checkUrl exception" + e.getMessage());
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return false;
    }

    private List<String> fetchServerUrls() {
        return new ArrayList();
    }

    private void updateUrlAsync() {
        if (!this.updating) {
            // Outside the main process nothing is queued and updating stays false.
            if (ProcessUtils.isMainProcess(AppContextHolder.getContext())) {
                this.updating = true;
                ThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Serializes refresh runs so that the check of the stored URL and the
                        // write of the new one cannot interleave.
                        synchronized (ServerUrlUpdater.LOCK) {
                            long lastUpdateTime = Preferences.getGlobal().getLong("last_server_url_update_time");
                            // refresh when no url is stored or the stored one is older than 4 hours
                            boolean shouldUpdate = (TextUtils.isEmpty(Preferences.getGlobal().getString("newest_server_url")) || System.currentTimeMillis() - lastUpdateTime > 14400000) ? true : false;
                            if (shouldUpdate) {
                                if (DEBUG) {
                                    LogSink.log("ServerUrlUpdater", "updateUrlAsync");
                                }
                                List<String> serverUrls = ServerUrlUpdater.this.fetchServerUrls();
                                // With no candidates, the two built-in addresses are probed in
                                // order.
                                if (serverUrls.size() == 0) {
                                    if (DEBUG) {
                                        LogSink.log("ServerUrlUpdater", "serverUrls.size() == 0");
                                    }
                                    serverUrls.add("http://server2.appstore.example:8080/");
                                    serverUrls.add("http://server.appstore.example:8080/");
                                } else if (DEBUG) {
                                    LogSink.log("ServerUrlUpdater", "serverUrls:" + serverUrls.toString());
                                }
                                // take the first reachable server, else keep the fallback
                                String finalUrl = "http://server.appstore.example:8080/";
                                for (String url : serverUrls) {
                                    if (!ServerUrlUpdater.this.isUrlReachable(url)) {
                                        continue;
                                    }
                                    if (ServerUrlUpdater.DEBUG) {
                                        LogSink.log("ServerUrlUpdater", "finalUrl:" + url);
                                    }
                                    finalUrl = url;
                                    break;
                                }
                                Preferences.getGlobal().setString("newest_server_url", finalUrl);
                                // The timestamp is saved even when no candidate answered, so the
                                // fallback address is kept for the next four hours.
                                Preferences.getGlobal().setLong("last_server_url_update_time", System.currentTimeMillis());
                                // Compared against the value set by the most recent getServerUrl
                                // call. For example, with nothing saved getServerUrl returns the
                                // default; if that address fails and the second one answers, the
                                // second is saved and every listener gets it, on the pool thread
                                // while LOCK is held.
                                if (!TextUtils.equals(finalUrl, ServerUrlUpdater.this.serverUrl) && ServerUrlUpdater.this.listeners != null && ServerUrlUpdater.this.listeners.size() > 0) {
                                    for (ServerUrlListener listener : ServerUrlUpdater.this.listeners) {
                                        listener.onServerUrlChanged(finalUrl);
                                    }
                                }
                            } else if (ServerUrlUpdater.DEBUG) {
                                LogSink.log("ServerUrlUpdater", "no need to update: " + Preferences.getGlobal().getString("newest_server_url"));
                            }
                            // Cleared inside the lock on both branches so a later getServerUrl can
                            // start a new refresh.
                            ServerUrlUpdater.this.updating = false;
                        }
                    }
                });
            }
        }
    }
}
