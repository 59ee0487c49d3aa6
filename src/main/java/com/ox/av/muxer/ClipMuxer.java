/*
 * Builds an MPEG-4 file from a video file and an audio file on background threads. The whole video
 * track is copied, but only a time-selected part of the audio track. start() creates a
 * HandlerThread whose EventHandler runs setupMuxer on MSG_START, then launches VideoCopyThread and
 * AudioRangeThread, which write concurrently into the same started muxer. Each copy thread
 * releases its extractor and posts a done message. The handler stops the muxer only after both
 * messages have arrived, then reports to the MuxerCallback. A setup failure, cancel, abort or
 * interrupt goes through MSG_FAILED, which copies the video file to the output path and reports
 * onFailure. Both copy loops poll the shared cancelled flag.
 */
package com.ox.av.muxer;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.ox.av.util.TrackFinder;
import com.ox.component.utils.FileUtils;
import com.dravelor.recorder.video.RecordTimeChecker;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * 裁剪语音
 */
public class ClipMuxer {

    private MediaMuxer muxer;
    /**
     * Muxer track numbers assigned in setupMuxer; they stay -1 until then.
     */
    private int videoTrackIndex = -1;
    private int audioTrackIndex = -1;
    /**
     * Read-buffer sizes taken from the track formats in setupMuxer, with defaults when the format
     * has no KEY_MAX_INPUT_SIZE.
     */
    private int videoBufferSize;
    private int audioBufferSize;

    private String threadName = "AVMuxerTool";
    private HandlerThread handlerThread;
    private Handler handler;
    /**
     * Message codes routed by EventHandler; MSG_ABORT and MSG_INTERRUPT both end up as MSG_FAILED.
     */
    private final int MSG_START = 0;
    private final int MSG_CANCEL = 1;
    private final int MSG_FAILED = 2;
    private final int MSG_FINISHED = 3;
    private final int MSG_VIDEO_DONE = 4;
    private final int MSG_ABORT = 5;
    private final int MSG_AUDIO_DONE = 6;
    private final int MSG_INTERRUPT = 7;

    private MuxerCallback listener;
    private MediaExtractor videoExtractor;
    private MediaExtractor audioExtractor;
    private String outputPath;
    private String videoPath;
    private String audioPath;
    /**
     * startTime and endTime are in milliseconds and are multiplied by 1000 wherever they are
     * compared with extractor times in microseconds. cutMode 1 keeps audio from startTime on, and
     * cutMode 2 removes the span between them.
     */
    private long startTime, endTime;
    private int cutMode;
    /**
     * videoDone and audioDone are touched only on the handler thread; cancelled is read by both
     * copy threads.
     */
    private boolean videoDone = false, audioDone = false, cancelled = false;

    public void setListener(MuxerCallback listener) {
        this.listener = listener;
    }

    public ClipMuxer(String videoPath, String audioPath, String outputPath, int sampleRate,
                     long startTime, long endTime, int cutMode) {
        super();
        this.videoPath = videoPath;
        this.audioPath = audioPath;
        this.outputPath = outputPath;
        this.startTime = startTime;
        this.endTime = endTime;
        this.cutMode = cutMode;
    }

    /**
     * May run once per instance; a second call finds handlerThread set and throws. Setup itself
     * runs later on the handler thread, not on the caller's.
     */
    public void start() {
        if (handlerThread != null) {
            throw new IllegalStateException();
        }
        handlerThread = new HandlerThread(threadName);
        handlerThread.start();
        handler = new EventHandler(handlerThread.getLooper());
        handler.sendEmptyMessage(MSG_START);
    }

    /**
     * Returns true only when both extractors are open, both tracks are added and the muxer is
     * started; any exception leaves it false and may leave extractors open for the caller to
     * release.
     */
    private boolean setupMuxer() {
        boolean status = false;
        try {
            File dstFile = new File(outputPath);
            dstFile.delete();//如果存在删除文件
            dstFile.createNewFile();//创建新的文件
            String dstVideoPath = dstFile.getAbsolutePath();
            videoExtractor = new MediaExtractor();
            videoExtractor.setDataSource(videoPath);

            audioExtractor = new MediaExtractor();
            audioExtractor.setDataSource(audioPath);

            muxer = new MediaMuxer(dstVideoPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            // This local shadows the field: the extractor's index stays local, while the field
            // receives the muxer's track number at addTrack.
            int videoTrackIndex = TrackFinder.findTrackIndex(videoExtractor, "video/");
            MediaFormat videoFormat = videoExtractor.getTrackFormat(videoTrackIndex);
            videoExtractor.selectTrack(videoTrackIndex);
            videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5);
            videoBufferSize = 1 << 20;
            try {
                videoBufferSize = videoFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.videoTrackIndex = muxer.addTrack(videoFormat);

            int audioTrackIndex = TrackFinder.findTrackIndex(audioExtractor, "audio/");
            MediaFormat audioFormat = audioExtractor.getTrackFormat(audioTrackIndex);
            audioExtractor.selectTrack(audioTrackIndex);
            audioFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5);
            audioBufferSize = 500 * 1024;
            try {
                audioBufferSize = audioFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.audioTrackIndex = muxer.addTrack(audioFormat);

            // Started before the copy threads exist, since writeSampleData is allowed only on a
            // started muxer.
            muxer.start();
            status = true;
        } catch (Exception ignored) {

        }
        return status;
    }


    /**
     * Copies audio samples chosen by mode and the time range, and shifts their timestamps so that
     * the kept audio has no gap.
     */
    private class AudioRangeThread extends Thread {
        private MediaMuxer muxer;
        private MediaExtractor extractor;
        private int indexTrack;
        private int bufferSize;
        private int offset;
        private long startTime;
        private long endTime;
        private int mode;

        /**
         * offset is the byte position in the buffer where each sample is read and where BufferInfo
         * says it begins.
         */
        public AudioRangeThread(MediaMuxer target, MediaExtractor src, int index, int bufferSize, int mode, long startTime, long endTime, int offset) {
            this.muxer = target;
            this.extractor = src;
            this.indexTrack = index;
            this.bufferSize = bufferSize;
            this.mode = mode;
            this.startTime = startTime;
            this.endTime = endTime;
            this.offset = offset;
        }


        @Override
        public void run() {
            ByteBuffer inputBuffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean isDone = false;
            extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            // SEEK_TO_CLOSEST_SYNC can land before startTime, so without this one-shot flag the
            // same seek would repeat on every pass and the loop would never move forward.
            boolean change = true;
            // Length of the removed span in microseconds; for example, startTime 2000 and endTime
            // 5000 give (5000 - 2000) * 1000 = 3,000,000.
            long duration = (endTime - startTime) * 1000;
            while (!isDone && !cancelled) {
                // The sample time is converted to milliseconds so it can be compared with
                // startTime and endTime.
                long startTimeVisible = extractor.getSampleTime() / 1000;
                switch (mode) {
                    case 1:
                        // keep only the part from startTime on: jump ahead once
                        if (startTimeVisible < startTime && change) {
                            extractor.seekTo(startTime * 1000, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                            change = false;
                        }
                        break;
                    case 2:
                        // drop the part between startTime and endTime: jump over it once
                        if (startTimeVisible > startTime && startTimeVisible < endTime && change) {
                            extractor.seekTo(endTime * 1000, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                            change = false;
                        }
                        break;
                    default:
                        break;
                }

                info.offset = this.offset;
                info.size = extractor.readSampleData(inputBuffer, offset);
                if (info.size < 0) {
                    isDone = true;
                    info.size = 0;
                } else {
                    long timeStamp = extractor.getSampleTime();
                    // Only samples the checker accepts for this mode are written; the others are
                    // still advanced past.
                    if (RecordTimeChecker.isWithinRange(timeStamp, mode, startTime, endTime)) {
                        // In mode 2, samples after the cut move back by the cut length; with the
                        // values above, 6,000,000 µs becomes 3,000,000 µs. In mode 1 with
                        // startTime 2000, a sample at 2,500,000 µs becomes 500,000 µs.
                        if (mode == 2 && timeStamp > endTime * 1000) {
                            timeStamp -= duration;
                        } else if (mode == 1) {
                            timeStamp -= startTime * 1000;
                        }
                        info.presentationTimeUs = timeStamp;
                        info.flags = extractor.getSampleFlags();
                        muxer.writeSampleData(indexTrack, inputBuffer, info);
                    }
                    extractor.advance();
                }
            }
            // This thread owns the extractor once it starts, so it releases it here before posting
            // the done message.
            extractor.release();

            // Posted even when the loop ended through cancelled, so the handler always gets this
            // thread's completion.
            handler.sendEmptyMessage(MSG_AUDIO_DONE);
        }
    }

    /**
     * Copies every video sample with its original timestamp and flags.
     */
    private class VideoCopyThread extends Thread {
        private MediaMuxer muxer;
        private MediaExtractor extractor;
        private int indexTrack;
        private int bufferSize;
        private int offset;

        public VideoCopyThread(MediaMuxer target, MediaExtractor src, int index, int bufferSize, int offset) {
            this.muxer = target;
            this.extractor = src;
            this.indexTrack = index;
            this.bufferSize = bufferSize;
            this.offset = offset;
        }

        @Override
        public void run() {
            ByteBuffer inputBuffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean isDone = false;
            extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            while (!isDone && !cancelled) {
                info.offset = this.offset;
                info.size = extractor.readSampleData(inputBuffer, offset);
                if (info.size < 0) {
                    isDone = true;
                    info.size = 0;
                    // continue goes back to the loop test, which now ends the loop.
                    continue;
                } else {
                    info.presentationTimeUs = extractor.getSampleTime();
                    info.flags = extractor.getSampleFlags();
                    muxer.writeSampleData(indexTrack, inputBuffer, info);
                    extractor.advance();
                }
            }
            extractor.release();

            handler.sendEmptyMessage(MSG_VIDEO_DONE);
        }
    }


    private class EventHandler extends Handler {
        EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_START:
                    // Both threads share the one muxer; each writes only to its own track number.
                    if (setupMuxer()) {
                        (new VideoCopyThread(muxer, videoExtractor, videoTrackIndex, videoBufferSize, 0)).start();
                        (new AudioRangeThread(muxer, audioExtractor, audioTrackIndex, audioBufferSize, cutMode, startTime, endTime, 0)).start();
                    } else {
                        // No copy thread was started, so the extractors are released here.
                        if (videoExtractor != null) {
                            videoExtractor.release();
                        }
                        if (audioExtractor != null) {
                            audioExtractor.release();
                        }
                        // Posted through the queue, so the cleanup runs in a separate pass of the
                        // handler.
                        handler.sendEmptyMessage(MSG_FAILED);
                    }
                    break;
                case MSG_FAILED:
                case MSG_CANCEL:
                    if (muxer != null) {
                        try {
                            try {
                                // stop throws IllegalStateException when the muxer was never
                                // started or holds no samples; catching it here still lets release
                                // and the video copy run.
                                muxer.stop();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                            muxer.release();
                            FileUtils.copyFile(videoPath, outputPath, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (listener != null) {
                        listener.onFailure();
                    }
                    if (handlerThread != null) {
                        // quitSafely lets messages already queued be handled before the looper
                        // exits.
                        handlerThread.quitSafely();
                    }
                    break;
                case MSG_VIDEO_DONE:
                    videoDone = true;
                    // Whichever done message arrives second triggers MSG_FINISHED, so the order in
                    // which the threads finish does not matter.
                    if (videoDone && audioDone) {
                        handler.sendEmptyMessage(MSG_FINISHED);
                    }
                    break;
                case MSG_AUDIO_DONE:
                    audioDone = true;
                    if (videoDone && audioDone) {
                        handler.sendEmptyMessage(MSG_FINISHED);
                    }
                    break;
                case MSG_FINISHED:
                    try {
                        muxer.stop();
                        muxer.release();
                        if (listener != null) {
                            listener.onSuccess();
                        }
                        if (handlerThread != null) {
                            handlerThread.quitSafely();
                        }
                    } catch (IllegalStateException e) {
                        // If stop fails, the muxer is still released and onFailure is reported,
                        // but no video copy is made on this path.
                        e.printStackTrace();
                        try {
                            muxer.release();
                        } catch (IllegalStateException releaseError) {
                            releaseError.printStackTrace();
                        }
                        if (listener != null) {
                            listener.onFailure();
                        }
                        if (handlerThread != null) {
                            handlerThread.quitSafely();
                        }
                    }
                    break;
                case MSG_ABORT:
                case MSG_INTERRUPT:
                    handler.sendEmptyMessage(MSG_FAILED);
                    break;
            }
        }
    }


    /**
     * Both methods are called on the handler thread, not on the thread that called start().
     */
    public interface MuxerCallback {
        void onSuccess();

        void onFailure();
    }
}
