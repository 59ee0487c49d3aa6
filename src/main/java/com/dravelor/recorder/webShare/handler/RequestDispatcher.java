/*
 * Chooses the request handler by HTTP method: GET goes to GetRequestHandler.forRequest and POST
 * goes to PostRequestHandler.forRequest. Any other method yields null.
 */
package com.dravelor.recorder.webShare.handler;

import android.content.Context;
import android.util.Log;

import fi.iki.elonen.NanoHTTPD;

public class RequestDispatcher {
    public static BaseHandler dispatch(NanoHTTPD.IHTTPSession session, Context context) {
        // The method enum's string form is compared, so GET and POST match by their upper-case
        // names.
        String m = session.getMethod().toString();
        Log.i("testDemo", "method " + m);
        if ("GET".equals(m)) {
            return GetRequestHandler.forRequest(session, context);
        }

        if ("POST".equals(m)) {
            return PostRequestHandler.forRequest(session);
        }
        return null;
    }
}
