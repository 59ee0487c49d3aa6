package com.dravelor.recorder.store.net;

/**
 * The store's HTTP client under the name the caches import; the client itself is
 * store.request.StoreRequest.
 */
public class StoreRequest extends com.dravelor.recorder.store.request.StoreRequest {

    private StoreRequest() {
    }
}
