/*
 * The entry point for POST requests. forRequest reads the body as form-style key=value pairs and
 * picks a handler by its action value: VerifyHandler for verify and ListHandler for list. Each
 * handler's constructor also runs parseBody, which reads the body stream again and merges what it
 * gets into the body parameters.
 */
package com.dravelor.recorder.webShare.handler;

import android.text.TextUtils;
import android.util.Log;

import fi.iki.elonen.NanoHTTPD;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class PostRequestHandler extends BaseHandler {

    private BaseHandler nextHandler;

    @Deprecated
    protected PostRequestHandler(NanoHTTPD.IHTTPSession request) {
        super(request);
        parseBody();
    }

    public void setNextHandler(BaseHandler nextHandler) {
        this.nextHandler = nextHandler;
    }

    public static PostRequestHandler forRequest(NanoHTTPD.IHTTPSession request) {
        // The body stream is read here, before any handler exists.
        String body = readStream(request.getInputStream());
        if (!TextUtils.isEmpty(body)) {
            Log.i("testDemo", "post parms: " + body);
        }

        Map<String, String> map = parseParams(body);
        String action = null;
        // A missing, empty or unknown action returns null, and the dispatcher then has no handler
        // to return.
        if ((action = map.get("action")) == null) {
            return null;
        }

        if (TextUtils.isEmpty(action)) {
            return null;
        }

        if (action.equals("verify")) {
            return new VerifyHandler(request);

        }

        if (action.equals("list")) {
            return new ListHandler(request);
        }
        return null;
    }

    public void parseBody() {
        InputStream inputStream = request.getInputStream();
        if (inputStream != null) {
            String body = readStream(inputStream);
            if (!TextUtils.isEmpty(body)) {
                Map<String, String> bodyParams = parseParams(body);
                if (bodyParams != null && !bodyParams.isEmpty()) {
                    addBodyParams(bodyParams);
                }
            }
        }
    }

    @Override
    public NanoHTTPD.Response buildResponse() {
        return nextHandler != null ? nextHandler.buildResponse() : null;
    }

    /**
     * Splits on '&' and then on '='. Pieces without '=' are dropped, a repeated key keeps its last
     * value, and values are not percent-decoded. Example: action=list&x&k=a=b maps action to list
     * and k to a.
     */
    private static Map<String, String> parseParams(String body) {
        Map<String, String> parms = new HashMap();
        if (!TextUtils.isEmpty(body)) {
            String[] paramArray = body.split("&");
            if (paramArray.length > 0) {
                for (int i = 0; i < paramArray.length; i++) {
                    String param = paramArray[i];
                    if (param.contains("=")) {
                        String[] pv = param.split("=");
                        // "key=" splits into a single element
                        parms.put(pv[0], pv.length > 1 ? pv[1] : "");
                    }
                }
            }
        }
        return parms;
    }

}
