package com.dravelor.recorder.video.container.emoji.bean;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

/**
 * A downloaded background group; selectedId is the background chosen in it.
 */
@Entity
public class BackgroundCategoryBean {
    @Id(autoincrement = true)
    private Long id;
    private String name;
    private int type;
    private String zipFileUrl;
    private int version;
    private int localIndex;
    private String pkgName;
    private String localPath;
    private String localIconPath;
    private Long selectedId;
    private String cacheRes;

    /** Used to resolve relations */
    @Generated
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    @Generated
    private transient BackgroundCategoryBeanDao myDao;

    @Generated
    public BackgroundCategoryBean(Long id, String name, int type, String zipFileUrl, int version, int localIndex, String pkgName, String localPath, String localIconPath, Long selectedId, String cacheRes) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.zipFileUrl = zipFileUrl;
        this.version = version;
        this.localIndex = localIndex;
        this.pkgName = pkgName;
        this.localPath = localPath;
        this.localIconPath = localIconPath;
        this.selectedId = selectedId;
        this.cacheRes = cacheRes;
    }

    @Generated
    public BackgroundCategoryBean() {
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

    public String getZipFileUrl() {
        return this.zipFileUrl;
    }

    public void setZipFileUrl(String zipFileUrl) {
        this.zipFileUrl = zipFileUrl;
    }

    public int getVersion() {
        return this.version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getLocalIndex() {
        return this.localIndex;
    }

    public void setLocalIndex(int localIndex) {
        this.localIndex = localIndex;
    }

    public String getPkgName() {
        return this.pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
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

    public Long getSelectedId() {
        return this.selectedId;
    }

    public void setSelectedId(Long selectedId) {
        this.selectedId = selectedId;
    }

    public String getCacheRes() {
        return this.cacheRes;
    }

    public void setCacheRes(String cacheRes) {
        this.cacheRes = cacheRes;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    @Generated
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    @Generated
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    @Generated
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** called by internal mechanisms, do not call yourself. */
    @Generated
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getBackgroundCategoryBeanDao() : null;
    }
}
