/*
 * Carries one message string, set in the constructor and read back through getMessage.
 */
package com.dravelor.recorder.event;

public class MessageEvent {

    private String message;

    public MessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

}
