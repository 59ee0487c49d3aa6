package com.dravelor.recorder.ui.gallery;

/**
 * Event: the gallery is no longer needed and closes.
 */
public class GalleryStub {
}
