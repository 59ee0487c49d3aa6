package com.dravelor.recorder.webShare.beans;

import java.io.Serializable;

/**
 * One shared file: name, size in bytes, absolute path, type, and "data" = last modified time in ms.
 */
public class FileItem implements Serializable {
    private String name;
    private long size;
    private String path;
    private int type;
    private long data;

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setData(long data) {
        this.data = data;
    }
}
