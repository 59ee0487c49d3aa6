package com.dravelor.recorder.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A link row of the video list (the tutorial page). Item type 2.
 */
public class LinkBean implements MultiItemEntity {
    private String url;

    public LinkBean(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int getItemType() {
        return 2;
    }
}
