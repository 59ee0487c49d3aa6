/*
 * A MediaMuxer shadow that extends the framework one and records, in static lists, each
 * orientation hint and each written sample. For each sample it keeps the track and presentation
 * time in writes and a copy of the bytes in data, at matching indexes. Sample writes are still
 * passed on to the framework shadow. clear empties all three lists, and as the resetter
 * Robolectric also runs it.
 */
package com.ox.av.muxer;

import android.media.MediaMuxer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaMuxer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Test shadow: the framework's MediaMuxer shadow, which also records the orientation hint and
 * every written sample (track, time, bytes).
 */
@Implements(MediaMuxer.class)
public class ShadowRecordingMuxer extends ShadowMediaMuxer {
    public static final List<Integer> hints = new ArrayList<>();
    public static final List<long[]> writes = new ArrayList<>();
    public static final List<byte[]> data = new ArrayList<>();

    @Resetter
    public static void clear() {
        hints.clear();
        writes.clear();
        data.clear();
    }

    @Implementation
    protected static void nativeSetOrientationHint(long nativeObject, int degrees) {
        // Only the degrees are kept, and this call is not passed on to the framework shadow.
        hints.add(degrees);
    }

    @Implementation
    protected static void nativeWriteSampleData(long nativeObject, int trackIndex, ByteBuffer byteBuf, int offset, int size,
                                                long presentationTimeUs, int flags) {
        byte[] bytes = new byte[size];
        // Reading through a duplicate leaves the caller's buffer position untouched, so the
        // framework shadow called below still finds the sample at offset.
        ByteBuffer copy = byteBuf.duplicate();
        copy.position(offset);
        copy.get(bytes);
        // writes and data are appended under one lock so their indexes stay paired if samples
        // arrive from more than one thread.
        synchronized (writes) {
            writes.add(new long[]{trackIndex, presentationTimeUs});
            data.add(bytes);
        }
        ShadowMediaMuxer.nativeWriteSampleData(nativeObject, trackIndex, byteBuf, offset, size, presentationTimeUs, flags);
    }
}
