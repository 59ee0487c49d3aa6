package com.dravelor.recorder.bean;

/**
 * A tile of the tools tab: icon resource and title.
 */
public class ToolAdapterItemInfo {
    private int image;
    private String title;

    public ToolAdapterItemInfo(int image, String title) {
        this.image = image;
        this.title = title;
    }

    public int getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }
}
