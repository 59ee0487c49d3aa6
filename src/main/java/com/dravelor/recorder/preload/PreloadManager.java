/*
 * Drives the preload configuration held by PreloadModule and turns its current data into lookup
 * tables for the rest of the app. Each result is sorted by the children of the current bean. Leaf
 * entries become id-to-name config values and other entries become beans looked up by id. Entries
 * named "preload-file" are downloaded into preloadDir under a hashed file name. After each pass
 * the result is passed on to this class's own listeners through ThreadPool.post. getLocalPath
 * later maps a url to its downloaded file, and it finds the file in different ways depending on
 * whether the device is online.
 */
package com.dravelor.recorder.preload;

import android.text.TextUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.ox.component.AppContextHolder;
import com.ox.component.log.LogSink;
import com.ox.component.utils.DebugMode;
import com.ox.component.utils.FileUtils;
import com.ox.component.utils.NetworkUtils;
import com.ox.component.utils.thread.ThreadPool;
import com.dravelor.recorder.download.DownloadManager;
import com.dravelor.recorder.download.TaskFilterListener;
import com.dravelor.recorder.event.PreloadResDownloadFinishEvent;
import com.dravelor.recorder.preference.ChildProcessBroadcastReceiver;
import com.dravelor.recorder.store.module.StoreCache.UpdateCallback;
import com.dravelor.recorder.store.module.StoreOnlineBean;
import com.dravelor.recorder.utils.NameHashUtils;
import com.dravelor.recorder.utils.UrlSigner;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PreloadManager implements UpdateCallback {
    /**
     * Read once when the class loads; it only decides whether the debug log lines are written.
     */
    private static final boolean debugEnabled = DebugMode.isDebug();
    /**
     * 预加载文件存放路径
     */
    public static final String preloadDir = FileUtils.getDir(AppContextHolder.getContext(), "preload-file", false);
    private static PreloadManager instance;
    /**
     * 是否首次加载
     */
    private boolean firstLoad = true;
    /**
     * Stays null until the first addListener call, which is why notifyListeners checks for null.
     */
    private List<UpdateCallback> listeners;
    /**
     * 下载任务集合
     */
    private Map<String, TaskFilterListener> downloadTasks = new HashMap<>();
    /**
     * id->name的映射关系
     * id: 某个配置项的id
     * name: 配置项的名称
     */
    private Map<String, String> configNames = new HashMap<>();
    /**
     * 下载文件集合
     * url: 下载的文件地址
     * value: 本地保存路径
     */
    private Map<String, String> downloadedPaths = new HashMap<>();
    /**
     * 预加载模块数据
     * key: id
     */
    private Map<String, StoreOnlineBean> preloadBeans = new HashMap<>();
    private PreloadModule preloadModule;

    /**
     * 构造方法
     */
    private PreloadManager() {
        // The module is created and this manager is registered with it here, so that every update
        // result from the module arrives in onResult.
        preloadModule = new PreloadModule();
        preloadModule.addListener(this);
    }

    /**
     * @return 单例对象
     */
    public static synchronized PreloadManager getInstance() {
        if (instance == null) {
            instance = new PreloadManager();
        }
        return instance;
    }

    /**
     * 开始预加载
     */
    public void start() {
        // The update runs on a pool thread instead of the thread that called start.
        ThreadPool.execute(new Runnable() {
            @Override
            public synchronized void run() {
                preloadModule.update();
                // The first run forces a full apply pass (onResult(true)) after update, whatever
                // the module itself reported. Later runs rely only on the module's own callbacks.
                if (firstLoad) {
                    firstLoad = false;
                    onResult(true);
                }
            }
        });
    }

    /**
     * 预加载结果回调
     */
    @Override
    public synchronized void onResult(boolean apply) {
        // Only a false result while online takes the download-only path, which leaves configNames
        // and preloadBeans untouched. For example, apply=false while offline falls into the else
        // branch and rebuilds both maps.
        if(!apply && NetworkUtils.isNetworkConnected(AppContextHolder.getContext())) {
            LogSink.log("PreloadManager", "check preload-files...");
            StoreOnlineBean bean = preloadModule.getCurrentBean();
            // A missing bean, or one with no children, leads to no downloads and no notification.
            if (bean != null && bean.getChildModules() != null && bean.getChildModules().size() != 0) {
                for (StoreOnlineBean child : bean.getChildModules()) {
                    // The network is checked again for each child, so downloads stop being started
                    // if the connection drops partway through the loop.
                    if (TextUtils.equals(child.getName(), "preload-file")
                            && !TextUtils.isEmpty(child.getRootUrl())
                            && !TextUtils.isEmpty(child.getDownUrl())
                            && NetworkUtils.isNetworkConnected(AppContextHolder.getContext())) {
                        downloadFile(child);
                    }
                }
                notifyListeners(apply);
            }
        } else {
            if(debugEnabled) {
                LogSink.log("PreloadManager", "start preload...");
            }
            StoreOnlineBean bean = preloadModule.getCurrentBean();
            // Both maps are cleared before the null check. If there is no current bean, they are
            // left empty and listeners are not notified.
            configNames.clear();
            preloadBeans.clear();
            if (bean != null && bean.getChildModules() != null && bean.getChildModules().size() != 0) {
                for (StoreOnlineBean child : bean.getChildModules()) {
                    // Sorting of children: a leaf not named "preload-file" becomes a config name.
                    // A "preload-file" entry with both urls set, while online, is downloaded.
                    // Everything else goes to preloadBeans, which includes a "preload-file" entry
                    // with no rootUrl, or one seen while offline.
                    if (!TextUtils.equals(child.getName(), "preload-file")
                            && (child.getChildModules() == null || child.getChildModules().size() == 0)) {
                        // 取配置项
                        configNames.put(child.getId(), child.getName());
                        if(debugEnabled) {
                            LogSink.log("PreloadManager", "add config: id = " + child.getId() + ", value = " + child.getName());
                        }
                    } else if (TextUtils.equals(child.getName(), "preload-file")
                            && !TextUtils.isEmpty(child.getRootUrl())
                            && !TextUtils.isEmpty(child.getDownUrl())
                            && NetworkUtils.isNetworkConnected(AppContextHolder.getContext())) {
                        // 下载文件
                        downloadFile(child);
                    } else {
                        // 取模型数据
                        if(debugEnabled) {
                            LogSink.log("PreloadManager", "preload-bean: id = " + child.getId());
                        }
                        preloadBeans.put(child.getId(), child);
                    }
                }
                // Listeners receive the apply flag exactly as this method was called with it.
                notifyListeners(apply);
            }
        }
    }

    /**
     * @param bean 预加载文件
     */
    private synchronized void downloadFile(StoreOnlineBean bean) {
        if(debugEnabled) {
            LogSink.log("PreloadManager", "preload-file: id = " + bean.getId() + ", value = " + bean.getDownUrl());
        }
        if (bean != null && !TextUtils.isEmpty(bean.getDownUrl())) {
            // One TaskFilterListener is kept per download url and reused. A repeat call registers
            // no second listener, but the download at the end of this method still starts again
            // each time.
            TaskFilterListener taskListener = downloadTasks.get(bean.getDownUrl());
            if (taskListener == null) {
                // The save path is preloadDir plus the hash of the url. The same expression is
                // used for the download call below and for the offline lookup in getLocalPath, so
                // all three must stay the same.
                taskListener = new TaskFilterListener(bean.getDownUrl(), preloadDir + File.separator + NameHashUtils.hash(bean.getDownUrl())) {
                    @Override
                    public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    public void completed(BaseDownloadTask task) {
                        if(debugEnabled) {
                            LogSink.log("PreloadManager", "preload-file-completed: url = " + task.getUrl());
                        }
                        // Records where the url was saved, which getLocalPath reads while online.
                        // The same url and path are then sent under type 4 through
                        // ChildProcessBroadcastReceiver.
                        downloadedPaths.put(task.getUrl(), task.getPath());
                        PreloadResDownloadFinishEvent event = new PreloadResDownloadFinishEvent(task.getUrl(), task.getPath());
                        ChildProcessBroadcastReceiver.getInstance().sendTypeAndData(4, event);
                    }

                    @Override
                    public void error(BaseDownloadTask task, Throwable e) {
                        super.error(task, e);
                    }
                };
                // The listener is registered with DownloadManager before download is called, so
                // that the task's first callbacks already find a matching listener.
                DownloadManager.getInstance().addListener(taskListener);
                downloadTasks.put(bean.getDownUrl(), taskListener);
            }
            DownloadManager.getInstance().download(bean.getDownUrl(), preloadDir + File.separator + NameHashUtils.hash(bean.getDownUrl()));
        }
    }

    public String getConfigName(String id) {
        return configNames.get(id);
    }

    /**
     * 取下载后的本地path
     *
     * @param url 文件下载地址
     */
    public String getLocalPath(String url) {
        // Lookups use the signed form of the url. A match is found only if that exact string was
        // the downUrl that was downloaded.
        String newUrl = UrlSigner.appendSignature(url);
        String localPath;
        // While online, only files whose download completed in this process are found, even if the
        // file already exists on disk. While offline, the hashed file on disk is used if it exists
        // and is a regular file.
        if (NetworkUtils.isNetworkConnected(AppContextHolder.getContext())) {
            localPath = downloadedPaths.get(newUrl);
        } else {
            File file = new File(preloadDir + File.separator + NameHashUtils.hash(newUrl));
            if (file.exists() && file.isFile()) {
                localPath = file.getAbsolutePath();
            } else {
                localPath = null;
            }
        }
        return localPath;
    }

    public StoreOnlineBean getPreloadBean(String id) {
        return preloadBeans.get(id);
    }

    /**
     * 添加监听器
     */
    public synchronized void addListener(UpdateCallback listener) {
        // A null listener is ignored.
        if (listener != null) {
            if (listeners == null) {
                listeners = new CopyOnWriteArrayList<>();
            }
            listeners.add(listener);
        }
    }

    /**
     * 通知监听器
     */
    protected synchronized void notifyListeners(final boolean success) {
        // The callbacks run later through ThreadPool.post rather than inside this synchronized
        // method. The flag is captured as a final value for that later run.
        ThreadPool.post(new Runnable() {
            @Override
            public void run() {
                if (listeners != null) {
                    for (UpdateCallback callback : listeners) {
                        callback.onResult(success);
                    }
                }
            }
        });
    }
}
