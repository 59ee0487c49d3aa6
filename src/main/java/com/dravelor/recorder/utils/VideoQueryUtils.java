/*
 * Reads and writes video rows in the MediaStore external video table. queryVideosByPath builds
 * VideoBean objects for every row whose file path starts with a given prefix, newest modification
 * first, with ties ordered by ascending _ID. updateVideos writes bean fields back row by row,
 * matching on _ID. Both catch every Throwable and print it. The query then returns whatever it had
 * collected, and the update returns null.
 */
package com.dravelor.recorder.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dravelor.recorder.bean.VideoBean;
import com.dravelor.recorder.utils.file.SizeFormatter;

import java.io.File;
import java.util.ArrayList;

public class VideoQueryUtils {

    /**
     * An empty or null directory returns an empty list without querying. The match is a plain LIKE
     * prefix, so "/sdcard/Rec" also matches files under "/sdcard/Recordings", and any "%" or "_"
     * inside the directory acts as a wildcard.
     */
    public static ArrayList<VideoBean> queryVideosByPath(Context context, String directory) {
        Cursor cursor=null;
        ArrayList<VideoBean> videos = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            videos = new ArrayList<>();

            if (TextUtils.isEmpty(directory)) return videos;
            //查询所有video
            cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{
                            MediaStore.Video.Media._ID
                            , MediaStore.Video.Media.DATA
                            , MediaStore.Video.Media.DATE_MODIFIED
                            , MediaStore.Video.Media.SIZE
                            , MediaStore.Video.Media.DURATION
                            , MediaStore.Video.Media.DISPLAY_NAME
                    },
                    MediaStore.Video.Media.DATA + " like ? "     // 路径like 目录+文件名称
                    ,new String[]{directory+"%" }       // 路径参数
                    ,MediaStore.Video.Media.DATE_MODIFIED + " DESC, " + MediaStore.Video.Media._ID + " ASC");

            // A null cursor throws here. The Throwable catch absorbs it, so the caller gets the
            // empty list.
            if (cursor.moveToFirst()) {
                int idColumn = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                int dataColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                int dateModifiedColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED);
                int sizeColumn = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);
                int durationColumn = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
                int nameColumn = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);

                do {
                    // The SIZE column is parsed as a long. A null or non-numeric value throws,
                    // which ends the loop, and the rows already added are returned.
                    Double sizeDouble = SizeFormatter.formatSize(Long.parseLong(cursor.getString(sizeColumn)), 3);
                    // The row id serves twice: as the bean id and to build the item's content URI
                    // under the external video table.
                    videos.add(new VideoBean(cursor.getInt(idColumn), cursor.getString(sizeColumn),
                            cursor.getString(nameColumn), String.valueOf(sizeDouble),
                            cursor.getString(dataColumn), cursor.getLong(durationColumn),
                            cursor.getString(dateModifiedColumn),
                            ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cursor.getInt(idColumn))));

                } while (cursor.moveToNext());
            }

            // Both this return and the one after the catch hand back the same list. After a
            // failure it holds only the rows read before the error.
            return videos;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return videos;
    }

    /**
     * Sends one update per bean. If an update throws, the loop stops and the remaining beans are
     * not written. The method returns null on every path.
     */
    public static ArrayList<VideoBean> updateVideos(Context context, ArrayList<VideoBean> videoList) {
        Cursor cursor=null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            for (VideoBean video : videoList) {
                ContentValues values =new ContentValues();
                // The _ID is written and also used as the selection, so each update touches at
                // most the row with that id.
                values.put (MediaStore.Video.Media._ID, video.getId());
                values.put(MediaStore.Video.Media.DATA, video.getPath());
                values.put(MediaStore.Video.Media.DATE_MODIFIED, video.getDate());
                // SIZE holds bytes; the bean's getSize() is the MB text shown in the list.
                values.put(MediaStore.Video.Media.SIZE, new File(video.getPath()).length());
                values.put(MediaStore.Video.Media.DURATION, video.getDuration());
                values.put(MediaStore.Video.Media.DISPLAY_NAME, video.getName());

                // The id is turned into a string for the selection argument.
                contentResolver.update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values, MediaStore.Video.Media._ID + "=?", new String[]{video.getId()+""});
            }
            return null;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

}
