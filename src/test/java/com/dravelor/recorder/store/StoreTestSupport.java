package com.dravelor.recorder.store;

import android.os.Looper;

import com.dravelor.recorder.db.DbManager;
import com.dravelor.recorder.db.ResourceManager;
import com.dravelor.recorder.preference.ChildProcessBroadcastReceiver;
import com.dravelor.recorder.preload.PreloadManager;
import com.dravelor.recorder.store.module.ServerUrlUpdater;
import com.dravelor.recorder.store.module.StoreManager;
import com.dravelor.recorder.storeserver.StoreServer;
import com.dravelor.recorder.utils.prefs.Preferences;
import com.dravelor.recorder.utils.update.UpdateConfigLoader;
import com.dravelor.recorder.video.container.emoji.bean.DaoSession;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.ox.component.utils.thread.ThreadPool;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Delayed;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support of the store: the stand-in server (one per test JVM, on a free loopback port), a
 * reset of the store singletons that outlive one test's application, the in-process download
 * service of liulishuo FileDownloader (Robolectric only records startService), and a wait for
 * work that finishes on background threads and the main looper.
 */
public final class StoreTestSupport {

    private static String url;

    public static synchronized String serverUrl() {
        if (url == null) {
            try {
                url = StoreServer.start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return url;
    }

    /** Stops the server; the next serverUrl() starts it again on a new port. */
    public static synchronized void stopServer() {
        StoreServer.stop();
        url = null;
    }

    public static void resetSingletons() {
        DaoSession session = ReflectionHelpers.getStaticField(DbManager.class, "daoSession");
        if (session != null) {
            session.getDatabase().close();
        }
        ReflectionHelpers.setStaticField(DbManager.class, "instance", null);
        ReflectionHelpers.setStaticField(DbManager.class, "daoSession", null);
        ReflectionHelpers.setStaticField(ResourceManager.class, "instance", null);
        ReflectionHelpers.setStaticField(PreloadManager.class, "instance", null);
        ReflectionHelpers.setStaticField(UpdateConfigLoader.class, "instance", null);
        ReflectionHelpers.setStaticField(ServerUrlUpdater.class, "instance", null);
        ReflectionHelpers.setStaticField(com.dravelor.recorder.store.download.DownloadManager.class, "instance", null);
        ReflectionHelpers.setStaticField(com.dravelor.recorder.download.DownloadManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ChildProcessBroadcastReceiver.class, "getInstance", null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(Preferences.class, "cache").clear();
        setFinalStatic(ReflectionHelpers.loadClass(StoreManager.class.getClassLoader(),
                StoreManager.class.getName() + "$InstanceHolder"), "INSTANCE", newStoreManager());
    }

    /**
     * Silences this test's store and preload listeners: their fetches may still end after the
     * test, and would then call into the next test's application before it is created. The
     * application's start-up work on the background pool is let finish first (at most 10 s), so it
     * cannot build the next test's singletons after their reset.
     */
    public static void silenceListeners() {
        ScheduledThreadPoolExecutor pool = ReflectionHelpers.getStaticField(ThreadPool.class, "pool");
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && (pool.getActiveCount() > 0 || pool.getQueue().stream()
                .anyMatch(task -> ((Delayed) task).getDelay(TimeUnit.MILLISECONDS) <= 0))) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        PreloadManager preload = ReflectionHelpers.getStaticField(PreloadManager.class, "instance");
        if (preload != null) {
            ReflectionHelpers.setField(preload, "listeners", null);
        }
        ReflectionHelpers.setField(StoreManager.readCache(), "listeners", null);
    }

    /** A StoreManager as the app builds it on its first readCache(). */
    public static StoreManager newStoreManager() {
        return ReflectionHelpers.callConstructor(StoreManager.class);
    }

    private static void setFinalStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            unsafeField.setAccessible(true);
            sun.misc.Unsafe unsafe = (sun.misc.Unsafe) unsafeField.get(null);
            unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts FileDownloader's in-process service once per JVM; it stays connected afterwards. */
    public static void startDownloadService() {
        FileDownloader.setup(com.ox.component.AppContextHolder.getContext());
        if (!FileDownloader.getImpl().isServiceConnected()) {
            Robolectric.buildService(FileDownloadService.SharedMainProcessService.class).create().startCommand(0, 1);
        }
    }

    /** Runs the main looper until the condition holds, at most 20 s. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
