package com.dravelor.recorder.ui.gallery;

/**
 * A gallery page reports that it became ready (its pager position).
 */
public interface PositionListener {
    void onPositionChanged(int position);
}
