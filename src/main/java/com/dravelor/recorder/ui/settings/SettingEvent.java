/*
 * Carries one settings change to event bus subscribers: a type number for the setting and its
 * label text.
 */
package com.dravelor.recorder.ui.settings;

public class SettingEvent {

    private int type;
    private String value;

    public SettingEvent(int type, String value) {
        this.type = type;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
