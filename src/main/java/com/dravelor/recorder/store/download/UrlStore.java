/*
 * Declares reading and setting a URL, and setting a URL together with a size.
 */
package com.dravelor.recorder.store.download;

public interface UrlStore {
    String getUrl();

    void setUrl(String url);

    void setUrlAndSize(String url, int size);
}
