/*
 * The entry point for GET requests. forRequest picks AssetHandler when the query has no parameters
 * and DownloadHandler otherwise. The constructor copies the first value of each query parameter
 * into the extras that DownloadHandler reads.
 */
package com.dravelor.recorder.webShare.handler;

import android.content.Context;
import android.util.Log;

import fi.iki.elonen.NanoHTTPD;

import java.util.List;
import java.util.Map;

public class GetRequestHandler extends BaseHandler {

    private BaseHandler nextHandler = null;

    @Deprecated
    protected GetRequestHandler(NanoHTTPD.IHTTPSession request) {
        super(request);
        // Runs in the base constructor, so the extras are filled before any subclass constructor
        // body runs.
        copyHeaders();
    }

    protected void setNextHandler(BaseHandler nextHandler) {
        this.nextHandler = nextHandler;
    }

    public static GetRequestHandler forRequest(NanoHTTPD.IHTTPSession request, Context context) {
        GetRequestHandler handler;
        if (request.getParameters() == null || request.getParameters().isEmpty()) {
            Log.i("testDemo", "assets request, path= " + request.getUri());
            handler = new AssetHandler(request, context);
        } else {
            Log.i("testDemo", "download request");
            handler = new DownloadHandler(request);
        }
        return handler;
    }

    public void copyHeaders() {
        Map<String, List<String>> parms = request.getParameters();
        if (parms != null && !parms.isEmpty()) {
            for (Map.Entry<String, List<String>> entry : parms.entrySet()) {
                String key = entry.getKey();
                List<String> value = entry.getValue();
                // Only the first value is kept, so ?path=/a&path=/b stores path=/a; a parameter
                // with no values stores an empty string.
                putExtra(key, value == null || value.isEmpty() ? "" : value.get(0));
            }
        }
    }

    @Override
    public NanoHTTPD.Response buildResponse() {
        // Null when no next handler was set; the subclasses shown override this method.
        return nextHandler != null ? nextHandler.buildResponse() : null;
    }
}
