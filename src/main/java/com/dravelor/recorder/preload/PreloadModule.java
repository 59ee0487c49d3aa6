/*
 * Stores the preload configuration through StoreCache and keeps it in step between processes.
 * After a successful update made while online, it broadcasts type 1 through
 * ChildProcessBroadcastReceiver. When it receives type 1, it runs update again and tells its own
 * listeners the result was true. Children whose version code is above the app's preload_version
 * resource are removed from the data. When the debugger flag is on, a "preload" file at the root
 * of external storage replaces the data being parsed, if that file is not empty.
 */
package com.dravelor.recorder.preload;

import android.os.Environment;
import android.text.TextUtils;

import com.ox.component.AppContextHolder;
import com.ox.component.utils.NetworkUtils;
import com.dravelor.recorder.R;
import com.dravelor.recorder.preference.ChildProcessBroadcastReceiver;
import com.dravelor.recorder.store.module.StoreCache;
import com.dravelor.recorder.store.module.StoreOnlineBean;
import com.dravelor.recorder.utils.FileUtils;
import com.daltarel.debug.Debugger;

import java.io.File;
import java.io.Serializable;
import java.util.Iterator;

class PreloadModule extends StoreCache implements ChildProcessBroadcastReceiver.ResultListener {
    /**
     * 构造方法
     */
    public PreloadModule() {
        super();
        // This registration is what lets onResult receive the type 1 broadcasts.
        ChildProcessBroadcastReceiver.getInstance().addListener(this);
    }

    /**
     * 创建缓存配置
     */
    @Override
    protected CacheConfig createConfig() {
        return new CacheConfigBuilder("daltarel-soft/screenrecorder/preload-v4", "preload")
                .withDirName("daltarel-soft/screenrecorder/preload-test-v4")
                .build();
    }

    @Override
    protected synchronized void notifyListeners(boolean success) {
        // Local listeners, such as PreloadManager, are told first; only then is the other process
        // told.
        super.notifyListeners(success);
        if (success && NetworkUtils.isNetworkConnected(AppContextHolder.getContext())) {
            ChildProcessBroadcastReceiver.getInstance().sendType(1);
        }
    }

    @Override
    public void onResult(int type, int result, Serializable serializable) {
        // Other broadcast types are ignored. It calls super.notifyListeners rather than this
        // class's override, so handling a type 1 broadcast never sends another type 1 broadcast
        // back.
        if (type == 1) {
            update();
            super.notifyListeners(true);
        }
    }

    /**
     * 移除版本号高于本地预加载版本的子模块
     */
    @Override
    protected StoreOnlineBean filterByVersion(StoreOnlineBean bean) {
        // A null bean, or one without children, is returned unchanged. Otherwise the bean is changed in place. With
        // preload_version 5, a child of version 6 is removed; a child of version 5 is kept and its
        // own children are filtered the same way.
        if (bean != null && bean.getChildModules() != null) {
            Iterator<StoreOnlineBean> it = bean.getChildModules().iterator();
            while (it.hasNext()) {
                StoreOnlineBean child = it.next();
                if (child.getVersioncode() > getPreloadVersion()) {
                    it.remove();
                } else if (child.getChildModules() != null) {
                    filterByVersion(child);
                }
            }
        }
        return bean;
    }

    private static int getPreloadVersion() {
        // The value is read from resources on every call, which means once for each child that is
        // checked.
        return AppContextHolder.getContext().getResources().getInteger(R.integer.preload_version);
    }

    /**
     * 调试模式下优先使用外部存储中的preload文件
     */
    @Override
    protected boolean parseAndApply(String currentData) {
        boolean apply;
        // If the external file is empty or null, the debug path falls back to currentData, just as
        // a non-debug run does.
        if (Debugger.flags.isDebugEnabled()) {
            String json = FileUtils.readFileToString(Environment.getExternalStorageDirectory() + File.separator + "preload");
            if (!TextUtils.isEmpty(json)) {
                apply = super.parseAndApply(json);
            } else {
                apply = super.parseAndApply(currentData);
            }
        } else {
            apply = super.parseAndApply(currentData);
        }
        return apply;
    }

}
