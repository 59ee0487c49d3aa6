/*
 * Wraps the FileDownloader library in a lazily created singleton that starts file downloads and
 * routes their progress to interested parties. Every task started through download shares the one
 * listener field, which passes each callback on only to the registered TaskFilterListener objects
 * whose url and save path match that task. Callers must register their listener with addListener
 * before calling download, or the early callbacks for that task reach no one.
 */
package com.dravelor.recorder.download;

import com.ox.component.AppContextHolder;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadManager {
    private static DownloadManager instance;
    private List<TaskFilterListener> listeners;

    private DownloadManager() {
        // FileDownloader.setup must run before any getImpl call; it runs exactly once because the
        // constructor is only reached through the synchronized getInstance.
        FileDownloader.setup(AppContextHolder.getContext());
        // Caps how many network threads the library uses for downloads at the same time at 8.
        FileDownloader.getImpl().setMaxNetworkThreadCount(8);
        // Copy-on-write lets the dispatch loops below iterate a snapshot, so a listener added from
        // another thread while a callback is being dispatched causes no
        // ConcurrentModificationException.
        listeners = new CopyOnWriteArrayList<>();
    }

    /**
     * Synchronized so two threads calling this at once cannot both build an instance and run the
     * library setup twice.
     */
    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * @param url      下载的地址
     * @param savePath 存放路径
     */
    public void download(String url, String savePath) {
        // Each call creates a new task, even for a url already downloading. A failed task is
        // retried automatically up to 3 times before error is dispatched. All tasks report to the
        // shared listener field.
        FileDownloader.getImpl().create(url)
              .setPath(savePath)
              .setAutoRetryTimes(3)
              .setListener(listener)
              .start();
    }

    /**
     * @param listener 下载监听器
     */
    public synchronized void addListener(TaskFilterListener listener) {
        // No duplicate check is made, not even through TaskFilterListener.equals, so a listener
        // added twice receives each callback twice.
        listeners.add(listener);
    }

    /**
     * 将下载回调分发给与该任务匹配的监听器
     */
    private final FileDownloadListener listener = new FileDownloadListener() {
        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // Each callback goes only to listeners whose url and path both match the task. A task
            // that no listener matches has its callbacks dropped.
            for (TaskFilterListener listener : listeners) {
                if (listener.matches(task)) {
                    listener.pending(task, soFarBytes, totalBytes);
                }
            }
        }

        @Override
        protected void started(BaseDownloadTask task) {
            for (TaskFilterListener listener : listeners) {
                if (listener.matches(task)) {
                    listener.started(task);
                }
            }
        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            for (TaskFilterListener listener : listeners) {
                if (listener.matches(task)) {
                    listener.connected(task, etag, isContinue, soFarBytes, totalBytes);
                }
            }

        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            for (TaskFilterListener listener : listeners) {
                if (listener.matches(task)) {
                    listener.progress(task, soFarBytes, totalBytes);
                }
            }
        }

        @Override
        protected void blockComplete(BaseDownloadTask task) {
            for (TaskFilterListener listener : listeners) {
                if (listener.matches(task)) {
                    listener.blockComplete(task);
                }
            }
        }

        @Override
        protected void retry(BaseDownloadTask task, Throwable e, int soFarBytes, int totalBytes) {
            for (TaskFilterListener listener : listeners) {
                if (listener.matches(task)) {
                    listener.retry(task, e, soFarBytes, totalBytes);
                }
            }
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            // A listener registered for the same url but a different save path does not receive
            // this task's completion.
            for (TaskFilterListener listener : listeners) {
                if (listener.matches(task)) {
                    listener.completed(task);
                }
            }

        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            for (TaskFilterListener listener : listeners) {
                if (listener.matches(task)) {
                    listener.paused(task, soFarBytes, totalBytes);
                }
            }
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable ex) {
            for (TaskFilterListener listener : listeners) {
                if (listener.matches(task)) {
                    listener.error(task, ex);
                }
            }
        }

        @Override
        protected void warn(BaseDownloadTask task) {
            for (TaskFilterListener listener : listeners) {
                if (listener.matches(task)) {
                    listener.warn(task);
                }
            }
        }
    };

}
