/*
 * Singleton store cache, built on StoreCache, that keeps its data in sync across processes and
 * converts online store entries into local resource beans. The holder class creates the instance
 * on the first readCache call, and the constructor then registers it with
 * ChildProcessBroadcastReceiver. When the main process announces new data, it broadcasts type 3.
 * Any process receiving result key 3 reloads through update and then notifies its own listeners.
 * The static converters each copy fields from a StoreOnlineBean into one bean type and return null
 * for a null input.
 */
package com.dravelor.recorder.store.module;

import android.text.TextUtils;

import com.ox.component.AppContextHolder;
import com.ox.component.utils.ProcessUtils;
import com.dravelor.recorder.preference.ChildProcessBroadcastReceiver;
import com.dravelor.recorder.db.ResourceManager;
import com.dravelor.recorder.video.container.emoji.bean.BackgroundBean;
import com.dravelor.recorder.video.container.emoji.bean.BackgroundCategoryBean;
import com.dravelor.recorder.video.container.emoji.bean.FilterBean;
import com.dravelor.recorder.video.container.emoji.bean.FilterCategoryBean;
import com.dravelor.recorder.video.container.emoji.bean.MagazineBean;

import java.io.Serializable;

public class StoreManager extends StoreCache implements ChildProcessBroadcastReceiver.ResultListener {

    private static class InstanceHolder {
        private static final StoreManager INSTANCE = new StoreManager();
    }

    /**
     * Returns the single instance; the first call also triggers the listener registration in the
     * constructor.
     */
    public static StoreManager readCache() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * False for an empty or null id without consulting ResourceManager; otherwise it reports
     * whether ResourceManager has a filter category with that id.
     */
    public boolean writeCache(String typeId) {
        return !TextUtils.isEmpty(typeId) ? ResourceManager.getInstance().hasFilterCategory(typeId) : false;
    }

    private StoreManager() {
        ChildProcessBroadcastReceiver.getInstance().addListener(this);
    }

    @Override
    protected CacheConfig createConfig() {
        // The builder gets two paths and a name, and withDirName then supplies another directory
        // path; how they are used is decided by the builder and StoreCache.
        return new CacheConfigBuilder("acme-apps/photoframe/store-v4","store")
                .withDirName("acme-apps/photoframe/store-test-v4")
                .build();
    }

    @Override
    protected boolean parseAndApply(String jsonStr) {
        return super.parseAndApply(jsonStr);
    }


    @Override
    protected synchronized void notifyListeners(boolean newData) {
        super.notifyListeners(newData);
        if (newData && ProcessUtils.isMainProcess(AppContextHolder.getContext())) {
            ChildProcessBroadcastReceiver.getInstance().sendType(3);
        }
    }

    @Override
    public void onResult(int key, int code, Serializable data) {
        // Other keys are ignored. Calling update before notifying means listeners see the reloaded
        // data; because notifyListeners rebroadcasts only from the main process, a process other
        // than the main one refreshes without sending the broadcast again.
        if (key == 3) {
            update();
            notifyListeners(true);
        }
    }

    /**
     * savePath becomes the bean's apk location, while the download URL comes from the online
     * entry; type, unlock and status are fixed at 3, 1 and 1.
     */
    public static FilterBean toFilterBean(StoreOnlineBean onlineBean, String savePath) {
        FilterBean bean = null;
        if (onlineBean != null) {
            bean = new FilterBean();
            bean.setName(onlineBean.getName());
            bean.setType(3);
            bean.setUnLock(1);
            bean.setStatus(1);
            bean.setPackageName(onlineBean.getPkgName());
            bean.setDownloadUrl(onlineBean.getDownUrl());
            bean.setSize(onlineBean.getSize());
            bean.setApkUri(savePath);
            bean.setModuleId(onlineBean.getId());
            bean.setStory(onlineBean.getStory());
            bean.setIcon(onlineBean.getIcon());
            bean.setPreview(onlineBean.getPreview());
            bean.setLastupdate(onlineBean.getLastUpdate());
            bean.setVersionCode(onlineBean.getVersioncode());
            bean.setAuthor(onlineBean.getAuthor());
            bean.setAuthorUrl(onlineBean.getAuthorUrl());
            bean.setCategoryId(onlineBean.getCategoryId());
        }
        return bean;
    }

    /**
     * The online entry's id becomes the category id; the local index is always 0 and the category
     * is always marked usable.
     */
    public static FilterCategoryBean toFilterCategoryBean(StoreOnlineBean onlineBean) {
        FilterCategoryBean bean = null;
        if (onlineBean != null) {
            bean = new FilterCategoryBean();
            bean.setName(onlineBean.getName());
            bean.setType(3);
            bean.setCategoryId(onlineBean.getId());
            bean.setStory(onlineBean.getStory());
            bean.setLocalIndex(0);
            bean.setIconUrl(onlineBean.getIcon());
            bean.setLastUpdate(onlineBean.getLastUpdate());
            bean.setStyle(onlineBean.getStyle());
            bean.setAuthor(onlineBean.getAuthor());
            bean.setAuthorUrl(onlineBean.getAuthorUrl());
            bean.setBanner(onlineBean.getBanner());
            bean.setUsable(true);
            bean.setPkgName(onlineBean.getPkgName());
            bean.setDownloadOnGP(onlineBean.isDownloadOnGP());
        }
        return bean;
    }


    /**
     * The name is used both as the display name and as the cache resource, and the download URL
     * becomes the zip file URL.
     */
    public static BackgroundCategoryBean toBackgroundCategoryBean(StoreOnlineBean onlineBean) {
        BackgroundCategoryBean bean = null;
        if (onlineBean != null) {
            bean = new BackgroundCategoryBean();
            bean.setName(onlineBean.getName());
            bean.setType(4);
            bean.setZipFileUrl(onlineBean.getDownUrl());
            bean.setVersion(onlineBean.getVersioncode());
            bean.setLocalIndex(0);
            bean.setPkgName(onlineBean.getPkgName());
            bean.setCacheRes(onlineBean.getName());
        }
        return bean;
    }

    /**
     * The icon URL becomes the image URL, and the name again doubles as the cache resource.
     */
    public static BackgroundBean toBackgroundBean(StoreOnlineBean onlineBean) {
        BackgroundBean bean = null;
        if (onlineBean != null) {
            bean = new BackgroundBean();
            bean.setName(onlineBean.getName());
            bean.setType(4);
            bean.setImageUrl(onlineBean.getIcon());
            bean.setVersion(onlineBean.getVersioncode());
            bean.setCacheRes(onlineBean.getName());
        }
        return bean;
    }

    /**
     * The bean icon falls back to the banner when the online icon is empty, while imageUrl always
     * takes the raw icon value; the source image count comes from Integer.valueOf applied to
     * getParam.
     */
    public static MagazineBean toMagazineBean(StoreOnlineBean onlineBean, String savePath) {
        MagazineBean bean = null;
        if (onlineBean != null) {
            bean = new MagazineBean();
            bean.setName(onlineBean.getName());
            bean.setApkUrl(savePath);
            bean.setAuthor(onlineBean.getAuthor());
            bean.setAuthorUrl(onlineBean.getAuthorUrl());
            bean.setDownloadUrl(onlineBean.getDownUrl());
            bean.setLocalIndex(0);
            bean.setIcon(TextUtils.isEmpty(onlineBean.getIcon()) ? onlineBean.getBanner() : onlineBean.getIcon());
            bean.setImageUrl(onlineBean.getIcon());
            bean.setPackageName(onlineBean.getPkgName());
            bean.setPreview(onlineBean.getPreview());
            bean.setSrcImageNum(Integer.valueOf(onlineBean.getParam()));
            bean.setStory(onlineBean.getStory());
            bean.setType(3);
            bean.setUnLock(onlineBean.isBuy());
            bean.setStatus(1);
            bean.setVersionCode(onlineBean.getVersioncode());
            bean.setSupportVideo(onlineBean.isSupportVideo());
        }
        return bean;
    }
}
