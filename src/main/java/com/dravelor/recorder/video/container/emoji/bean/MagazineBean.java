package com.dravelor.recorder.video.container.emoji.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

/**
 * A downloaded magazine template.
 */
@Entity
public class MagazineBean {
    @Id(autoincrement = true)
    private Long id;
    private String name;
    private String apkUrl;
    private String author;
    private String authorUrl;
    private String downloadUrl;
    private int localIndex;
    private String icon;
    private String imageUrl;
    private String packageName;
    private String preview;
    private int srcImageNum;
    private String story;
    private int type;
    private boolean unLock;
    private int status;
    private int versionCode;
    private boolean supportVideo;

    @Generated
    public MagazineBean(Long id, String name, String apkUrl, String author, String authorUrl, String downloadUrl, int localIndex, String icon, String imageUrl, String packageName, String preview, int srcImageNum, String story, int type, boolean unLock, int status, int versionCode, boolean supportVideo) {
        this.id = id;
        this.name = name;
        this.apkUrl = apkUrl;
        this.author = author;
        this.authorUrl = authorUrl;
        this.downloadUrl = downloadUrl;
        this.localIndex = localIndex;
        this.icon = icon;
        this.imageUrl = imageUrl;
        this.packageName = packageName;
        this.preview = preview;
        this.srcImageNum = srcImageNum;
        this.story = story;
        this.type = type;
        this.unLock = unLock;
        this.status = status;
        this.versionCode = versionCode;
        this.supportVideo = supportVideo;
    }

    @Generated
    public MagazineBean() {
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

    public String getApkUrl() {
        return this.apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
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

    public String getDownloadUrl() {
        return this.downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public int getLocalIndex() {
        return this.localIndex;
    }

    public void setLocalIndex(int localIndex) {
        this.localIndex = localIndex;
    }

    public String getIcon() {
        return this.icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPreview() {
        return this.preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public int getSrcImageNum() {
        return this.srcImageNum;
    }

    public void setSrcImageNum(int srcImageNum) {
        this.srcImageNum = srcImageNum;
    }

    public String getStory() {
        return this.story;
    }

    public void setStory(String story) {
        this.story = story;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isUnLock() {
        return this.unLock;
    }

    public void setUnLock(boolean unLock) {
        this.unLock = unLock;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getVersionCode() {
        return this.versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public boolean isSupportVideo() {
        return this.supportVideo;
    }

    public void setSupportVideo(boolean supportVideo) {
        this.supportVideo = supportVideo;
    }
}
