/*
 * A single-method callback whose onEvent takes no arguments and returns nothing.
 */
package com.dravelor.recorder.floatmenu;

public interface FloatMenuCallback {
    void onEvent();
}
