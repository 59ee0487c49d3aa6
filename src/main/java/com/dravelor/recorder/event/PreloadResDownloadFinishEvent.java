/*
 * Pairs a download URL with a file path, both set in the constructor and kept in public fields. It
 * is serializable with a fixed version id.
 */
package com.dravelor.recorder.event;

import java.io.Serializable;

public class PreloadResDownloadFinishEvent implements Serializable {

    private static final long serialVersionUID = 482942289559005457L;
    public String mDownloadUrl;
    public String mDownloadFilePath;

    public PreloadResDownloadFinishEvent(String url, String path) {
        mDownloadUrl = url;
        mDownloadFilePath = path;
    }
}
