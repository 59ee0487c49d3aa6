package com.dravelor.recorder.video.container.emoji.bean;

import com.dravelor.recorder.video.container.module.EmojiBean;

import java.util.ArrayList;

/**
 * One page of the emoji pager: which pack (package name and pack type) and which slice of it
 * (page index times items per page), with the grid layout the page is drawn with. The items are
 * filled in once by EmojiManager.loadPageItems and cached here until the page is marked dirty.
 */
public class EmojiGroup {

    private int type;
    private int pageIndex;
    private String packageName;
    private int columnCount;
    private int itemsPerPage;
    private int margin;
    private int verticalSpacing;
    private int cellWidth;
    private int contentWidth;
    private int contentHeight;
    private int cellHeight;
    private int gridHeight;
    private int flags;
    private boolean dirty;
    private ArrayList<EmojiBean> emojis;

    public EmojiGroup(int type, int pageIndex, String packageName, int columnCount, int itemsPerPage, int margin,
                      int verticalSpacing, int cellWidth, int contentWidth, int contentHeight, int cellHeight,
                      int gridHeight, int flags) {
        this.type = type;
        this.pageIndex = pageIndex;
        this.packageName = packageName;
        this.columnCount = columnCount;
        this.itemsPerPage = itemsPerPage;
        this.margin = margin;
        this.verticalSpacing = verticalSpacing;
        this.cellWidth = cellWidth;
        this.contentWidth = contentWidth;
        this.contentHeight = contentHeight;
        this.cellHeight = cellHeight;
        this.gridHeight = gridHeight;
        this.flags = flags;
    }

    public boolean isType(int type) {
        return this.type == type;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public int getItemsPerPage() {
        return itemsPerPage;
    }

    public int getVerticalSpacing() {
        return verticalSpacing;
    }

    public int getCellWidth() {
        return cellWidth;
    }

    public int getCellHeight() {
        return cellHeight;
    }

    public int getContentWidth() {
        return contentWidth;
    }

    public int getContentHeight() {
        return contentHeight;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public ArrayList<EmojiBean> getEmojis() {
        return emojis;
    }

    public void setEmojis(ArrayList<EmojiBean> emojis) {
        this.emojis = emojis;
    }
}
