/*
 * Keeps decoded bitmaps in an LRU memory cache keyed by Uri, guarded by lock, and runs decode jobs
 * that report back through a Handler. A LoadTask decodes its BitmapBean, caches any bitmap it
 * gets, then posts a LoadResult through ResultHandler: code 100 carries the bitmap, 101 means
 * decoding returned null. Tasks and the handler dereference their owner field, so it must be set
 * first.
 */
package com.dravelor.recorder.image;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dravelor.recorder.image.model.BitmapBean;
import com.dravelor.recorder.image.util.BitmapDecoder;
import com.dravelor.recorder.utils.BitmapCallback;
import com.dravelor.recorder.utils.MediaFormats;

import java.util.LinkedHashMap;

public class BitmapLoader {

    protected ResultHandler handler;
    protected Object evictionLock;
    protected Object lock;

    protected android.support.v4.util.LruCache<Uri, Bitmap> memoryCache;
    protected LinkedHashMap<Uri, Runnable> pendingTasks;
    protected int maxSize;


    /**
     * Stores only when the Uri has no entry yet, so the first bitmap cached for a Uri is kept; a
     * null Uri, null bitmap or null cache is ignored. The nested getCachedBitmap call takes the
     * same lock again, which Java monitors allow.
     */
    protected void cacheBitmap(Uri uri, Bitmap bitmap) {
        synchronized (lock) {
            if (memoryCache != null && this.getCachedBitmap(uri) == null) {
                if (uri != null && bitmap != null)
                    memoryCache.put(uri, bitmap);
            }
        }
    }

    public Bitmap getCachedBitmap(Uri uri) {
        synchronized (lock) {
            return memoryCache == null ? null : memoryCache.get(uri);
        }
    }

    protected class LoadResult {
        BitmapBean bean;
        View view;
        Bitmap bitmap;

    }

    protected class LoadTask implements Runnable {
        BitmapLoader owner;
        View view;
        public BitmapBean bean;
        BitmapCallback callback;


        @Override
        public void run() {
            Bitmap bitmap;
            // Video mime types take the decoder path that also receives the callback, handler and
            // view; other types use plain decode.
            if (MediaFormats.isVideoCode(bean.mimeType)) {
                bitmap = BitmapDecoder.decodeWithCallback(bean, callback, owner.handler, view);
            } else {
                bitmap = BitmapDecoder.decode(bean);
            }

            if (bitmap == null) {
                owner.handler.sendResult(bean, view, null, 101);
                if(callback != null)
                    callback.onBitmapReady(bean);
            } else {
                // Caching happens before the message is posted, so the success message is handled
                // only after the bitmap is in the cache.
                owner.cacheBitmap(bean.uri, bitmap);
                owner.handler.sendResult(bean, view, bitmap, 100);
            }
        }
    }

    public class ResultHandler extends Handler {
        BitmapLoader owner;

        @Override
        public void handleMessage(Message msg) {

        }
        public void sendResult(BitmapBean bean, View view, Bitmap bitmap, int msgID) {
            // Message.obtain takes a pooled Message with this handler as target and msgID as its
            // what; LoadResult needs owner.new because it is an inner class of BitmapLoader.
            Message msg = Message.obtain(this, msgID);
            LoadResult result = owner.new LoadResult();
            result.bitmap = bitmap;
            result.bean = bean;
            result.view = view;
            msg.obj = result;
            sendMessage(msg);
        }

        public void sendError(BitmapBean bean, View view) {
            Message msg = Message.obtain(this, 102);
            LoadResult result = owner.new LoadResult();
            result.bean = bean;
            result.view = view;
            msg.obj = result;
            sendMessage(msg);
        }
    }
}
