package com.dravelor.recorder.ui.gallery;

/**
 * Asks the album page to show a mode (album grid or one album's photos) at a position.
 */
public interface RangeListener {
    void onRangeChanged(int mode, int position);
}
