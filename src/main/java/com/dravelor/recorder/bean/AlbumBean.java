package com.dravelor.recorder.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A row of the album panel. type: 0 fixed album, 1 user album, 2 "New Album", 3 "Manage Album".
 * The id of an album is its folder path.
 */
public class AlbumBean implements MultiItemEntity {
    private String name;
    private String path;
    private int type;
    private int count;

    @Override
    public int getItemType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
