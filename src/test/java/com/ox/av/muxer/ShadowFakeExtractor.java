/*
 * A Robolectric shadow for MediaExtractor that plays back in-memory media described by tests.
 * addFile registers tracks of timed samples under a path in a static map, and setDataSource looks
 * that path up. The read methods then walk the selected track by a sample index. Only one track is
 * selected at a time: selectTrack restarts at sample 0, advance steps on, and seekTo jumps to the
 * last key frame at or before a time. Past the end, or with no track selected, the sample queries
 * give -1 and advance gives false.
 */
package com.ox.av.muxer;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test shadow: a MediaExtractor over media files the test describes (tracks of timed samples),
 * since the framework shadow has no sample times or seeking.
 */
@Implements(MediaExtractor.class)
public class ShadowFakeExtractor {
    /**
     * Files registered by path, shared by every extractor instance. Calling addFile with an
     * existing path replaces its tracks, and reset empties the map between tests.
     */
    private static final Map<String, List<Track>> FILES = new HashMap<>();

    private List<Track> tracks;
    /**
     * Index of the selected track, or -1 when none is selected. position is the sample index
     * within that track.
     */
    private int selected = -1;
    private int position;

    public static class Track {
        final MediaFormat format;
        /**
         * The three lists run in parallel: entry i of each list describes sample i.
         */
        final List<Long> times = new ArrayList<>();
        final List<byte[]> samples = new ArrayList<>();
        final List<Integer> flags = new ArrayList<>();

        public Track(MediaFormat format) {
            this.format = format;
        }

        public Track sample(long timeUs, byte[] data, boolean sync) {
            times.add(timeUs);
            samples.add(data);
            // Key frames get BUFFER_FLAG_KEY_FRAME and others get 0. seekTo treats any nonzero
            // flag as a key frame.
            flags.add(sync ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
            return this;
        }
    }

    public static void addFile(String path, Track... tracks) {
        List<Track> list = new ArrayList<>();
        for (Track t : tracks) {
            list.add(t);
        }
        FILES.put(path, list);
    }

    @Resetter
    public static void reset() {
        FILES.clear();
    }

    @Implementation
    protected void setDataSource(String path) throws IOException {
        // An unregistered path throws IOException, as an unreadable source would.
        tracks = FILES.get(path);
        if (tracks == null) {
            throw new IOException("no media " + path);
        }
    }

    @Implementation
    protected int getTrackCount() {
        // Needs setDataSource first, since tracks is null until then.
        return tracks.size();
    }

    @Implementation
    protected MediaFormat getTrackFormat(int index) {
        return tracks.get(index).format;
    }

    @Implementation
    protected void selectTrack(int index) {
        // Only one index is kept, so selecting a track drops the previous selection and restarts
        // at sample 0.
        selected = index;
        position = 0;
    }

    @Implementation
    protected void unselectTrack(int index) {
        // Clears the selection whatever index is passed.
        selected = -1;
    }

    @Implementation
    protected int getSampleTrackIndex() {
        return current() == null ? -1 : selected;
    }

    private Track current() {
        // Gives the selected track while position is within its samples, otherwise null, and every
        // sample query and advance goes through it. For example, with 5 samples, position 5 gives
        // null.
        return selected >= 0 && position < tracks.get(selected).samples.size() ? tracks.get(selected) : null;
    }

    @Implementation
    protected int readSampleData(ByteBuffer buffer, int offset) {
        Track t = current();
        if (t == null) {
            return -1;
        }
        byte[] data = t.samples.get(position);
        // clear() resets position and limit to the whole capacity before the write at offset.
        // Afterwards position is offset and limit is offset plus the length, so the caller reads
        // exactly this sample. A sample larger than capacity minus offset throws
        // BufferOverflowException.
        buffer.clear();
        buffer.position(offset);
        buffer.put(data);
        buffer.position(offset);
        buffer.limit(offset + data.length);
        return data.length;
    }

    @Implementation
    protected long getSampleTime() {
        Track t = current();
        return t == null ? -1 : t.times.get(position);
    }

    @Implementation
    protected int getSampleFlags() {
        Track t = current();
        return t == null ? -1 : t.flags.get(position);
    }

    @Implementation
    protected boolean advance() {
        if (current() == null) {
            return false;
        }
        position++;
        // Returns false both when already past the end and when this step moves past the last
        // sample.
        return current() != null;
    }

    @Implementation
    protected void seekTo(long timeUs, int mode) {
        if (selected < 0) {
            return;
        }
        Track t = tracks.get(selected);
        // Keeps the last key frame whose time is at or before timeUs, or sample 0 when there is
        // none; mode is ignored. For example, with key frames at 0, 2 s and 4 s and a non-key
        // sample at 3 s, seeking to 3 s lands on the 2 s sample.
        int target = 0;
        for (int i = 0; i < t.times.size(); i++) {
            if (t.times.get(i) <= timeUs && t.flags.get(i) != 0) {
                target = i;
            }
        }
        position = target;
    }

    @Implementation
    protected void release() {
    }
}
