/*
 * Serves the web page files from the app's assets under the ws folder, for GET requests that have
 * no query parameters.
 */
package com.dravelor.recorder.webShare.handler;

import android.content.Context;
import android.text.TextUtils;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;
import java.io.InputStream;

public class AssetHandler extends GetRequestHandler {

    private Context context;

    public AssetHandler(NanoHTTPD.IHTTPSession session, Context context) {
        super(session);
        this.context = context;
        setNextHandler(this);
    }

    @Override
    public NanoHTTPD.Response buildResponse() {
        InputStream inputStream = null;
        String path = getUri();
        if (!TextUtils.isEmpty(path) && context != null) {
            if (path.equals("/")) {
                try {
                    inputStream = context.getAssets().open("ws/index.html");
                } catch (IOException e) {
                    // A missing index.html is only logged, and the reply below is then 200 with no
                    // stream.
                    e.printStackTrace();
                }

            } else {
                try {
                    inputStream = context.getAssets().open("ws" + path);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A missing asset for any other path gives a 404.
                    return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "Not Found");
                }
            }
        }
        // The MIME type is left empty. The same 200 reply with a null stream is also returned when
        // the URI is empty or no context was set.
        return NanoHTTPD.newChunkedResponse(NanoHTTPD.Response.Status.OK, "", inputStream);
    }
}
