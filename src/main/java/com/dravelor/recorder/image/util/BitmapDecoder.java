/*
 * Runs MediaStore queries for images and, when asked, videos, keeps only rows whose file exists on
 * disk, and merges them into one list sorted newest first by the date stored in size. The folder
 * list is built from that same merged list by grouping on the name of each file's parent folder.
 * decode reads a content uri whole, and decodeWithCallback takes a video frame through
 * MediaMetadataRetriever and reports either its size or an error.
 */
package com.dravelor.recorder.image.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.ox.component.AppContextHolder;
import com.dravelor.recorder.image.BitmapLoader;
import com.dravelor.recorder.image.model.BitmapBean;
import com.dravelor.recorder.image.model.ImageFolder;
import com.dravelor.recorder.image.model.ThumbnailBean;
import com.dravelor.recorder.utils.BitmapCallback;
import com.dravelor.recorder.utils.MediaFormats;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

/**
 * Reads the device's photos and videos from MediaStore, newest first, and decodes single bitmaps.
 * A ThumbnailBean carries the file path as title, the date taken in ms as size, the media-type code
 * (MediaFormats) as height and a video's duration in ms as dateAdded.
 */
public class BitmapDecoder {
    /**
     * Both values are read from the system display's width once, when the class loads.
     */
    public static int width = Resources.getSystem().getDisplayMetrics().widthPixels;
    public static int baseWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

    /**
     * queryUri reads these by position: 0 is the id, 1 the path, 2 the date taken and 3 the date
     * added. For videos, the duration is appended at index 4.
     */
    private static final String[] PROJECTION = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.MediaColumns.DATE_ADDED};

    /**
     * A null or empty folderName queries all folders.
     */
    public static ArrayList<ThumbnailBean> queryAllThumbnails(Context context, String folderName) {
        return query(context, folderName, true);
    }

    /**
     * Photos only, by date (the single-photo pick).
     */
    public static ArrayList<ThumbnailBean> queryDateThumbnails(Context context, String folderName) {
        return query(context, folderName, false);
    }

    public static ArrayList<ThumbnailBean> queryFolderThumbnails(Context context, String folderName) {
        return query(context, folderName, true);
    }

    public static ArrayList<ThumbnailBean> queryFolderThumbnails(Context context, String folderName, boolean withVideos) {
        return query(context, folderName, withVideos);
    }

    public static ArrayList<ImageFolder> queryFolders(Context context) {
        return queryFolders(context, true);
    }

    /**
     * One folder per bucket (the file's folder name, as MediaStore's bucket display name), in the order of its newest item; the cover is that newest item.
     */
    public static ArrayList<ImageFolder> queryFolders(Context context, boolean withVideos) {
        // Folders are keyed by folder name alone, so two folders with the same name on different
        // paths merge into one entry, which keeps the path of its first item. Because the list is
        // newest first, insertion order puts each bucket where its newest item is.
        LinkedHashMap<String, ImageFolder> folders = new LinkedHashMap<>();
        for (ThumbnailBean bean : query(context, null, withVideos)) {
            java.io.File dir = new java.io.File(bean.getTitle()).getParentFile();
            String bucket = dir.getName();
            ImageFolder folder = folders.get(bucket);
            if (folder == null) {
                folder = new ImageFolder();
                folder.setName(bucket);
                folder.setPath(dir.getPath());
                folder.setFileName(bucket);
                folder.setCover(bean);
                folders.put(bucket, folder);
            }
            // Every item adds one to its folder's count, including the cover: a folder with three
            // photos ends with a count of 3.
            folder.setCount(folder.getCount() + 1);
        }
        return new ArrayList<>(folders.values());
    }

    private static ArrayList<ThumbnailBean> query(Context context, String folderName, boolean withVideos) {
        ArrayList<ThumbnailBean> result = new ArrayList<>();
        // Images are added before videos and then sorted once; Collections.sort is stable, so an
        // image and a video with the same date keep the image first.
        queryUri(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, folderName, false, result);
        if (withVideos) {
            queryUri(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, folderName, true, result);
        }
        Collections.sort(result, new Comparator<ThumbnailBean>() {
            @Override
            public int compare(ThumbnailBean a, ThumbnailBean b) {
                // b is compared with a, which gives descending order; Long.compare avoids the
                // overflow a subtraction could give.
                return Long.compare(b.getSize(), a.getSize());
            }
        });
        return result;
    }

    private static void queryUri(Context context, Uri base, String folderName, boolean video,
                                 ArrayList<ThumbnailBean> result) {
        // Filters by the MIME prefix; with a folder, the arguments become for example {"image/%",
        // "Camera"}.
        String selection = MediaStore.MediaColumns.MIME_TYPE + " LIKE ?";
        String[] args = {video ? "video/%" : "image/%"};
        if (!TextUtils.isEmpty(folderName)) {
            selection += " AND " + MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + "=?";
            args = new String[]{args[0], folderName};
        }
        String[] projection = PROJECTION;
        if (video) {
            // The video projection is a copy of the shared one, so PROJECTION itself is never
            // changed.
            projection = new String[PROJECTION.length + 1];
            System.arraycopy(PROJECTION, 0, projection, 0, PROJECTION.length);
            projection[PROJECTION.length] = MediaStore.Video.VideoColumns.DURATION;
        }
        Cursor cursor = null;
        try {
            // Each query is ordered on its own, but the two result sets are merged and sorted
            // again by query(), which also uses the fallback date.
            cursor = context.getContentResolver().query(base, projection, selection, args,
                    MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(1);
                // Rows without a path, or whose file is gone, are left out of the list.
                if (path == null || !new java.io.File(path).exists()) {
                    continue;
                }
                ThumbnailBean bean = new ThumbnailBean();
                bean.setUri(ContentUris.withAppendedId(base, cursor.getLong(0)));
                bean.setTitle(path);
                long taken = cursor.getLong(2);
                // DATE_TAKEN is in ms and DATE_ADDED in seconds, so the fallback is multiplied by
                // 1000 to sort on the same scale; for example 5 s becomes 5000 ms.
                bean.setSize(taken > 0 ? taken : cursor.getLong(3) * 1000L);
                MediaFormats.MediaFormat format = MediaFormats.getMediaFormat(path);
                // When MediaFormats does not know the path's extension, a fixed code is used, one
                // for videos and another for images.
                bean.setHeight(format != null ? format.code : (video ? 21 : 0));
                if (video) {
                    // The duration sits at index PROJECTION.length, i.e. 4, the column appended
                    // above.
                    bean.setDateAdded(cursor.getLong(PROJECTION.length));
                }
                result.add(bean);
            }
        } catch (SecurityException e) {
            // No storage permission: nothing to show.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Decodes at full size, without sampling. Any exception, including a uri that cannot be
     * opened, gives null, and try-with-resources closes the stream either way.
     */
    public static Bitmap decode(BitmapBean bean) {
        ContentResolver resolver = AppContextHolder.getContext().getContentResolver();
        try (InputStream in = resolver.openInputStream(bean.uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A video's first frame; its size goes to the callback first. A failure is sent as an error.
     */
    public static Bitmap decodeWithCallback(BitmapBean bean, BitmapCallback callback,
                                            BitmapLoader.ResultHandler handler, View view) {
        // The callback hears only about a non-null frame, and the handler hears only about an
        // exception; a null frame returns null with neither told. The retriever is released in
        // finally, and an error while releasing is ignored.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(AppContextHolder.getContext(), bean.uri);
            Bitmap bitmap = retriever.getFrameAtTime();
            if (bitmap != null && callback != null) {
                callback.onBitmapSized(bean, bitmap.getWidth(), bitmap.getHeight());
            }
            return bitmap;
        } catch (Exception e) {
            if (handler != null) {
                handler.sendError(bean, view);
            }
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
    }
}
