// Stand-in for the maker's com.ox.av.player.TrackFinder and its PlaybackController (not served
// by any registry): decodes a file's video track with android.media.MediaCodec onto a Surface,
// paced by a MediaClock, on a thread of its own.
package com.ox.av.player;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;

public class TrackFinder {

    private static final String TAG = "TrackFinder";
    private static final long TIMEOUT_US = 10000L;

    private final File sourceFile;
    private final Surface outputSurface;
    private final MediaClock clock;

    /** Checks that the file can be read and has a video track. */
    public TrackFinder(File sourceFile, Surface outputSurface, MediaClock clock) throws IOException {
        if (!sourceFile.canRead()) {
            throw new FileNotFoundException("Unable to read " + sourceFile);
        }
        this.sourceFile = sourceFile;
        this.outputSurface = outputSurface;
        this.clock = clock;
        MediaExtractor extractor = openExtractor();
        extractor.release();
    }

    private MediaExtractor openExtractor() throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(sourceFile.getAbsolutePath());
        } catch (IllegalArgumentException e) {
            extractor.release();
            throw new IOException("Unable to open " + sourceFile, e);
        }
        int track = com.ox.av.util.TrackFinder.findTrackIndex(extractor, "video/");
        if (track < 0) {
            extractor.release();
            throw new IOException("No video track in " + sourceFile);
        }
        extractor.selectTrack(track);
        return extractor;
    }

    /** Decodes until the end (or forever when looping) or until the controller stops. */
    private void decode(PlaybackController controller) throws IOException, InterruptedException {
        MediaExtractor extractor = openExtractor();
        MediaCodec decoder = null;
        try {
            MediaFormat format = extractor.getTrackFormat(extractor.getSampleTrackIndex());
            decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            decoder.configure(format, outputSurface, null, 0);
            decoder.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            clock.reset();
            while (controller.awaitPlaying()) {
                if (!inputDone) {
                    int inIndex = decoder.dequeueInputBuffer(TIMEOUT_US);
                    if (inIndex >= 0) {
                        ByteBuffer buffer = decoder.getInputBuffer(inIndex);
                        int size = extractor.readSampleData(buffer, 0);
                        if (size < 0) {
                            decoder.queueInputBuffer(inIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            decoder.queueInputBuffer(inIndex, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int outIndex = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outIndex >= 0) {
                    boolean render = info.size != 0;
                    if (render) {
                        clock.waitUntil(info.presentationTimeUs);
                    }
                    decoder.releaseOutputBuffer(outIndex, render);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        if (!controller.isLoop()) {
                            return;
                        }
                        extractor.seekTo(0L, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                        decoder.flush();
                        inputDone = false;
                        clock.reset();
                    }
                }
            }
        } finally {
            if (decoder != null) {
                decoder.stop();
                decoder.release();
            }
            extractor.release();
        }
    }

    /** Told when playback has ended or failed. */
    public interface PlaybackListener {
        void onPlaybackStopped();
    }

    /**
     * Plays a TrackFinder on a thread of its own. The first play() starts the thread, pause() holds
     * it before the next frame, a later play() resumes it.
     */
    public static class PlaybackController implements Runnable {

        private final TrackFinder player;
        private final PlaybackListener listener;
        private final Object lock = new Object();
        private Thread thread;
        private boolean paused;
        private volatile boolean loop;

        public PlaybackController(TrackFinder player, PlaybackListener listener) {
            this.player = player;
            this.listener = listener;
        }

        public void setLoop(boolean loop) {
            this.loop = loop;
        }

        boolean isLoop() {
            return loop;
        }

        public void play() {
            synchronized (lock) {
                paused = false;
                player.clock.resume();
                if (thread == null) {
                    thread = new Thread(this, TAG);
                    thread.setDaemon(true);
                    thread.start();
                } else {
                    lock.notifyAll();
                }
            }
        }

        public void pause() {
            synchronized (lock) {
                if (!paused) {
                    paused = true;
                    player.clock.pause();
                }
            }
        }

        /** Blocks while paused; false once the thread is interrupted. */
        boolean awaitPlaying() throws InterruptedException {
            synchronized (lock) {
                while (paused) {
                    lock.wait();
                }
            }
            return !Thread.currentThread().isInterrupted();
        }

        @Override
        public void run() {
            try {
                player.decode(this);
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "playback failed", e);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                if (listener != null) {
                    listener.onPlaybackStopped();
                }
            }
        }
    }
}
