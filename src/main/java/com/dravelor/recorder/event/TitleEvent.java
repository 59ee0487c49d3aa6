/*
 * Carries one title string, set in the constructor and returned by getTitle.
 */
package com.dravelor.recorder.event;

public class TitleEvent {

    private String title;

    public TitleEvent(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

}
