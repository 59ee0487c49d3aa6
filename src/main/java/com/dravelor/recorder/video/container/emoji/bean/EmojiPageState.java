package com.dravelor.recorder.video.container.emoji.bean;

/**
 * Where one pack's pages lie in the pager: the first page and how many pages it has.
 */
public class EmojiPageState {

    private int startPage;
    private int pageCount;

    public int getStartPage() {
        return startPage;
    }

    public void setStartPage(int startPage) {
        this.startPage = startPage;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }
}
