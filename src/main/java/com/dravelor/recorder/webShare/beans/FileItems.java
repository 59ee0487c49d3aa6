package com.dravelor.recorder.webShare.beans;

import java.io.Serializable;
import java.util.List;

/**
 * One group of shared files in the "list" reply.
 */
public class FileItems implements Serializable {
    private String group_name;
    private List<FileItem> items;

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public void setItems(List<FileItem> items) {
        this.items = items;
    }
}
