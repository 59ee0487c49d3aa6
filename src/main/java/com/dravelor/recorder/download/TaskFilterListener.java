/*
 * Abstract base for download listeners that are tied to one url and one save path. DownloadManager
 * calls matches before forwarding each callback, so a subclass only hears about its own download.
 * Subclasses must implement completed and progress. Every other callback is an empty no-op that
 * they may override.
 */
package com.dravelor.recorder.download;

import android.text.TextUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;

public abstract class TaskFilterListener extends FileDownloadListener {
    private String url;
    private String path;

    public TaskFilterListener(String url, String path) {
        this.url = url;
        this.path = path;
    }

    /**
     * 任务的url和存放路径都一致时才算匹配
     */
    public boolean matches(BaseDownloadTask task) {
        // TextUtils.equals counts two nulls as equal and one null as unequal. The same url saved
        // to two different paths is treated as two separate downloads: only the listener with the
        // matching path gets the callbacks.
        return TextUtils.equals(task.getUrl(), url) &&
                TextUtils.equals(task.getPath(), path);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof TaskFilterListener)) {
            return false;
        }

        TaskFilterListener obj = (TaskFilterListener) o;
        if (obj == this) {
            return true;
        }
        // Equality uses the same url and path rule as matches, so two separate listener objects
        // for one download compare equal.
        return TextUtils.equals(obj.getUrl(), url) &&
                TextUtils.equals(obj.getPath(), path);
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public abstract void completed(BaseDownloadTask task);

    @Override
    public abstract void progress(BaseDownloadTask task, int soFarBytes, int totalBytes);

    @Override
    public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
    }

    @Override
    public void started(BaseDownloadTask task) {
    }

    @Override
    public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
    }


    @Override
    public void blockComplete(BaseDownloadTask task) {

    }

    @Override
    public void retry(BaseDownloadTask task, Throwable e, int soFarBytes, int totalBytes) {

    }

    @Override
    public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

    }

    @Override
    public void error(BaseDownloadTask task, Throwable ex) {
    }

    @Override
    public void warn(BaseDownloadTask task) {
    }
}
