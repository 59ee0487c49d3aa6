package com.dravelor.recorder.video.container.emoji.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

/**
 * One background image of a downloaded background group.
 */
@Entity
public class BackgroundBean {
    @Id(autoincrement = true)
    private Long id;
    private String name;
    private int type;
    private String imageUrl;
    private int version;
    private String localPath;
    private String localIconPath;
    private Long categoryId;
    private String cacheRes;

    @Generated
    public BackgroundBean(Long id, String name, int type, String imageUrl, int version, String localPath, String localIconPath, Long categoryId, String cacheRes) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.imageUrl = imageUrl;
        this.version = version;
        this.localPath = localPath;
        this.localIconPath = localIconPath;
        this.categoryId = categoryId;
        this.cacheRes = cacheRes;
    }

    @Generated
    public BackgroundBean() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getVersion() {
        return this.version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getLocalPath() {
        return this.localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getLocalIconPath() {
        return this.localIconPath;
    }

    public void setLocalIconPath(String localIconPath) {
        this.localIconPath = localIconPath;
    }

    public Long getCategoryId() {
        return this.categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public String getCacheRes() {
        return this.cacheRes;
    }

    public void setCacheRes(String cacheRes) {
        this.cacheRes = cacheRes;
    }
}
