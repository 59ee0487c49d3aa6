/*
 * Holds a download's total size, completed byte count and URL as returned by prepareBlocks;
 * fileSize is public and the other two show up only in toString.
 */
package com.dravelor.recorder.store.download;

public class LoadInfo {
    public int fileSize;
    private int complete;
    private String urlString;

    public LoadInfo(int fileSize, int complete, String urlstring) {
        this.fileSize = fileSize;
        this.complete = complete;
        this.urlString = urlstring;
    }

    public LoadInfo() {
    }

    @Override
    public String toString() {
        return "LoadInfo [fileSize=" + this.fileSize + ", complete=" + this.complete + ", urlstring=" + this.urlString + "]";
    }
}
