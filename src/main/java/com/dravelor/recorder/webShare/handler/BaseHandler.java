/*
 * Base class of the request handlers. At construction it captures the session, its URI and its
 * query parameters, and it keeps two maps that subclasses fill: extras from the query and body
 * parameters from a POST body. Subclasses supply buildResponse.
 */
package com.dravelor.recorder.webShare.handler;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseHandler {

    protected NanoHTTPD.IHTTPSession request;
    private String uri;
    private Map<String, String> queryParams = new HashMap<>();
    private Map<String, String> extraParams = new HashMap<>();
    private Map<String, String> bodyParams = new HashMap<>();

    public BaseHandler(NanoHTTPD.IHTTPSession request) {
        this.request = request;
        this.uri = request.getUri();
        // Replaces the empty initial map with the session's single-value parameter map.
        this.queryParams = request.getParms();
    }

    public String getUri() {
        return uri;
    }

    public Map<String, String> getExtraParams() {
        return extraParams;
    }

    public void putExtra(String key, String value) {
        extraParams.put(key, value);
    }

    /**
     * Merges into bodyParams, with later values overwriting earlier ones for the same key.
     */
    public void addBodyParams(Map<String, String> params) {
        if (params != null && !params.isEmpty()) {
            bodyParams.putAll(params);
        }

    }

    /**
     * Reads as many bytes as available() reports in a single read call and decodes them with the
     * platform charset. It returns null only for a null stream, and an empty string if available()
     * throws.
     */
    protected static String readStream(InputStream inputStream) {
        String result = null;
        if (inputStream != null) {
            byte[] bytes = new byte[0];
            try {
                bytes = new byte[inputStream.available()];
                inputStream.read(bytes);
            } catch (IOException e) {
                e.printStackTrace();
            }
            result = new String(bytes);
        }

        return result;
    }

    public abstract NanoHTTPD.Response buildResponse();
}
