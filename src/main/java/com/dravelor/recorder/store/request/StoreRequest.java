/*
 * Performs HTTP GETs for the store through a lazily created singleton, handing each request to
 * ThreadPool so that fetch returns at once. The worker opens the connection with fixed timeouts,
 * reads the body only for 2xx codes, and disconnects before reporting. One callback method runs
 * per fetch, or none if the callback is null.
 */
package com.dravelor.recorder.store.request;

import com.ox.component.utils.thread.ThreadPool;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP client of the store: one GET per fetch, run on a ThreadPool thread. The callback gets the
 * whole body as trimmed UTF-8 text for a 2xx answer, else onFailure, on that pool thread.
 */
public class StoreRequest {

    public interface Callback {
        void onSuccess(String body);

        void onFailure();
    }

    private static StoreRequest instance;

    protected StoreRequest() {
    }

    /**
     * The method is synchronized so that concurrent first calls still share a single instance.
     */
    public static synchronized StoreRequest getInstance() {
        if (instance == null) {
            instance = new StoreRequest();
        }
        return instance;
    }

    public void fetch(final String url, final Callback callback) {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                String body = null;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    // The limits are 10 s to connect and 20 s between reads; a timeout throws and
                    // is reported as onFailure.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(20000);
                    int code = connection.getResponseCode();
                    // Non-2xx codes leave body null, so they are reported through onFailure just
                    // like errors.
                    if (code >= 200 && code < 300) {
                        InputStream in = connection.getInputStream();
                        try {
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            byte[] buffer = new byte[8192];
                            int n;
                            // The loop reads in 8 KB chunks until the end of the stream, holding
                            // the whole body in memory.
                            while ((n = in.read(buffer)) != -1) {
                                out.write(buffer, 0, n);
                            }
                            // An empty 2xx body still yields onSuccess with an empty string,
                            // because only null counts as failure.
                            body = new String(out.toByteArray(), "UTF-8").trim();
                        } finally {
                            in.close();
                        }
                    }
                } catch (Exception e) {
                    // Any exception, from a malformed URL to a read error, ends up as a failure.
                    body = null;
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // The callback runs after disconnect, on the pool thread, so callers must switch
                // threads before touching views.
                if (callback != null) {
                    if (body != null) {
                        callback.onSuccess(body);
                    } else {
                        callback.onFailure();
                    }
                }
            }
        });
    }
}
