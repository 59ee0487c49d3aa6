/*
 * Keeps one parsed store tree in memory, filled from an encrypted file under the app's files dir
 * and refreshed from the server. update() first asks needsUpdate() whether a refresh is due
 * (forced, app upgraded, or expiry elapsed). It then fetches a lastupdate version marker and, only
 * if the marker is not lower than the stored one, fetches the content. The content is decrypted,
 * parsed, filtered, written back to disk, and its version and time are saved in Preferences.
 * Listeners get a boolean result on the thread pool, and subclasses supply the CacheConfig that
 * names the store id, file prefix, preference keys and expiry.
 */
package com.dravelor.recorder.store.module;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ox.component.AppContextHolder;
import com.ox.component.utils.NetworkUtil;
import com.ox.component.utils.thread.ThreadPool;
import com.ox.gpuimage.util.CryptTool;
import com.ox.imageutil.NativeImageUtil;
import com.dravelor.recorder.db.ResourceManager;
import com.dravelor.recorder.store.net.StoreRequest;
import com.dravelor.recorder.utils.AppVersion;
import com.dravelor.recorder.utils.FileUtils;
import com.dravelor.recorder.utils.UrlSigner;
import com.dravelor.recorder.utils.prefs.Preferences;
import com.dravelor.recorder.video.container.emoji.bean.ExtraBean;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商店缓存抽象类，功能：
 * <l>
 * <li> 读本地缓存
 * <li> 网络更新，更新完成通知观察者
 * <li> cfg配置通过子类来配置
 * </l>
 */
public abstract class StoreCache {

    protected static final String TAG = StoreCache.class.getName();


    
    /**
     * Root of the last successfully parsed tree, from disk or network; parseAndApply replaces it
     * as a whole after filtering, and it stays null until a parse succeeds.
     */
    protected StoreOnlineBean currentBean;
    /**
     * Set when the server URL changes; the next needsUpdate() call clears it and reports true.
     */
    private boolean forceRefresh;
    /**
     * True from the start of a network update until a callback reports a result; while set,
     * needsUpdate() returns false unless a refresh is forced.
     */
    private boolean updating;
    /**
     * Time in ms of the last update that was parsed and written to disk; 0 means never, which
     * makes the expiry test pass.
     */
    private long lastCheckTime;
    /**
     * Marker value from the last lastupdate reply; content is only downloaded when the new marker
     * is at least this value.
     */
    private long lastUpdateVersion;
    /**
     * Absolute path of the .store folder in the app files dir, where writeCache and readCache keep
     * the encrypted file.
     */
    private String cacheDir;



    /**
     * Gets true after new content was parsed and applied, and false on a failed request, an empty
     * or unparsable reply, a lower marker, or an offline cache read.
     */
    public interface UpdateCallback {
        void onResult(boolean success);
    }

    /**
     * Guards the cache file within this instance so a write never overlaps a read of the same
     * file.
     */
    final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * Runs during field initialisation, before any subclass constructor body, so createConfig()
     * must not rely on the subclass's own fields; the constructor throws if it returns null.
     */
    private CacheConfig config = createConfig();
    private List<UpdateCallback> listeners;
    /**
     * Base URL for both requests, the current server URL plus the config suffix; recomputed when
     * the server URL changes.
     */
    private String cacheKey;

    /**
     * 构造器，读取上一次的更新版本和请求时间
     */
    protected StoreCache() {
        if (config == null) {
            throw new NullPointerException("config不能为空");
        } else {
            // Creates the .store folder if needed; a SecurityException is swallowed, so a missing
            // folder only shows up when the cache file is later read or written.
            File file = new File(AppContextHolder.getContext().getFilesDir(), "/.store");
            if (!file.exists()) {
                try {
                    file.mkdirs();
                } catch (SecurityException e) {
                    // ignored
                }
            }
            cacheDir = file.getAbsolutePath();
            // Restores the marker and check time from the previous run so the expiry test survives
            // restarts.
            lastUpdateVersion = Preferences.getGlobal().getLong(config.getLastUpdateKey(), 0);
            lastCheckTime = Preferences.getGlobal().getLong(config.getRequestTimeKey(), 0);
            cacheKey = config.getFilePath();

            // On a server URL change the check time is reset and forceRefresh set, so the update()
            // call right after bypasses the updating, network and expiry checks and refetches from
            // the new base URL.
            ServerUrlUpdater.getInstance().addListener(new ServerUrlUpdater.ServerUrlListener() {
                @Override
                public void onServerUrlChanged(String url) {
                    lastCheckTime = 0;
                    forceRefresh = true;
                    cacheKey = config.getFilePath();
                    update();
                }
            });
        }
    }
    
    /**
     * Lazily creates a copy-on-write list so notifyListeners can iterate inside a pool task while
     * listeners are being added; null callbacks are ignored.
     */
    public synchronized void addListener(UpdateCallback cb) {
        if (cb != null) {
            if (listeners == null) {
                listeners = new CopyOnWriteArrayList<>();
            }
            if (listeners != null) {
                listeners.add(cb);
            }
        }
    }

    /**
     * Delivers the result inside a ThreadPool task rather than in the calling method, so callbacks
     * may arrive after update() has returned.
     */
    protected synchronized void notifyListeners(final boolean success) {
        ThreadPool.execute(new Runnable() {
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


    /**
     * A pending forced refresh wins even during an update; otherwise it reports no refresh while
     * updating or offline, then a refresh if the app version code differs from the stored one, and
     * else lets the config expiry decide. With the default expiry, a check 14,400,001 ms after the
     * last success returns true, one exactly 14,400,000 ms after returns false.
     */
    public boolean needsUpdate() {
        if (forceRefresh) {
            // Clearing here means one URL change forces one refresh only.
            forceRefresh = false;
            return true;
        }

        if (updating) {
            return false;
        }
        if (!NetworkUtil.isNetworkAvailable(AppContextHolder.getContext())) {
            return false;
        }

        try {
            PackageManager packageManager = AppContextHolder.getContext().getPackageManager();
            int versionCode = packageManager.getPackageInfo(AppContextHolder.getPackageName(), 0).versionCode;
            int currentVersion = Preferences.getGlobal().getInt("SP_KEY_APP_VERSION");
            // The new version code is stored at once, so only the first call after an upgrade
            // refreshes for this reason; a lookup exception falls through to the expiry test.
            if (versionCode != currentVersion) {
                Preferences.getGlobal().setInt("SP_KEY_APP_VERSION", versionCode);
                return true;
            }
        } catch (Exception e) {
            // ignored
        }

        return !(System.currentTimeMillis() - lastCheckTime <= config.getExpireMillis());
    }

    /**
     * When no refresh is due but the device is offline or nothing is loaded, it reads the disk
     * copy and reports false; when a tree is loaded and the device is online, nothing happens and
     * no listener is called.
     */
    public void update() {
        if (needsUpdate()) {
            updating = true;
            // 预请求
            String lastUpdate = GzipPathUtils.joinPaths(cacheKey, "lastupdate");
            lastUpdate = UrlSigner.appendSignature(lastUpdate);
            final String url = GzipPathUtils.joinPaths(cacheKey, config.getStoreId());
            final String finalUrl = UrlSigner.appendSignature(url);
            final StoreRequest.Callback contentCallback = new StoreRequest.Callback() {
                @Override
                public void onSuccess(String s) {
                    if (!TextUtils.isEmpty(s)) {
                        // The reply is decrypted with the key from NativeImageUtil.getOxString()
                        // and passed through GzipPathUtils.gunzipBase64; the resulting text, once
                        // it parses, is what writeCache re-encrypts to disk.
                        String content = GzipPathUtils.gunzipBase64(CryptTool.decrypt(s, NativeImageUtil.getOxString()));
                        boolean success = false;
                        if (!TextUtils.isEmpty(content)) {
                            success = parseAndApply(content);
                            if (success) {
                                // The marker and time are saved only when the file write succeeds,
                                // so a failed write leaves the cache due for another refresh, yet
                                // listeners still get true because the tree in memory changed.
                                if (writeCache(content)) {
                                    // 存储本地成功，更新时间
                                    lastCheckTime = System.currentTimeMillis();
                                    Preferences.getGlobal().setLong(config.getLastUpdateKey(), lastUpdateVersion);
                                    Preferences.getGlobal().setLong(config.getRequestTimeKey(), lastCheckTime);
                                }
                                notifyListeners(true);
                                updating = false;
                            }
                        }
                        if (!success) {
                            notifyListeners(false);
                            updating = false;
                        }
                    } else {
                        notifyListeners(false);
                        updating = false;
                    }
                }

                @Override
                public void onFailure() {
                    notifyListeners(false);
                    updating = false;
                }
            };
            StoreRequest.Callback lastUpdateCallback = new StoreRequest.Callback() {
                @Override
                public void onSuccess(String s) {
                    // An unparsable reply is treated as version 0, which passes only while the
                    // stored marker is 0 or below.
                    long version = 0;
                    try {
                        version = Long.parseLong(s);
                    } catch (NumberFormatException e) {
                    }
                    // An equal marker still downloads the content; only a lower one ends the
                    // update with false.
                    if (version >= lastUpdateVersion) {
                        StoreRequest.getInstance().fetch(finalUrl, contentCallback);
                    } else {
                        notifyListeners(false);
                        updating = false;
                    }
                    // Kept in memory for every marker reply, but written to Preferences only after
                    // a successful content write.
                    lastUpdateVersion = version;
                }

                @Override
                public void onFailure() {
                    notifyListeners(false);
                    updating = false;
                }
            };
            // The cache read below does not wait for this request; whether it runs before or after
            // the callbacks depends on StoreRequest, and a later successful download replaces what
            // it loaded.
            StoreRequest.getInstance().fetch(lastUpdate, lastUpdateCallback);
            // 读本地缓存
            readCache();
        } else if (!NetworkUtil.isNetworkAvailable(AppContextHolder.getContext()) || currentBean == null) {
            // 直接读取缓存
            readCache();
            notifyListeners(false);
        }

    }

    /**
     * May be null until a disk read or download has parsed successfully.
     */
    public StoreOnlineBean getCurrentBean() {
        return currentBean;
    }

    /**
     * Stores the encrypted content as cacheDir/prefix and returns whether FileUtils reported
     * success.
     */
    private boolean writeCache(String content) {
        lock.writeLock().lock();
        try {
            File targetFile = new File(cacheDir, config.getPrefix());
            String encryted = CryptTool.encrypt(content, NativeImageUtil.getOxString());
            boolean writeToFile = FileUtils.writeToFile(encryted, targetFile.getAbsolutePath());
            return writeToFile;
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Reads and decrypts under the read lock, then parses outside it; an empty decrypted result
     * leaves currentBean unchanged, and the parse result is not reported to anyone.
     */
    private void readCache() {
        lock.readLock().lock();
        String result = null;
        String string = null;
        try {
            File targetFile = new File(cacheDir, config.getPrefix());
            string = FileUtils.readFileToString(targetFile.getAbsolutePath());
            String decrypt = CryptTool.decrypt(string, NativeImageUtil.getOxString());
            result = decrypt;
        } finally {
            lock.readLock().unlock();
        }

        if (!TextUtils.isEmpty(result)) {
            parseAndApply(result);
        }
    }

    /**
     * 解析内容并更新当前数据
     */
    protected boolean parseAndApply(String content) {
        // Invalid JSON returns false and keeps the old tree; valid JSON is parsed with no parent
        // and pruned before it is assigned, so callers of getCurrentBean only get filtered trees.
        JSONObject json = null;
        try {
            json = new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (json == null) {
            return false;
        }
        StoreOnlineBean bean = filterByVersion(StoreOnlineBean.parse(json, null));
        filterRecommends(bean);
        currentBean = bean;
        return true;
    }

    /**
     * 过滤显示版本
     */
    protected StoreOnlineBean filterByVersion(StoreOnlineBean bean) {
        // Removes children whose displayVersion is above the running app's version code, recursing
        // into kept children; the iterator's remove allows deleting during the walk, and a removed
        // node takes its subtree with it. Example: app version 120, a child with 121 is removed,
        // one with 120 or the default -1 is kept.
        if (bean != null && bean.getChildModules() != null) {
            Iterator<StoreOnlineBean> beans = bean.getChildModules().iterator();
            while (beans.hasNext()) {
                StoreOnlineBean category = beans.next();
                if (category.getDisplayVersion() > AppVersion.getVersionCode()) {
                    beans.remove();
                } else if (category.getChildModules() != null) {
                    filterByVersion(category);
                }
            }
        }
        return bean;
    }

    /**
     * 过滤推荐信息的显示版本
     */
    protected StoreOnlineBean filterRecommends(StoreOnlineBean home) {
        // Checks only the recommends of home's direct children, with the same display version
        // rule; the pass is needed because recommends hold their own references to child beans, so
        // a child removed by filterByVersion would otherwise stay in its parent's recommends.
        if (home != null) {
            if (home.getChildModules() != null) {
                for (int j = 0;j < home.getChildModules().size() ; j++) {
                    StoreOnlineBean category = home.getChildModules().get(j);
                    if (category.getRecommends() != null) {
                        Iterator<StoreOnlineBean> beans = category.getRecommends().iterator();
                        while (beans.hasNext()) {
                            StoreOnlineBean recommend = beans.next();
                            if (recommend.getDisplayVersion() > AppVersion.getVersionCode()) {
                                beans.remove();
                            }
                        }
                    }
                }
            }

        }
        return home;
    }

    /**
     * Types 1, 3 and 5 map to the ResourceManager filter, extra and magazine lookups by package
     * name; any other type or a null bean gives false.
     */
    public boolean checkInstallState(StoreOnlineBean bean, int type) {
        if (bean != null) {
            if (type == 1) {
                return ResourceManager.getInstance().hasFilter(bean.getPkgName());
            } else if (type == 3) {
                return ResourceManager.getInstance().hasExtra(bean.getPkgName());
            } else if (type == 5) {
                return ResourceManager.getInstance().hasMagazine(bean.getPkgName());
            }
        }
        return false;
    }

    /**
     * Copies name, package, buy flag, version code and download-on-GP flag plus the given path
     * into an ExtraBean; bean must not be null.
     */
    public static ExtraBean toExtraBean(StoreOnlineBean bean, String oxPath) {
        return ExtraBean.create(bean.getName(), bean.getPkgName(), 0, 0, bean.isBuy(), bean.getVersioncode(),
                1, oxPath, bean.isDownloadOnGP());
    }

    /**
     * 构建器
     */
    public static class CacheConfigBuilder {
        /**
         * build() returns this same object, so later builder calls also change a config already
         * returned.
         */
        private CacheConfig config = new CacheConfig();

        public CacheConfigBuilder(String suffix, String storeId) {
            config.setSuffix(suffix);
            config.setStoreId(storeId);
        }

        public CacheConfigBuilder withDirName(String dirPath) {
            config.setDirName(dirPath);
            return this;
        }

        /**
         * Fills unset values with defaults: the prefix becomes the store id, the keys become
         * store_last_update_, store_request_last_time_ and store_request_count followed by the id,
         * retries 3 and expiry 14,400,000 ms. Example: store id filter gives the file name filter
         * and the key store_last_update_filter.
         */
        public CacheConfig build() {
            if (config.getPrefix() == null) {
                config.setPrefix(config.getStoreId());
            }
            if (config.getDirPath() == null) {
                config.setDirName(config.getFilePath());
            }
            if (config.getLastUpdateKey() == null) {
                config.setLastUpdateKey("store_last_update_" + config.getStoreId());
            }

            if (config.getRequestTimeKey() == null) {
                config.setRequestTimeKey("store_request_last_time_" + config.getStoreId());
            }


            if (config.getRequestCountKey() == null) {
                config.setRequestCountKey("store_request_count" + config.getStoreId());
            }

            if (config.getRetryCount() == 0) {
                config.setRetryCount(3);
            }

            if (config.getExpireMillis() == 0) {
                // 默认为4小时刷新一次
                config.setExpireMillis(4 * 60 * 60 * 1000);
            }

            return config;
        }
    }

    /**
     * 配置
     */
    public static class CacheConfig {
        private String prefix;
        private String storeId;
        private String dirName;
        private String suffix;

        private String lastUpdateKey;
        private String requestTimeKey;
        private String requestCountKey;
        private int retryCount;
        private long expireMillis;

        private CacheConfig() {
        }

        public String getPrefix() {
            return prefix;
        }

        public void setPrefix(String prefix) {
            this.prefix = prefix;
        }

        /**
         * Both paths are built on each call from the current server URL, so they follow URL
         * changes without rebuilding the config.
         */
        public String getDirPath() {
            return ServerUrlUpdater.getInstance().getServerUrl() + dirName;
        }

        public void setDirName(String dirName) {
            this.dirName = dirName;
        }

        public String getFilePath() {
            return ServerUrlUpdater.getInstance().getServerUrl() + suffix;
        }

        public void setSuffix(String suffix) {
            this.suffix = suffix;
        }

        public String getStoreId() {
            return storeId;
        }

        public void setStoreId(String storeId) {
            this.storeId = storeId;
        }

        public String getLastUpdateKey() {
            return lastUpdateKey;
        }

        public void setLastUpdateKey(String lastUpdateKey) {
            this.lastUpdateKey = lastUpdateKey;
        }

        public String getRequestTimeKey() {
            return requestTimeKey;
        }

        public void setRequestTimeKey(String requestTimeKey) {
            this.requestTimeKey = requestTimeKey;
        }

        public long getExpireMillis() {
            return expireMillis;
        }

        public void setExpireMillis(long expireMillis) {
            this.expireMillis = expireMillis;
        }

        public int getRetryCount() {
            return retryCount;
        }

        public void setRetryCount(int retryCount) {
            this.retryCount = retryCount;
        }

        public String getRequestCountKey() {
            return requestCountKey;
        }

        public void setRequestCountKey(String requestCountKey) {
            this.requestCountKey = requestCountKey;
        }
    }

    protected abstract CacheConfig createConfig();
}
