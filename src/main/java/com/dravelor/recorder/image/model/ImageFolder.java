/*
 * Holds one image folder's display data: a path, a file name cut from it, an image count, a cover
 * thumbnail whose checked flag it forwards, a name, a selection flag and a thumbnail list. Every
 * member is a plain setter or getter, with no checks.
 */
package com.dravelor.recorder.image.model;

import java.util.ArrayList;

public class ImageFolder {
    private String fileName;
    private int count = 0;
    private ThumbnailBean cover;
    private String name;
    private String path;
    private boolean selected;
    private ArrayList<ThumbnailBean> thumbnails;

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Stores the path, then takes the file name from the last slash onward, keeping the slash, so
     * /a/b gives /b. A path with no slash gives index -1 and substring throws, and a null path
     * throws at lastIndexOf.
     */
    public void setPathAndName(String path) {
        this.path = path;
        int index = this.path.lastIndexOf("/");
        this.fileName = this.path.substring(index);
    }

    public void setFileName(String mPath) {
        this.fileName = mPath;
    }

    public ThumbnailBean getCover() {
        return this.cover;
    }

    public void setCover(ThumbnailBean cover) {
        this.cover = cover;
    }

    public String getFileName() {
        return this.fileName;
    }

    public int getCount() {
        return this.count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setThumbnails(ArrayList<ThumbnailBean> thumbnails) {
        this.thumbnails = thumbnails;
    }

    public ArrayList<ThumbnailBean> getThumbnails() {
        return this.thumbnails;
    }

    /**
     * Reads the flag from the cover thumbnail, so setCover must run first or this throws a
     * NullPointerException, as setCoverChecked does too.
     */
    public boolean isCoverChecked() {
        return this.cover.isChecked();
    }

    public void setCoverChecked(boolean checked) {
        this.cover.setChecked(checked);
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
