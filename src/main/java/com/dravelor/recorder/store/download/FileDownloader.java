/*
 * Downloads one remote file over HTTP into a local file by splitting it into byte ranges and
 * fetching each range on its own thread. The caller first runs prepareBlocks, which does blocking
 * network and file I/O to learn the size, preallocate the file and build the block list; then
 * start launches one DownloadThread per block. The threads share the local path, the handler and
 * the blockProgress array, and each one reports the running total through a what-1 handler message
 * after every chunk it writes. Any failure, or an unknown size, is sent as a what-2 message
 * carrying the content object and type.
 */
package com.dravelor.recorder.store.download;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dravelor.recorder.store.module.ServerUrlUpdater;
import com.dravelor.recorder.utils.AppUtils;
import com.dravelor.recorder.utils.StatUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicIntegerArray;

public class FileDownloader<T extends Serializable> {
    private Context context;
    // 1 idle, 2 downloading, 3 paused
    private volatile int state = 1;
    private int fileSize;
    /**
     * Null until prepareBlocks succeeds, and set back to null when the size is unknown, which
     * turns start into a no-op.
     */
    private CopyOnWriteArrayList<DownloadInfo> blocks;
    /**
     * One slot per block holding the bytes that block's thread has written so far; atomic because
     * each thread writes its own slot while any thread may sum all slots for a progress message.
     */
    private AtomicIntegerArray blockProgress;
    private String url;
    private String localPath;
    /**
     * Must be at least 1, because prepareBlocks divides the file size by it.
     */
    private int threadCount;
    private Handler handler;
    private int downloadType;
    private T contentInfo;

    public FileDownloader(String url, String localPath, int threadCount, Context context, Handler handler,T contentInfo, int type) {
        this.url = url;
        this.localPath = localPath;
        this.threadCount = threadCount;
        this.handler = handler;
        this.context = context;
        this.downloadType = type;
        this.contentInfo = contentInfo;
    }

    public boolean isDownloading() {
        return this.state == 2;
    }

    /**
     * Fetches the size through prepareFile; on a size of zero or less it sends the what-2 message
     * and returns a LoadInfo holding that size, which can be -1. Otherwise it builds threadCount
     * inclusive ranges of equal size, with the remainder going to the last range.
     */
    public LoadInfo prepareBlocks() {
        this.prepareFile();
        if (this.fileSize <= 0) {
            this.blocks = null;
            Message message = this.handler.obtainMessage(2);
            Bundle bundle = new Bundle();
            bundle.putSerializable("contentInfoBO", this.contentInfo);
            bundle.putInt("type", this.downloadType);
            message.setData(bundle);
            message.sendToTarget();
            return new LoadInfo(this.fileSize, 0, this.url);
        }
        this.blockProgress = new AtomicIntegerArray(this.threadCount);
        // Integer division: for a file of 10 bytes and 3 threads, blockSize is 3, giving ranges
        // 0-2 and 3-5, and the last block takes 6-9.
        int blockSize = this.fileSize / this.threadCount;
        this.blocks = new CopyOnWriteArrayList<DownloadInfo>();
        int i = 0;
        while (i < this.threadCount - 1) {
            DownloadInfo info = new DownloadInfo(i, (i * blockSize), ((i + 1) * blockSize) - 1, 0, this.url);
            this.blocks.add(info);
            i++;
        }
        // the last block takes the remainder up to the end of the file
        this.blocks.add(new DownloadInfo((this.threadCount - 1), ((this.threadCount - 1) * blockSize), this.fileSize - 1, 0, this.url));
        return new LoadInfo(this.fileSize, 0, this.url);
    }

    /**
     * Reads the size from the Content-Length of a GET request; getContentLength returns -1 when
     * the server sends no length, and in that case no local file is touched.
     */
    private void prepareFile() {
        RandomAccessFile randomAccessFile;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(this.url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setRequestMethod("GET");
            this.fileSize = connection.getContentLength();
            if (this.fileSize <= 0) {
                connection.disconnect();
                return;
            }
            File file;
            file = new File(this.localPath);
            if (!file.exists()) {
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                file.createNewFile();
            }
            // Presizing the file to the full length lets every thread seek to its own offset and
            // write in any order; "rwd" mode writes file content through to storage on each write.
            randomAccessFile = new RandomAccessFile(file, "rwd");
            randomAccessFile.setLength((long) this.fileSize);
            randomAccessFile.close();
            connection.disconnect();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, such as a bad URL, a timeout or a failed file creation, is folded
            // into size -1 so that prepareBlocks takes its failure branch.
            this.fileSize = -1;
            return;
        }
    }

    /**
     * Each slot is read atomically, but the sum is not a snapshot, because other threads may
     * update their slots while it is being added up.
     */
    private int totalDownloaded() {
        int total = 0;
        for (int i = 0; i < this.blockProgress.length(); i++) {
            total += this.blockProgress.get(i);
        }
        return total;
    }

    /**
     * Ignored while already downloading or before a successful prepareBlocks; otherwise it starts
     * one new thread per block, with each thread's starting offset taken from that block's
     * DownloadInfo.
     */
    public void start() {
        if (this.blocks != null && this.state != 2) {
            this.state = 2;
            for (DownloadInfo info : this.blocks) {
                new DownloadThread(info.getThreadId(), info.getStartPos(), info.getEndPos(), info.getCompleteSize(), info.getFilePath()).start();
            }
        }
    }

    /**
     * Fetches one inclusive byte range into the shared local file, keeping its own count of
     * written bytes and mirroring it into its blockProgress slot.
     */
    public class DownloadThread extends Thread {
        private int blockIndex;
        private int downloaded;
        private int endPos;
        private int startPos;
        private String url;

        public DownloadThread(int blockIndex, int startPos, int endPos, int downloaded, String url) {
            this.blockIndex = blockIndex;
            this.startPos = startPos;
            this.endPos = endPos;
            this.downloaded = downloaded;
            this.url = url;
        }

        @Override
        public void run() {
            int readBytes = 0;
            StatUtils.init();
            String deviceInfo = Build.BRAND + ":" + Build.MODEL;
            boolean networkConnected = AppUtils.isNetworkConnected(FileDownloader.this.context);
            InputStream inputStream = null;
            HttpURLConnection connection = null;
            RandomAccessFile file = null;
            try {
                long startTime = System.currentTimeMillis();
                connection = (HttpURLConnection) new URL(this.url).openConnection();
                connection.setConnectTimeout(20000);
                connection.setReadTimeout(20000);
                connection.setRequestMethod("GET");
                // The range starts after the bytes already counted for this block, so with
                // startPos 3, downloaded 1 and endPos 5 the header is "bytes=4-5".
                connection.setRequestProperty("Range", "bytes=" + (this.startPos + this.downloaded) + "-" + this.endPos);
                file = new RandomAccessFile(FileDownloader.this.localPath, "rwd");
                // Must match the Range start so the bytes land at the right offset in the presized
                // file.
                file.seek((long) (this.startPos + this.downloaded));
                inputStream = connection.getInputStream();
                long connectTime = System.currentTimeMillis() - startTime;
                long contentLength = (long) connection.getContentLength();
                byte[] buffer = new byte[4096];
                // Each pass reads up to 4096 bytes; after a chunk is written, continue jumps to
                // the while test, so a pause is seen only between chunks, and end of stream leaves
                // through break.
                do {
                    int read = inputStream.read(buffer);
                    if (read != -1) {
                        file.write(buffer, 0, read);
                        this.downloaded += read;
                        readBytes += read;
                        // Written before the message is built so that totalDownloaded includes
                        // this chunk.
                        FileDownloader.this.blockProgress.set(this.blockIndex, this.downloaded);
                        Message message = FileDownloader.this.handler.obtainMessage(1);
                        Bundle bundle = new Bundle();
                        bundle.putString("downloadUrl", this.url);
                        bundle.putInt("compeleteSize", FileDownloader.this.totalDownloaded());
                        bundle.putInt("fileSize", FileDownloader.this.fileSize);
                        bundle.putString("localFile", FileDownloader.this.localPath);
                        bundle.putInt("type", FileDownloader.this.downloadType);
                        bundle.putSerializable("contentInfoBO", FileDownloader.this.contentInfo);
                        message.setData(bundle);
                        message.sendToTarget();
                        continue;
                    }
                    long endTime = System.currentTimeMillis();
                    // average speed in KB/s
                    float speed = (float) (((1.0d * ((double) readBytes)) / 1024.0d) / ((1.0d * ((double) (endTime - startTime))) / 1000.0d));
                    break;
                } while (FileDownloader.this.state != 3);
            } catch (Exception e) {
                Message message = FileDownloader.this.handler.obtainMessage(2);
                Bundle bundle = new Bundle();
                bundle.putSerializable("contentInfoBO", FileDownloader.this.contentInfo);
                bundle.putInt("type", FileDownloader.this.downloadType);
                message.setData(bundle);
                message.sendToTarget();
                if (AppUtils.isNetworkConnected(FileDownloader.this.context)) {
                    ServerUrlUpdater.getInstance().getServerUrl();
                }
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
                }
                if (file != null) {
                    try {
                        file.close();
                    } catch (IOException e) {
                    }
                }
                if (connection != null) {
                    try {
                        connection.disconnect();
                    } catch (Throwable e) {
                    }
                }
            }
        }
    }

    /**
     * Takes effect only after a thread's current read returns and its chunk is written; the thread
     * then leaves its loop and closes its resources.
     */
    public void pause() {
        this.state = 3;
    }

    public void reset() {
        this.state = 1;
    }
}
