/*
 * Declares five constants, CENTER plus one edge-centre per side.
 */
package com.dravelor.recorder.image.util;

public enum MODEL {
    CENTER,
    TOP_CENTER,
    LEFT_CENTER,
    RIGHT_CENTER,
    BOTTOM_CENTER;
}
