/*
 * Static facade over Glide for loading image paths and video frames into ImageViews, and over both
 * Sketch and Glide for releasing memory. The load overloads narrow down to loadImage, filling in
 * low priority, no listener and original size. loadWithCallback binds the request to an activity
 * and reports the outcome through LoadCallback, and loadVideoThumb decodes one frame at a given
 * time under a cache key of its own. clearCache and trimMemory both reach both libraries' memory
 * caches.
 */
package com.dravelor.recorder.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.security.MessageDigest;
import java.util.concurrent.CopyOnWriteArrayList;

import me.xiaopan.sketch.Sketch;

public class ImageLoader {
    public static CopyOnWriteArrayList<Object> pendingRequests = new CopyOnWriteArrayList();

    public static void load(String imgPath, ImageView imageView) {
        load(imgPath, -1, imageView);
    }

    public static void load(String imgPath, int defaultResId, ImageView imageView) {
        load(imgPath, defaultResId, imageView, Priority.LOW);
    }

    public static void load(String imgPath, int defaultResId, ImageView imageView, Priority priority) {
        // Integer.MIN_VALUE for both sizes matches Glide's SIZE_ORIGINAL value, asking for the
        // source dimensions rather than the view's.
        loadImage(imgPath, defaultResId, imageView, priority, null, Integer.MIN_VALUE,
                Integer.MIN_VALUE);
    }

    /**
     * Requests go through the context from AppContextHolder rather than the ImageView's own
     * context.
     */
    public static void loadImage(String imgPath, int defaultResId, ImageView imageView,
                                 Priority priority, RequestListener requestListener, int width, int height) {
        GlideRequestManagers.getGlideRequests(
                com.ox.component.AppContextHolder.getContext()).load(imgPath
        ).setSize(width, height).setPriority(priority).setPlaceholder(defaultResId).listener(
                requestListener).into(imageView);
    }

    public static void loadWithCallback(Activity activity, String imgPath, int defaultResId,
                                        ImageView imageView) {
        loadWithCallback(activity, imgPath, defaultResId, imageView, null);
    }

    /**
     * On success the callback gets the drawable, on failure null. Both listener methods return
     * false, so Glide still puts the result or the error image on the target. An exception thrown
     * while building or starting the request is swallowed, and then the callback is never called.
     */
    public static void loadWithCallback(Activity activity, String imgPath, int defaultResId,
                                        ImageView imageView, LoadCallback loadCallback) {
        try {
            GlideRequestManagers.getGlideRequests(activity).load(imgPath).setPlaceholder(
                    defaultResId).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model,
                                  Target<Drawable> target,
                                  boolean z) {
                    if (loadCallback != null) {
                        loadCallback.onLoaded(null);
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable drawable, Object model,
                                  Target<Drawable> target,
                                  DataSource dataSource, boolean z) {
                    if (loadCallback != null) {
                        loadCallback.onLoaded(drawable);
                    }
                    return false;
                }
            }).into(imageView);
        } catch (Exception e) {
        }
    }

    /**
     * j is the frame time in microseconds passed to frameOf.
     */
    public static void loadVideoThumb(Activity activity, String imgPath, ImageView imageView,
                                      long j) {
        RequestOptions options = RequestOptions.frameOf(j);
        options.set(VideoDecoder.FRAME_OPTION, Integer.valueOf(2));
        // Pass-through transformation that only contributes its own disk cache key
        options.transform(new BitmapTransformation() {
            @Override
            protected Bitmap transform(BitmapPool bitmapPool, Bitmap bitmap,
                                 int i, int i2) {
                return bitmap;
            }

            // The fixed string gives thumbnails made through this transform disk cache keys
            // distinct from plain loads of the same path.
            @Override
            public void updateDiskCacheKey(MessageDigest messageDigest) {
                try {
                    messageDigest.update(
                            "com.dravelor.recording.videoeditorVideoThumbTransform".getBytes(
                                    "utf-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        GlideRequests requestManager = GlideRequestManagers.getGlideRequests(activity);
        // Both listener methods return false, leaving Glide's default handling of results and
        // errors in place.
        requestManager.load(imgPath).apply(options).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                               boolean z) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable drawable, Object model,
                               Target<Drawable> target, DataSource dataSource,
                               boolean z) {
                return false;
            }
        }).into(imageView);
    }

    /**
     * Empties the Sketch and Glide memory caches but leaves disk caches alone; Glide's clearMemory
     * must run on the main thread.
     */
    public static void clearCache() {
        Sketch.with(com.ox.component.AppContextHolder.getContext()).getConfiguration().getMemoryCache().clear();
        GlideRequestManagers.getRequestManager(
                com.ox.component.AppContextHolder.getContext()).clearMemory();
    }

    /**
     * Sketch's memory cache is cleared completely whatever the level, while Glide receives the
     * trim level i and decides how much to release.
     */
    public static void trimMemory(int i) {
        Sketch.with(com.ox.component.AppContextHolder.getContext()).getConfiguration().getMemoryCache().clear();
        GlideRequestManagers.getRequestManager(
                com.ox.component.AppContextHolder.getContext()).onTrimMemory(i);
    }

    public static void clearMemory() {
        clearCache();
    }

    /**
     * Receives the loaded Drawable, or null when the load failed.
     */
    public interface LoadCallback {
        void onLoaded(Object obj);
    }
}
