/*
 * Holds one MediaStore video row for a multi-type list adapter and always reports item type 0.
 * Name and path can be changed after construction; the other fields are set once. size holds the
 * MB text for display, and sizeBytes holds the raw byte count.
 */
package com.dravelor.recorder.bean;

import android.net.Uri;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One video row of the library list (MediaStore row). Item type 0.
 */
public class VideoBean implements MultiItemEntity {
    private int id;
    /** Size in bytes, as MediaStore gives it. */
    private String sizeBytes;
    private String name;
    /** Size in MB, e.g. "12.5". */
    private String size;
    private String path;
    private long duration;
    /** MediaStore DATE_MODIFIED, seconds as a numeric string. */
    private String dateModified;
    private Uri uri;

    public VideoBean(int id, String sizeBytes, String name, String size, String path, long duration,
                     String dateModified, Uri uri) {
        this.id = id;
        this.sizeBytes = sizeBytes;
        this.name = name;
        this.size = size;
        this.path = path;
        this.duration = duration;
        this.dateModified = dateModified;
        this.uri = uri;
    }

    @Override
    public int getItemType() {
        // Type 0 sets these rows apart from LinkBean rows (type 2), so the adapter can choose the
        // video layout.
        return 0;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSize() {
        return size;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDuration() {
        return duration;
    }

    public String getDate() {
        // This returns the modified time as a seconds string, not a formatted date.
        return dateModified;
    }

    public Uri getUri() {
        return uri;
    }
}
