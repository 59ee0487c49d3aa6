/*
 * Loads emoji icon bitmaps for grid items off the UI thread. loadIcon shows a bitmap at once when
 * the bean carries its own, or when the shared LRU cache holds one under package/name; otherwise
 * it queues an IconLoadTask on a fixed pool. The task decodes a downsampled bitmap and posts it to
 * a main-thread handler. The handler applies and caches it only if the item still shows the same
 * bean. decodeBitmap is a separate full-size path with its own per-instance cache.
 */
package com.dravelor.recorder.video.container.emoji;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ox.component.AppContextHolder;
import com.dravelor.recorder.video.container.emoji.ui.EmojiItem;
import com.dravelor.recorder.video.container.module.EmojiBean;

import java.io.File;
import java.io.FileFilter;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public class EmojiIconLoader {

    /**
     * Shared by every loader: the first constructor creates it and later ones reuse it. Keys join
     * the package name, the path separator and the emoji name.
     */
    private static LinkedHashMap<String, Bitmap> iconCache;
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                IconMessage iconMessage = (IconMessage) msg.obj;
                EmojiBean loadedBean = (EmojiBean) iconMessage.item.getTag();
                // Items are recycled, so by delivery time the item's tag may name another bean.
                // The bitmap is applied and cached only when package and name still match, which
                // keeps a late decode off the wrong cell.
                if (iconMessage.bitmap != null && !iconMessage.bitmap.isRecycled()
                        && iconMessage.item != null && loadedBean != null && iconMessage.bean != null
                        && iconMessage.bean.getPackageName().equals(loadedBean.getPackageName())
                        && iconMessage.bean.getName().equals(loadedBean.getName())) {
                    iconMessage.item.setIconBitmap(iconMessage.bitmap);
                    iconCache.put(loadedBean.getPackageName() + File.separator + loadedBean.getName(), iconMessage.bitmap);
                }
            }
        }
    };


    protected class IconMessage {
        Bitmap bitmap;
        EmojiItem item;
        EmojiBean bean;
    }

    private HashMap<String, Bitmap> memoryCache = new HashMap<String, Bitmap>();

    private static final int CACHE_SIZE = 24 * 2 + 8;

    // load thread
    private static int cpuCount = 1;
    static {
        // obtain cpu core number
        try {
            // Counts entries named cpu plus one digit; a device listing cpu0 to cpu7 gives 8, so
            // the pool below gets 9 threads. Any exception, including a null listing, leaves the
            // count at 1.
            File cpu = new File("/sys/devices/system/cpu/");
            if(cpu != null) {
                cpuCount = cpu.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        String path = pathname.getName();
                        if (Pattern.matches("cpu[0-9]", path)) {
                            return true;
                        }
                        return false;
                    }
                }).length;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger integer = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "EmojiIconTask #" + integer.getAndIncrement());
        }
    };

    protected ExecutorService executor = Executors.newFixedThreadPool(cpuCount + 1, threadFactory);

    public EmojiIconLoader() {
        if (iconCache == null){
            // Access order (the third argument, true) plus the size check below makes an LRU
            // cache. When a put brings it to 57 entries, the least recently used one is dropped,
            // keeping at most CACHE_SIZE, which is 56.
            iconCache = new LinkedHashMap<String, Bitmap>(CACHE_SIZE, 0.5f, true) {

                private static final long serialVersionUID = 1L;

                @Override
                protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
                    if (size() > CACHE_SIZE) {
                        return true;
                    }
                    return super.removeEldestEntry(eldest);
                }
            };
        }
    }

    /**
     * A bean with a pinned index supplies its own bitmap, which is shown and cached at once. A
     * cache hit is shown synchronously. A miss queues a decode, which is skipped once the executor
     * is shut down, leaving the icon unset.
     */
    public void loadIcon(EmojiItem item, EmojiBean bean){
        if (bean.hasPinnedIndex()) {
            item.setIconBitmap(bean.getExtra().getBitmap());
            iconCache.put(bean.getPackageName() + File.separator + bean.getName(), bean.getExtra().getBitmap());
        } else {
            Bitmap cacheBitmap = iconCache.get(bean.getPackageName() + File.separator
                    + bean.getName());
            if (cacheBitmap != null) {
                item.setIconBitmap(cacheBitmap);
            } else {
                if (!executor.isShutdown()) {
                    executor.submit(new IconLoadTask(item, bean));
                }
            }
        }
    }

    /**
     * Synchronous full-size decode, memoized per loader under package/name. A null bean returns
     * null, and a failed decode is not stored, so the next call tries again.
     */
    public Bitmap decodeBitmap(EmojiBean bean, Resources res) {
        Bitmap bitmap = null;
        if (bean == null) {
            return bitmap;
        }
        bitmap = memoryCache.get(bean.getPackageName() + File.separator
                + bean.getName());
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(res, bean.getResourceId());
            if (bitmap != null) {
                memoryCache.put(bean.getPackageName() + File.separator
                        + bean.getName(), bitmap);
            }
        }
        return bitmap;
    }

    class IconLoadTask implements Runnable {
        /**
         * Held weakly so a queued task does not keep a discarded item alive.
         */
        private final WeakReference<EmojiItem> itemRef;
        private EmojiBean bean;

        public IconLoadTask(EmojiItem item, EmojiBean bean) {
            itemRef = new WeakReference<EmojiItem>(item);
            this.bean = bean;
        }

        @Override
        public void run() {
            try {
                if (this.bean != null) {
                    EmojiItem item = itemRef.get();
                    EmojiBean loadedBean = (EmojiBean) item.getTag();
                    // Skips decoding when the item was collected or now shows another emoji, for
                    // example a cell scrolled away before its turn came.
                    if (item == null || loadedBean == null
                            || this.bean == null
                            || !loadedBean.getPackageName().equals(this.bean.getPackageName())
                            || !loadedBean.getName().equals(this.bean.getName())) {
                        return;
                    }
                    Resources res = AppContextHolder.getContext().getResources();
                    Bitmap bitmap = null;
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inPurgeable = true;
                    opt.inInputShareable = true;
                    opt.inDither = false;
                    // Type 1 decodes from the app's own resources; types 2, 3 and 4 decode from
                    // the resources of the pack registered under the bean's package. Sample size 2
                    // halves each side, so a 120x120 drawable becomes 60x60. Any other type
                    // decodes nothing and posts nothing.
                    if (loadedBean.hasType(1)) {
                        opt.inSampleSize = 2;
                        bitmap = BitmapFactory.decodeResource(res, loadedBean.getResourceId(), opt);
                    } else if (loadedBean.hasType(2)) {
                        opt.inSampleSize = 2;
                        String packageName = loadedBean.getPackageName();
                        EmojiPack pack = EmojiManager.getInstance().getPacks().get(packageName);
                        bitmap = BitmapFactory.decodeResource(pack.getResources(), loadedBean.getResourceId(), opt);
                    } else if (loadedBean.hasType(4) || loadedBean.hasType(3)) {
                        opt.inSampleSize = 3;
                        String packageName = loadedBean.getPackageName();
                        EmojiPack pack = EmojiManager.getInstance().getPacks().get(packageName);
                        bitmap = BitmapFactory.decodeResource(pack.getResources(), loadedBean.getResourceId(), opt);
                    }
                    if (bitmap != null) {
                        Message message = Message.obtain(handler, 100);
                        IconMessage obj = new IconMessage();
                        obj.bitmap = bitmap;
                        obj.item = item;
                        // The task's own bean rides along so the handler can repeat the match
                        // check on the main thread, since the item may be rebound during decoding.
                        obj.bean = bean;
                        message.obj = obj;
                        handler.sendMessage(message);
                    }
                }
            } catch (Throwable e) {
            }
        }

    }
}
