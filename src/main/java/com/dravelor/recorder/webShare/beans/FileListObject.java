package com.dravelor.recorder.webShare.beans;

import java.io.Serializable;
import java.util.List;

/**
 * The reply to the "list" action. Field names are the JSON names the page reads.
 */
public class FileListObject implements Serializable {
    private int code;
    private String model;
    private String ver;
    private List<FileItems> data;

    public void setCode(int code) {
        this.code = code;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public void setData(List<FileItems> data) {
        this.data = data;
    }
}
