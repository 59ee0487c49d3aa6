/*
 * A NanoHTTPD server that routes every request through RequestDispatcher and answers with the
 * chosen handler's buildResponse. The context set through setContext is passed along so asset
 * requests can open app assets.
 */
package com.dravelor.recorder.webShare;

import android.content.Context;

import com.dravelor.recorder.webShare.handler.RequestDispatcher;

import fi.iki.elonen.NanoHTTPD;

public class WebShareServer extends NanoHTTPD {

    private Context context;

    public WebShareServer(int port) {
        super(port);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public Response serve(IHTTPSession session) {
        // dispatch returns null for methods other than GET and POST, and for POST bodies without a
        // known action.
        return RequestDispatcher.dispatch(session, context).buildResponse();
    }
}
