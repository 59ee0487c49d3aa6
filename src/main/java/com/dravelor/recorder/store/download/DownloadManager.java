/*
 * Runs store item downloads through one shared instance. downloadItem checks external storage,
 * then startBeanDownload chooses a key by type and either marks an installed item done at 100, or
 * sets status 2, progress 0 and starts a DownloadTask with URL, target path and thread count "1".
 * FileDownloaders are shared per URL and report through a main-looper Handler: message 1 carries
 * progress or completion, message 2 ends a download without installing. On completion each type is
 * saved or unpacked through ResourceManager, marked, reported at 100 to matching UrlStore
 * listeners and dropped by removeTask.
 */
package com.dravelor.recorder.store.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.ox.component.AppContextHolder;
import com.ox.component.utils.FileUtils;
import com.ox.component.utils.thread.ThreadPool;
import com.dravelor.recorder.db.ResourceManager;
import com.dravelor.recorder.store.util.ZipUtils;
import com.dravelor.recorder.store.util.StoreStatusHelper;
import com.dravelor.recorder.store.module.StoreManager;
import com.dravelor.recorder.store.module.StoreOnlineBean;
import com.dravelor.recorder.utils.NameHashUtils;
import com.dravelor.recorder.utils.prefs.Preferences;
import com.dravelor.recorder.video.container.emoji.StickerZipManager;
import com.dravelor.recorder.video.container.emoji.bean.BackgroundBean;
import com.dravelor.recorder.video.container.emoji.bean.BackgroundCategoryBean;
import com.dravelor.recorder.video.container.emoji.bean.ExtraBean;
import com.dravelor.recorder.video.container.emoji.bean.FilterBean;
import com.dravelor.recorder.video.container.emoji.bean.FilterCategoryBean;
import com.dravelor.recorder.video.container.emoji.bean.MagazineBean;

import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

/**
 * <p>下载处理类</p>
 */
public class DownloadManager {

    /**
     * Created lazily in getInstance under the class lock.
     */
    private static DownloadManager instance;
    /**
     * Plain HashMap keyed by download URL, not by item key; every access shown is inside a method
     * or block synchronized on this instance.
     */
    private Map<String, FileDownloader> downloadTasks = new HashMap<String, FileDownloader>();
    /**
     * Percent per item key. It is a synchronized map because handleFilterZip writes it from a pool
     * thread without holding the manager's lock.
     */
    private Map<String, Integer> progressMap = Collections.synchronizedMap(new HashMap<String, Integer>());
    /**
     * UrlStore listeners match an item when getUrl() equals its key. They are dropped once 100 is
     * reported or the item finishes.
     */
    private HashSet<UrlStore> listeners = new HashSet<UrlStore>();
    /**
     * Item key to status: 2 when a download is started, 3 once progress arrives; a missing key
     * reads as 1 through getStatus.
     */
    private Map<String, Integer> statusMap = new HashMap<String, Integer>();

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    private DownloadManager() {

    }

    /**
     * Only StoreOnlineBean items are started; any other Serializable is ignored with no message.
     */
    public synchronized void downloadItem(Serializable item, int type) {

        if (com.dravelor.recorder.utils.FileUtils.isExternalStorageMounted()) {


            if (item instanceof StoreOnlineBean) {
                StoreOnlineBean storeOnlineBeanBO = (StoreOnlineBean) item;
                startBeanDownload(storeOnlineBeanBO, type);
            }
        } else {
            Toast.makeText(AppContextHolder.getContext(), "sdcard error ", Toast.LENGTH_LONG).show();
        }


    }

    /**
     * The key depends on type. For type 1 it is the bean id when the bean type is 2, else the
     * package name. For type 4 it is the bean name, and for types 3, 5 and 4008 it is the package
     * name. The last download time is stored before any branch, so it is updated even for items
     * already installed.
     */
    private void startBeanDownload(StoreOnlineBean storeOnlineBeanBO, int type) {
        //记录下载时间。
        Preferences.getGlobal().setLong("last_download_time", System.currentTimeMillis());
        String uuid = storeOnlineBeanBO.getPkgName();
        if (type == 1) {
            //表情
            if (storeOnlineBeanBO.getType() == 2) {
                String categoryId = storeOnlineBeanBO.getCategoryId();
                // The download starts only when writeCache returns false; otherwise nothing is
                // tracked and no listener is notified.
                if (!StoreManager.readCache().writeCache(categoryId)) {
                    String downloadUrl = storeOnlineBeanBO.getDownUrl();
                    String id = storeOnlineBeanBO.getId();

                    setStatus(id, 2);
                    progressMap.put(id, 0);
                    notifyProgress(id, 0);

                    DownloadTask<StoreOnlineBean> task = new DownloadTask<StoreOnlineBean>(storeOnlineBeanBO, type);
                    Context context = AppContextHolder.getContext();
                    // Temporary zips go to "downloadtmp", named by a hash of the bean name plus
                    // the current millis, so the name varies between attempts for the same item.
                    String parent = FileUtils.getSubDirCreated(context, "downloadtmp", true);
                    String filename = NameHashUtils.hash(storeOnlineBeanBO.getName() + String.valueOf(System.currentTimeMillis())) + ".zip";

                    String file = parent + "/" + filename;
                    task.execute(new String[]{downloadUrl, file, 1 + ""});
                }

            } else if (storeOnlineBeanBO.getType() == 3) {
                //滤镜
                uuid = storeOnlineBeanBO.getPkgName();
                int status = getStatus(uuid);
                // An already installed filter is reported at 100 and marked without any network
                // work.
                boolean downloaded = StoreManager.readCache().checkInstallState(storeOnlineBeanBO, type);
                if (downloaded) {
                    notifyProgress(uuid, 100);
                    markDownloaded(AppContextHolder.getContext(), uuid, type);
                    progressMap.put(uuid, 100);
                } else {
                    String downloadUrl = storeOnlineBeanBO.getDownUrl();
                    setStatus(uuid, 2);

                    progressMap.put(uuid, 0);
                    notifyProgress(uuid, 0);

                    DownloadTask<StoreOnlineBean> task = new DownloadTask<StoreOnlineBean>(storeOnlineBeanBO, type);

                    // Filter zips are written straight into "filterzip" under a hash of the name
                    // alone, so a repeated download of the same item targets the same path.
                    String file = FileUtils.getSubDir(AppContextHolder.getContext(), "filterzip") + "/" + NameHashUtils.hash(storeOnlineBeanBO.getName()) + ".zip";

                    task.execute(new String[]{downloadUrl, file, 1 + ""});
                }
            }
        } else if (type == 3) {
            //动态贴纸
            if (StickerZipManager.isBundledPackage(uuid) && StickerZipManager.extractBundledZip(uuid)) {
                String localPath = StickerZipManager.buildZipPath(StickerZipManager.cacheDir, uuid);
                ExtraBean extraBean = StoreManager.toExtraBean(storeOnlineBeanBO, localPath);
                ResourceManager.getInstance().saveExtra(extraBean);
                notifyProgress(uuid, 100);
                markDownloaded(AppContextHolder.getContext(), uuid, type);
                progressMap.put(uuid, 100);
            } else {
                boolean downloaded = StoreManager.readCache().checkInstallState(storeOnlineBeanBO, type);
                if (downloaded) {
                    notifyProgress(uuid, 100);
                    progressMap.put(uuid, 100);
                    markDownloaded(AppContextHolder.getContext(), uuid, type);
                } else {
                    String downloadUrl = storeOnlineBeanBO.getDownUrl();
                    setStatus(uuid, 2);

                    progressMap.put(uuid, 0);
                    notifyProgress(uuid, 0);

                    DownloadTask<StoreOnlineBean> task = new DownloadTask<StoreOnlineBean>(storeOnlineBeanBO, type);
                    String localPath = StickerZipManager.buildZipPath(StickerZipManager.cacheDir, uuid);
                    task.execute(new String[]{downloadUrl, localPath, 1 + ""});
                }
            }
        } else if (type == 4) {
            //背景图
            String id = storeOnlineBeanBO.getName();
            boolean hasBackground = ResourceManager.getInstance().hasBackground(id);
            if (hasBackground) {
                markDownloaded(AppContextHolder.getContext(), id, type);
            } else {
                // Only beans of type 2 are downloaded here; other backgrounds that are not yet
                // present are left untouched.
                if (storeOnlineBeanBO.getType() == 2) {
                    String downloadUrl = storeOnlineBeanBO.getDownUrl();
                    setStatus(id, 2);

                    progressMap.put(id, 0);
                    notifyProgress(id, 0);

                    DownloadTask<StoreOnlineBean> task = new DownloadTask<StoreOnlineBean>(storeOnlineBeanBO, type);
                    Context context = AppContextHolder.getContext();
                    String parent = FileUtils.getSubDirCreated(context, "downloadtmp", true);
                    String filename = NameHashUtils.hash(storeOnlineBeanBO.getName() + String.valueOf(System.currentTimeMillis())) + ".zip";
                    String file = parent + "/" + filename;
                    task.execute(new String[]{downloadUrl, file, 1 + ""});
                }
            }
        } else if (type == 5) {
            //杂志
            String id = storeOnlineBeanBO.getPkgName();
            boolean hasBackground = ResourceManager.getInstance().hasMagazine(id);
            if (hasBackground) {
                markDownloaded(AppContextHolder.getContext(), id, type);
            } else {
                String downloadUrl = storeOnlineBeanBO.getDownUrl();
                setStatus(id, 2);

                progressMap.put(id, 0);
                notifyProgress(id, 0);

                DownloadTask<StoreOnlineBean> task = new DownloadTask<StoreOnlineBean>(storeOnlineBeanBO, type);
                Context context = AppContextHolder.getContext();
                String parent = FileUtils.getSubDirCreated(context, "downloadtmp", true);
                String filename = NameHashUtils.hash(storeOnlineBeanBO.getName() + String.valueOf(System.currentTimeMillis())) + ".zip";
                String file = parent + "/" + filename;
                task.execute(new String[]{downloadUrl, file, 1 + ""});
            }
        } else if (type == 4008) {
            String id = storeOnlineBeanBO.getPkgName();
            boolean has = ResourceManager.getInstance().hasNormalRes(id);
            if (has) {
                markDownloaded(AppContextHolder.getContext(), id, type);
            } else {
                String downUrl = storeOnlineBeanBO.getDownUrl();
                setStatus(id, 2);

                progressMap.put(id, 0);
                notifyProgress(id, 0);

                DownloadTask<StoreOnlineBean> task = new DownloadTask<StoreOnlineBean>(storeOnlineBeanBO, type);

                // The target is the resource dir plus package name plus "tmp". On completion the
                // handler drops the last three characters to get the unzip directory. For example,
                // package "abc" downloads to "<dir>abctmp" and unpacks into "<dir>abc".
                String localFile = ResourceManager.NORMAL_RES_DIR + storeOnlineBeanBO.getPkgName() + "tmp";
                task.execute(new String[]{downUrl, localFile, 1 + ""});
            }
        }
    }

    /**
     * Only keys already present are changed, so a progress message arriving after removeTask does
     * not bring a status back.
     */
    public synchronized void updateStatus(String uuid, int status) {


        if (statusMap.get(uuid) == null) {

            return;
        }

        statusMap.put(uuid, status);
    }

    public synchronized void setStatus(String uuid, int status) {


        statusMap.put(uuid, status);
    }

    /**
     * Clears the item's status and progress, then takes the downloader by URL and pauses it. After
     * a normal completion the handler has already removed the downloader, so nothing is paused
     * then.
     */
    public synchronized void removeTask(String uuid, String downUrl) {


        statusMap.remove(uuid);

        progressMap.remove(uuid);
        FileDownloader downloader = downloadTasks.remove(downUrl);
        if(downloader != null){
            downloader.pause();
        }
    }

    /**
     * Returns 1 for a null key or an item with no recorded status.
     */
    public synchronized int getStatus(String uuid) {
        if (uuid != null) {
            Integer integer = statusMap.get(uuid);
            return integer == null ? 1 : integer;

        }

        return 1;
    }

    /**
     * An existing downloader for the URL is returned as is, and this call's targetFile,
     * threadCount, data and type are ignored. A new one gets the main-looper handler, which
     * receives its progress and end messages.
     */
    public synchronized FileDownloader getOrCreateTask(String fileUrl, String targetFile, int threadCount, Serializable data, int type) {
        FileDownloader fileDownloader = null;
        if (downloadTasks.containsKey(fileUrl)) {
            fileDownloader = downloadTasks.get(fileUrl);
        } else {
            fileDownloader = new FileDownloader(fileUrl, targetFile, threadCount, AppContextHolder.getContext(), handler, data, type);
            downloadTasks.put(fileUrl, fileDownloader);
        }
        return fileDownloader;
    }

    /**
     * Runs on the main looper, so every message branch runs on the main thread. That includes the
     * saves for filters, stickers and magazines and the 4008 unzip; only type 1 beans of type 2
     * and type 4 backgrounds are moved to ThreadPool.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Bundle data = msg.getData();
                int type = data.getInt("type");
                String downloadUrl = data.getString("downloadUrl");
                String localFile = data.getString("localFile");
                int compeleteSize = data.getInt("compeleteSize");
                int fileSize = data.getInt("fileSize");

                Serializable contentInfoBO = data.getSerializable("contentInfoBO");
                if (contentInfoBO instanceof StoreOnlineBean) {

                    StoreOnlineBean storeOnlineBeanBO = (StoreOnlineBean) contentInfoBO;
                    // The key follows startBeanDownload: the package name for bean type 3, the id
                    // for bean type 2, the name for call type 4, and otherwise the package name.
                    // Example: bean type 3 with package "p" in a type 4 call yields the name, not
                    // "p".
                    String uuid = "";
                    if (storeOnlineBeanBO.getType() == 3) {
                        uuid = storeOnlineBeanBO.getPkgName();
                    } else if (storeOnlineBeanBO.getType() == 2) {
                        uuid = storeOnlineBeanBO.getId();
                    }

                    if (type == 4) {
                        uuid = storeOnlineBeanBO.getName();
                    }

                    if (TextUtils.isEmpty(uuid)) {
                        uuid = storeOnlineBeanBO.getPkgName();
                    }

                    // A positive fileSize is required, which keeps updateProgress from dividing by
                    // zero; messages without a size are ignored.
                    if (fileSize > 0 && !TextUtils.isEmpty(uuid)) {
                        if (compeleteSize >= fileSize) {
                            //finished a task
                            synchronized (DownloadManager.this) {
                                FileDownloader fileDownloader = downloadTasks.get(downloadUrl);
                                if (fileDownloader != null) {
                                    fileDownloader.reset();
                                }
                                downloadTasks.remove(downloadUrl);
                            }
                            if (type == 1) {
                                if (storeOnlineBeanBO.getType() == 3) {
                                    FilterBean filterBean = StoreManager.toFilterBean(storeOnlineBeanBO, localFile);
                                    ResourceManager.getInstance().saveFilter(filterBean);
                                    markDownloaded(AppContextHolder.getContext(), uuid, type);
                                    progressMap.put(uuid, 100);

                                    notifyProgress(uuid, 100);
                                    // After removeTask, getProgress reports 0 and getStatus 1 for
                                    // this key; the installed state is kept through
                                    // markDownloaded.
                                    removeTask(uuid, storeOnlineBeanBO.getDownUrl());
                                } else if (storeOnlineBeanBO.getType() == 2) {
                                    //表情下载完成，操作数据库的事件不放在主线程操作。
                                    final StoreOnlineBean finalStoreOnlineBeanBO = storeOnlineBeanBO;
                                    // handleFilterZip posts its own 100 notification back through
                                    // this handler once unpacking and saving are done.
                                    ThreadPool.execute(new Runnable() {
                                        @Override
                                        public void run() {


                                            handleFilterZip(localFile, finalStoreOnlineBeanBO);
                                        }
                                    });
                                }
                            } else if (type == 3) {
                                ExtraBean extraBean = StoreManager.toExtraBean(storeOnlineBeanBO, localFile);
                                ResourceManager.getInstance().saveExtra(extraBean);

                                markDownloaded(AppContextHolder.getContext(), uuid, type);
                                progressMap.put(uuid, 100);

                                notifyProgress(uuid, 100);
                                removeTask(uuid, storeOnlineBeanBO.getDownUrl());


                            } else if (type == 4) {
                                final StoreOnlineBean finalStoreOnlineBeanBO = storeOnlineBeanBO;
                                ThreadPool.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        handleBackgroundZip(localFile, finalStoreOnlineBeanBO);
                                    }
                                });

                            } else if (type == 5) {
                                MagazineBean magazineBean = StoreManager.toMagazineBean(storeOnlineBeanBO, localFile);
                                // A new magazine is stored at local index 0.
                                magazineBean.setLocalIndex(0);
                                ResourceManager.getInstance().saveMagazine(magazineBean);
                                markDownloaded(AppContextHolder.getContext(), uuid, type);

                                progressMap.put(uuid, 100);

                                notifyProgress(uuid, 100);
                                removeTask(uuid, storeOnlineBeanBO.getDownUrl());
                            } else if (type == 4008) {
                                try {
                                    // Unpacks into the path without the trailing "tmp", then
                                    // deletes the zip before reporting 100.
                                    FileUtils.unzipFile(localFile, localFile.substring(0, localFile.length() - 3), true);
                                    FileUtils.deleteFile(new File(localFile));
                                    markDownloaded(AppContextHolder.getContext(), uuid, type);

                                    progressMap.put(uuid, 100);

                                    notifyProgress(uuid, 100);
                                    removeTask(uuid, storeOnlineBeanBO.getDownUrl());
                                } catch (Exception e) {
                                    removeTask(uuid, storeOnlineBeanBO.getDownUrl());
                                    notifyFinished(uuid);
                                }
                            }
                        } else {
                            //downloading now, change progress
                            updateProgress(fileSize, compeleteSize, uuid, type);
                        }
                    }
                }
            } else if (msg.what == 2) {
                // Ends a download without installing. The key is derived as in message 1, except
                // that type 4 uses the name with no package-name fallback. An empty key leaves the
                // task and listeners untouched.
                Bundle data = msg.getData();
                if (data != null) {
                    Serializable contentInfoBO = data.getSerializable("contentInfoBO");
                    if (contentInfoBO != null) {
                        String uuid = "";
                        String downUrl = "";
                        if (contentInfoBO instanceof StoreOnlineBean) {
                            StoreOnlineBean storeOnlineBeanBO = (StoreOnlineBean) contentInfoBO;
                            int type = data.getInt("type");
                            if (type == 4) {
                                uuid = storeOnlineBeanBO.getName();
                            } else {
                                if (storeOnlineBeanBO.getType() == 3) {
                                    uuid = storeOnlineBeanBO.getPkgName();
                                } else if (storeOnlineBeanBO.getType() == 2) {
                                    uuid = storeOnlineBeanBO.getId();
                                }

                                if (TextUtils.isEmpty(uuid)) {
                                    uuid = storeOnlineBeanBO.getPkgName();
                                }
                            }
                            downUrl = storeOnlineBeanBO.getDownUrl();
                        }
                        if (!TextUtils.isEmpty(uuid)) {

                            removeTask(uuid, downUrl);
                            notifyFinished(uuid);
                        }

                    }
                }
            }
        }
    };


    /**
     * Runs on a ThreadPool thread with the bean id as key. An unzip failure removes the task,
     * posts finished and keeps the zip. A missing zip leaves names null, so nothing is saved, yet
     * the item is still marked downloaded and reported at 100.
     */
    private void handleFilterZip(String localFile, StoreOnlineBean storeOnlineBeanBO) {
        Context context = AppContextHolder.getContext();
        String filterZipPath = FileUtils.getSubDirCreated(context, "filterzip", true);
        File zipFile = new File(localFile);
        ArrayList<String> names = null;
        String uuid = storeOnlineBeanBO.getId();
        String downUrl = storeOnlineBeanBO.getDownUrl();
        if (zipFile.exists()) {
            try {
                names = ZipUtils.listEntries(zipFile);
                ZipUtils.unzip(zipFile, filterZipPath);
                zipFile.delete();
            } catch (Exception e) {
                if (!TextUtils.isEmpty(uuid)) {

                    removeTask(uuid, downUrl);
                    postFinished(uuid);
                }
                e.printStackTrace();
                return;
            }
        }

        //模仿滤镜一样加载表情
        FilterCategoryBean filterCategoryBO = StoreManager.toFilterCategoryBean(storeOnlineBeanBO);
        ArrayList<StoreOnlineBean> storeOnlineBeanBOs = storeOnlineBeanBO.getChildModules();
        if (storeOnlineBeanBOs != null && storeOnlineBeanBOs.size() > 0) {
            if (names != null && names.size() > 0) {
                ArrayList<FilterBean> filterBeans = new ArrayList<FilterBean>(storeOnlineBeanBOs.size());
                for (StoreOnlineBean sob : storeOnlineBeanBOs) {
                    String sobpkgName = null;
                    // Each child takes the first entry that starts with its package name; for
                    // example, child "smile" matches "smile/" or "smile_2". Children without a
                    // match are skipped.
                    for (String sobOri : names) {
                        if (sobOri.startsWith(sob.getPkgName())) {
                            sobpkgName = sobOri;
                            break;
                        }
                    }
                    //将表情文件夹名称与数据库中的表情项关联，
                    if (!TextUtils.isEmpty(sobpkgName)) {
                        FilterBean filter = StoreManager.toFilterBean(sob, filterZipPath + File.separator + sobpkgName);
                        filterBeans.add(filter);
                    }
                }
                if (filterBeans.size() > 0) {
                    // The category's icon and first filter id both come from the first matched
                    // filter.
                    filterCategoryBO.setIconUrl(filterBeans.get(0).getIcon());
                    //添加表情分组的第一个表情ID
                    filterCategoryBO.setFirstFilterId(filterBeans.get(0).getPackageName() + "");
                    //付费项
                    if (storeOnlineBeanBO.isBuy() && storeOnlineBeanBO.isLockMain()) {
                        ResourceManager.getInstance().insertFilterCategory(filterCategoryBO, storeOnlineBeanBO.getLockPosition());
                    } else {
                        ResourceManager.getInstance().addFilterCategory(filterCategoryBO);
                    }
                    ResourceManager.getInstance().saveFilters(filterBeans);
                }
            }
        }
        markDownloaded(AppContextHolder.getContext(), uuid, 1);

        progressMap.put(uuid, 100);
        final String finalUuid = uuid;
        // The listener notification is posted to the main thread, while progressMap, being a
        // synchronized map, is written directly here.
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyProgress(finalUuid, 100);
            }
        });
        removeTask(uuid, storeOnlineBeanBO.getDownUrl());

    }

    /**
     * Synchronized, so unzip and database work hold the manager's lock on the pool thread; the key
     * is the bean name. The zip is not deleted and is stored as the category's local path.
     */
    private synchronized void handleBackgroundZip(String localFile, StoreOnlineBean storeOnlineBeanBO) {
        Context context = AppContextHolder.getContext();
        String backgroundZipPath = FileUtils.getSubDirCreated(context, "backgroundzip", true);
        File zipFile = new File(localFile);
        ArrayList<String> entries = null;
        String id = storeOnlineBeanBO.getName();
        String downUrl = storeOnlineBeanBO.getDownUrl();
        if (zipFile.exists()) {
            try {
                entries = ZipUtils.listEntries(zipFile);
                ZipUtils.unzip(zipFile, backgroundZipPath);
            } catch (Exception e) {
                if (!TextUtils.isEmpty(id)) {

                    removeTask(id, downUrl);
                    postFinished(id);
                }
                e.printStackTrace();
                return;
            }
        }
        BackgroundCategoryBean backgroundCategoryBean = StoreManager.toBackgroundCategoryBean(storeOnlineBeanBO);
        backgroundCategoryBean.setLocalPath(localFile);
        ArrayList<StoreOnlineBean> childModules = storeOnlineBeanBO.getChildModules();
        if (childModules != null && childModules.size() > 0) {
            if (entries != null && entries.size() > 0) {
                ArrayList<BackgroundBean> backgroundBeas = new ArrayList<BackgroundBean>(childModules.size());
                for (StoreOnlineBean sob : childModules) {
                    String bg = null;
                    String icon = null;

                    // 查找该子项的背景图与图标条目
                    for (String sobOri : entries) {
                        // For child "sea", entries "sea_bg" and "sea_icon" give the background and
                        // icon. The scan stops as soon as both are found.
                        if (sobOri.startsWith(sob.getName()) && sobOri.endsWith("_bg")) {
                            bg = sobOri;
                        } else if (sobOri.startsWith(sob.getName()) && sobOri.endsWith("_icon")) {
                            icon = sobOri;
                        }
                        if (bg != null && icon != null) {
                            break;
                        }
                    }
                    // A child is kept only when a background entry was found.
                    if (!TextUtils.isEmpty(bg)) {
                        BackgroundBean backgroundBean = StoreManager.toBackgroundBean(sob);
                        String bgpath = backgroundZipPath + File.separator + bg;
                        String iconpath = backgroundZipPath + File.separator + icon;
                        backgroundBean.setLocalPath(bgpath);
                        backgroundBean.setLocalIconPath(iconpath);
                        backgroundBeas.add(backgroundBean);
                    }
                }
                if (backgroundBeas.size() > 0) {
                    backgroundCategoryBean.setLocalIconPath(backgroundBeas.get(0).getLocalIconPath());
                    backgroundCategoryBean.setLocalIndex(0);
                    // The category is saved before the backgrounds; its getId() is then copied
                    // into each background, and the first background becomes the selected one
                    // before update().
                    ResourceManager.getInstance().saveBackgroundCategory(backgroundCategoryBean);

                    for (BackgroundBean backgroundBean : backgroundBeas) {
                        backgroundBean.setCategoryId(backgroundCategoryBean.getId());
                        ResourceManager.getInstance().saveBackground(backgroundBean);
                    }
                    backgroundCategoryBean.setSelectedId(backgroundBeas.get(0).getId());
                    backgroundCategoryBean.update();
                }
            }
        }
        // Completion then follows the filter path: mark, set 100, post the notification to the
        // main thread, and remove the task.
        markDownloaded(AppContextHolder.getContext(), id, 4);

        progressMap.put(id, 100);
        final String finalUuid = id;
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyProgress(finalUuid, 100);
            }
        });
        removeTask(id, storeOnlineBeanBO.getDownUrl());
    }

    public synchronized void markDownloaded(Context context, String uuid, int type) {
        StoreStatusHelper.markStatus(context, uuid, type);
    }


    /**
     * The ratio is rounded to two decimals with US symbols, so the '.' separator parses in any
     * locale. Example: 1234 of 5000 gives "0.25", which is 25. A ratio that rounds to 1.00, such
     * as 4990 of 5000, is held at 99, so only the completion path reports 100.
     */
    public synchronized void updateProgress(int fileSize, int compeleteSize, String id, int type) {
        DecimalFormat formater = new DecimalFormat("0.00", new DecimalFormatSymbols(new Locale("en", "US")));
        String format = formater.format((double) compeleteSize / fileSize);

        double pro = Double.parseDouble(format);
        int progress = (int) (pro * 100);

        if (progress == 100) {
            progress = 99;
        }
        notifyProgress(id, progress);

        // Progress is stored only for keys started by startBeanDownload and not yet removed.
        if (progressMap.get(id) != null) {
            progressMap.put(id, progress);
        }

        updateStatus(id, 3);
    }


    public synchronized void notifyProgress(String id, int progress) {

        // Matches are collected and removed after the loop, because removing from the HashSet
        // while iterating it would throw ConcurrentModificationException.
        ArrayList<UrlStore> removeLis = new ArrayList<UrlStore>();
        for (UrlStore t : listeners) {

            String url = t.getUrl();
            if (url != null && url.equals(id)) {
                t.setUrlAndSize(id, progress);

                if (progress == 100) {
                    removeLis.add(t);
                }
            }
        }
        listeners.removeAll(removeLis);
    }


    /** notifyFinished on the main thread, where listeners expect it, from a pool thread. */
    private void postFinished(final String id) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyFinished(id);
            }
        });
    }

    /**
     * Each matching listener gets setUrl(id) and is dropped whatever its progress.
     */
    public synchronized void notifyFinished(String id) {
        ArrayList<UrlStore> removeLis = new ArrayList<UrlStore>();
        for (UrlStore t : listeners) {
            String url = t.getUrl();
            if (url != null && url.equals(id)) {
                t.setUrl(id);
                removeLis.add(t);
            }
        }
        listeners.removeAll(removeLis);
    }

    /**
     * Returns 0 for a null key or an item not being tracked.
     */
    public synchronized Integer getProgress(String id) {
        if (id != null) {
            return progressMap.get(id) == null ? 0 : progressMap.get(id);
        } else {
            return 0;

        }

    }


    /**
     * Listeners are kept in a HashSet, so adding one that is already present by equals keeps a
     * single entry.
     */
    public synchronized void addListener(UrlStore urlStore) {
        listeners.add(urlStore);
    }

    public synchronized void removeListener(UrlStore urlStore) {
        if (urlStore != null) {
            listeners.remove(urlStore);
        }
    }


}
