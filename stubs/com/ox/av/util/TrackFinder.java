// Stand-in for the maker's com.ox.av.util.TrackFinder (not served by any registry): finds a
// track of an android.media.MediaExtractor by MIME type prefix.
package com.ox.av.util;

import android.media.MediaExtractor;
import android.media.MediaFormat;

public class TrackFinder {

    /** The index of the first track whose MIME type starts with mimePrefix, or -1. */
    public static int findTrackIndex(MediaExtractor extractor, String mimePrefix) {
        int count = extractor.getTrackCount();
        for (int i = 0; i < count; i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                return i;
            }
        }
        return -1;
    }
}
