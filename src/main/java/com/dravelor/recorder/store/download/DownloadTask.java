/*
 * Drives one download through DownloadManager. The execute arguments are the URL, target path and
 * thread count. downloadFile fetches or creates the shared FileDownloader for the URL and prepares
 * blocks unless it is already downloading, and finishDownload then starts it.
 */
package com.dravelor.recorder.store.download;

import com.dravelor.recorder.utils.AsyncTask;

import java.io.Serializable;

/**
 * <p>下载任务</p>                           
 */
public class DownloadTask<T extends Serializable> extends AsyncTask {
    FileDownloader task = null;
    String url = null;

    public DownloadTask(T data, int type) {
        this.data = data;
        this.type = type;
    }

    T data;
    int type;

    @Override
    protected Object doInBackground(Object[] arg0) {
        return downloadFile((String[]) arg0);
    }

    @Override
    protected void onPostExecute(Object arg0) {
        finishDownload((LoadInfo) arg0);
    }

    @Override
    protected void onPreExecute() {

    }

    /**
     * Arguments are read by position; a thread count that is not an integer makes Integer.parseInt
     * throw NumberFormatException.
     */
    protected LoadInfo downloadFile(String... arg0) {
        url = arg0[0]; // 下载路径
        String filePath = arg0[1]; // 文件保存路径
        int threadSize = Integer.parseInt(arg0[2]); // 线程数目

        task = DownloadManager.getInstance().getOrCreateTask(url, filePath, threadSize, data,type);
        // A downloader already running for this URL yields null, so it is not started a second
        // time.
        if (!task.isDownloading()) { // 是否正在下载
            return task.prepareBlocks();

        }

        return null;
    }

    /**
     * start() runs only after prepareBlocks() returned a LoadInfo.
     */
    protected void finishDownload(LoadInfo info) {
        if (info != null) {
            task.start();
        }
    }
}
