package com.dravelor.recorder.video.container.emoji.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

/**
 * A sticker pack the user has: bundled or downloaded zip (resType 1) or installed sticker app (resType
 * 0). Rows with status 1 are listed.
 */
@Entity
public class ExtraBean {
    @Id(autoincrement = true)
    private Long id;
    private String name;
    private String pkgName;
    private int type;
    private int resType;
    private int localIndex;
    private int status;
    private boolean buy;
    private int version;
    private String zipPath;
    private boolean downloadOnGP;
    private boolean dynamic;

    @Generated
    public ExtraBean(Long id, String name, String pkgName, int type, int resType, int localIndex, int status, boolean buy, int version, String zipPath, boolean downloadOnGP, boolean dynamic) {
        this.id = id;
        this.name = name;
        this.pkgName = pkgName;
        this.type = type;
        this.resType = resType;
        this.localIndex = localIndex;
        this.status = status;
        this.buy = buy;
        this.version = version;
        this.zipPath = zipPath;
        this.downloadOnGP = downloadOnGP;
        this.dynamic = dynamic;
    }

    @Generated
    public ExtraBean() {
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

    public String getPkgName() {
        return this.pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getResType() {
        return this.resType;
    }

    public void setResType(int resType) {
        this.resType = resType;
    }

    public int getLocalIndex() {
        return this.localIndex;
    }

    public void setLocalIndex(int localIndex) {
        this.localIndex = localIndex;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isBuy() {
        return this.buy;
    }

    public void setBuy(boolean buy) {
        this.buy = buy;
    }

    public int getVersion() {
        return this.version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getZipPath() {
        return this.zipPath;
    }

    public void setZipPath(String zipPath) {
        this.zipPath = zipPath;
    }

    public boolean isDownloadOnGP() {
        return this.downloadOnGP;
    }

    public void setDownloadOnGP(boolean downloadOnGP) {
        this.downloadOnGP = downloadOnGP;
    }

    public boolean isDynamic() {
        return this.dynamic;
    }

    public void setDynamic(boolean dynamic) {
        this.dynamic = dynamic;
    }

    public static ExtraBean create(String name, String pkgName, int type, int localIndex, boolean buy, int version,
                                   int resType, String zipPath, boolean downloadOnGP) {
        ExtraBean bean = new ExtraBean();
        bean.setName(name);
        bean.setPkgName(pkgName);
        bean.setType(type);
        bean.setLocalIndex(localIndex);
        bean.setBuy(buy);
        bean.setVersion(version);
        bean.setResType(resType);
        bean.setZipPath(zipPath);
        bean.setDownloadOnGP(downloadOnGP);
        bean.setStatus(1);
        return bean;
    }

    /**
     * An installed sticker app (resType 0).
     */
    public static ExtraBean create(String name, String pkgName, int type, int localIndex, boolean buy, boolean dynamic) {
        ExtraBean bean = new ExtraBean();
        bean.setName(name);
        bean.setPkgName(pkgName);
        bean.setType(type);
        bean.setLocalIndex(localIndex);
        bean.setBuy(buy);
        bean.setDynamic(dynamic);
        bean.setResType(0);
        bean.setStatus(1);
        return bean;
    }

    public boolean isType(int type) {
        return this.type == type;
    }

    public boolean isResType(int resType) {
        return this.resType == resType;
    }
}
