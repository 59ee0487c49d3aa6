package com.dravelor.recorder.video.container.emoji.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

/**
 * A downloaded emoji/filter group.
 */
@Entity
public class FilterCategoryBean {
    @Id(autoincrement = true)
    private Long id;
    private String name;
    private int type;
    private String categoryId;
    private String story;
    private int localIndex;
    private String iconUrl;
    private String lastUpdate;
    private String style;
    private String author;
    private String authorUrl;
    private String banner;
    private boolean usable;
    private String pkgName;
    private boolean downloadOnGP;
    private String firstFilterId;

    @Generated
    public FilterCategoryBean(Long id, String name, int type, String categoryId, String story, int localIndex, String iconUrl, String lastUpdate, String style, String author, String authorUrl, String banner, boolean usable, String pkgName, boolean downloadOnGP, String firstFilterId) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.categoryId = categoryId;
        this.story = story;
        this.localIndex = localIndex;
        this.iconUrl = iconUrl;
        this.lastUpdate = lastUpdate;
        this.style = style;
        this.author = author;
        this.authorUrl = authorUrl;
        this.banner = banner;
        this.usable = usable;
        this.pkgName = pkgName;
        this.downloadOnGP = downloadOnGP;
        this.firstFilterId = firstFilterId;
    }

    @Generated
    public FilterCategoryBean() {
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

    public String getCategoryId() {
        return this.categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getStory() {
        return this.story;
    }

    public void setStory(String story) {
        this.story = story;
    }

    public int getLocalIndex() {
        return this.localIndex;
    }

    public void setLocalIndex(int localIndex) {
        this.localIndex = localIndex;
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getLastUpdate() {
        return this.lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getStyle() {
        return this.style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getAuthor() {
        return this.author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthorUrl() {
        return this.authorUrl;
    }

    public void setAuthorUrl(String authorUrl) {
        this.authorUrl = authorUrl;
    }

    public String getBanner() {
        return this.banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public boolean isUsable() {
        return this.usable;
    }

    public void setUsable(boolean usable) {
        this.usable = usable;
    }

    public String getPkgName() {
        return this.pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public boolean isDownloadOnGP() {
        return this.downloadOnGP;
    }

    public void setDownloadOnGP(boolean downloadOnGP) {
        this.downloadOnGP = downloadOnGP;
    }

    public String getFirstFilterId() {
        return this.firstFilterId;
    }

    public void setFirstFilterId(String firstFilterId) {
        this.firstFilterId = firstFilterId;
    }
}
