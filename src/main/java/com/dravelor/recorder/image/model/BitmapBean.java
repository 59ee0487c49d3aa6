package com.dravelor.recorder.image.model;

import android.net.Uri;

/**
 * One bitmap to load: its media-type code (a MediaFormats code) and its uri.
 */
public class BitmapBean {
    public int mimeType;
    public Uri uri;
}
