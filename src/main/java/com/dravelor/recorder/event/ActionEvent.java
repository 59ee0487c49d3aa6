/*
 * Wraps one integer code in an event object. The factories return new instances for the fixed
 * codes 110 through 114, and the public constructor takes any other code.
 */
package com.dravelor.recorder.event;

public class ActionEvent {

    public int code;

    public ActionEvent(int code) {
        this.code = code;
    }

    public static ActionEvent createCode110() {
        return new ActionEvent(110);
    }

    public static ActionEvent createCode111() {
        return new ActionEvent(111);
    }

    public static ActionEvent createCode112() {
        return new ActionEvent(112);
    }

    public static ActionEvent createCode113() {
        return new ActionEvent(113);
    }

    public static ActionEvent createCode114() {
        return new ActionEvent(114);
    }
}
