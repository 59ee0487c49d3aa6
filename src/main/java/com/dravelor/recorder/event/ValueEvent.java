/*
 * Holds one string, passed to the constructor and returned unchanged by getValue.
 */
package com.dravelor.recorder.event;

public class ValueEvent {

    private String value;

    public ValueEvent(String title) {
        this.value = title;
    }

    public String getValue() {
        return value;
    }

}
