package com.dravelor.recorder.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A row of the screenshot grid: a photo (type 0), or a date header (type 1) when path is null.
 */
public class PhotoItem implements MultiItemEntity {
    private String path;
    private String date;

    public PhotoItem(String path, String date) {
        this.path = path;
        this.date = date;
    }

    public String getPath() {
        return path;
    }

    public String getDate() {
        return date;
    }

    @Override
    public int getItemType() {
        return path == null ? 1 : 0;
    }
}
