/*
 * Callback for a finished load, optionally carrying a position.
 */
package com.dravelor.recorder.ui.gallery;

public interface GalleryListener {
    void onLoaded(boolean isComplete);

    void onLoadedWithPosition(boolean isComplete,int position);
}
