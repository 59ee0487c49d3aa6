/*
 * Answers the POST verify action with a fixed JSON VerifyObject that does not depend on the
 * request.
 */
package com.dravelor.recorder.webShare.handler;

import android.util.Log;

import com.google.gson.Gson;
import com.dravelor.recorder.webShare.beans.VerifyObject;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class VerifyHandler extends PostRequestHandler {

    public VerifyHandler(NanoHTTPD.IHTTPSession request) {
        super(request);
        setNextHandler(this);
    }

    @Override
    public NanoHTTPD.Response buildResponse() {
        VerifyObject verifyObject = new VerifyObject();
        verifyObject.setAllow_upload(1);
        verifyObject.setCode(0);
        // The fixed values are storage_all 30720 and storage_free 10240, with allow_upload and
        // verify_code both 1 and code 0.
        verifyObject.setStorage_all(30 * 1024);
        verifyObject.setStorage_free(10 * 1024);
        verifyObject.setVerify_code(1);
        String json = new Gson().toJson(verifyObject);
        Log.i("testDemo", "verify post body: " + json);

        InputStream inputStream = new ByteArrayInputStream(json.getBytes());
        return NanoHTTPD.newChunkedResponse(NanoHTTPD.Response.Status.OK, "", inputStream);
    }
}
