package com.ox.av.muxer;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.dravelor.recorder.video.RecordTimeChecker;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Cuts and/or rotates a video by copying its samples into a new MP4, without re-encoding.
 * actionType 0 keeps everything, 1 keeps startMs..endMs, 2 removes startMs..endMs
 * (see RecordTimeChecker). Kept timestamps are shifted so that no gap is left. The callback runs on
 * the cutter's own thread.
 */
public class VideoCutter {

    private File src;
    private File dst;
    private int rotation;
    private long startMs;
    private long endMs;
    private int actionType;
    private CutCallback callback;

    public VideoCutter(File src, File dst, int rotation, long startMs, long endMs, int actionType, CutCallback callback) {
        this.src = src;
        this.dst = dst;
        this.rotation = rotation;
        this.startMs = startMs;
        this.endMs = endMs;
        this.actionType = actionType;
        this.callback = callback;
    }

    public void start() {
        new Thread("VideoCutter") {
            @Override
            public void run() {
                boolean success;
                try {
                    success = cut();
                } catch (Exception e) {
                    e.printStackTrace();
                    success = false;
                }
                if (callback != null) {
                    if (success) {
                        callback.onSuccess(dst);
                    } else {
                        callback.onFailed();
                    }
                }
            }
        }.start();
    }

    private boolean cut() throws Exception {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(src.getAbsolutePath());
            dst.delete();
            muxer = new MediaMuxer(dst.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // MediaMuxer accepts only 0, 90, 180 or 270.
            muxer.setOrientationHint(rotation % 360);
            int trackCount = extractor.getTrackCount();
            int[] muxerTracks = new int[trackCount];
            int bufferSize = 1 << 20;
            boolean hasTrack = false;
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                muxerTracks[i] = -1;
                if (mime != null && (mime.startsWith("video/") || mime.startsWith("audio/"))) {
                    muxerTracks[i] = muxer.addTrack(format);
                    hasTrack = true;
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    }
                }
            }
            if (!hasTrack) {
                return false;
            }
            muxer.start();
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // The length of the removed span in microseconds.
            long removedUs = (endMs - startMs) * 1000;
            for (int i = 0; i < trackCount; i++) {
                if (muxerTracks[i] < 0) {
                    continue;
                }
                extractor.selectTrack(i);
                extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                // A video run is written from its first sync sample on, as a decoder shows nothing
                // before a key frame; audio samples are all sync.
                boolean video = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME).startsWith("video/");
                boolean inRun = false;
                while (true) {
                    buffer.clear();
                    int size = extractor.readSampleData(buffer, 0);
                    if (size < 0) {
                        break;
                    }
                    long ptsUs = extractor.getSampleTime();
                    inRun = RecordTimeChecker.isWithinRange(ptsUs, actionType, startMs, endMs) && (inRun || !video
                            || (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0);
                    if (inRun) {
                        if (actionType == 1) {
                            ptsUs -= startMs * 1000;
                        } else if (actionType == 2 && ptsUs >= endMs * 1000) {
                            ptsUs -= removedUs;
                        }
                        info.offset = 0;
                        info.size = size;
                        info.presentationTimeUs = ptsUs;
                        info.flags = extractor.getSampleFlags();
                        muxer.writeSampleData(muxerTracks[i], buffer, info);
                    }
                    if (!extractor.advance()) {
                        break;
                    }
                }
                extractor.unselectTrack(i);
            }
            muxer.stop();
            return true;
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public interface CutCallback {
        void onFailed();

        void onSuccess(File dstFile);
    }
}
