/*
 * The call order is start, then any number of pause/resume calls, then stop. start builds the
 * muxer, the video encoder and its input surface, the virtual display and the optional audio. It
 * then starts one thread that drains video and, with audio, another that alternates a microphone
 * read with an audio drain. Track indexes, pause offsets and last timestamps are shared between
 * threads under lock, and running is the volatile flag that ends the loops. When start fails,
 * release runs and running stays false, so stop only releases.
 */
package com.dravelor.recorder.record.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;

/**
 * One screen recording: the projection's virtual display draws into a surface-input video encoder,
 * the microphone (when an AudioEncoder is given) feeds an AAC encoder, and both go into an MP4
 * muxer at dstPath. While paused, encoded samples are dropped and later timestamps are shifted back
 * by the paused time. stop() finishes the file before it returns.
 * With a watermark (API 23 and later), the display draws into an ImageReader instead, and each of
 * its frames is drawn with the watermark over it, both scaled to the frame, onto the encoder's
 * input surface on a thread of the session's own.
 */
public class RecordSession {
    /**
     * Also used as the name of the virtual display.
     */
    private static final String TAG = "RecordSession";
    /**
     * Each dequeue waits at most 10 ms, so the loops check running again between waits.
     */
    private static final long TIMEOUT_US = 10000;

    private final VideoEncoder videoConfig;
    private final AudioEncoder audioConfig;
    private final int densityDpi;
    private final MediaProjection projection;
    private final String dstPath;
    private final Bitmap watermark;

    private MediaCodec videoCodec;
    private MediaCodec audioCodec;
    private Surface inputSurface;
    private VirtualDisplay virtualDisplay;
    private ImageReader imageReader;
    private HandlerThread watermarkThread;
    /**
     * Created on the first image and reused for every later frame.
     */
    private Bitmap frame;
    private AudioRecord audioRecord;
    /**
     * Sized to the chosen AudioRecord read size.
     */
    private byte[] pcm;
    private MediaMuxer muxer;
    private final Object lock = new Object();
    /**
     * Stays -1 until the track's output format arrives in addTrack.
     */
    private int videoTrack = -1;
    private int audioTrack = -1;
    private boolean muxerStarted;
    /**
     * Last timestamps written per track, after the pause shift; writeSample drops earlier samples
     * so the muxer's times never go back.
     */
    private long lastVideoPtsUs;
    private long lastAudioPtsUs;
    private boolean paused;
    /**
     * Set on resume, so video is dropped until a key frame arrives.
     */
    private boolean awaitKeyFrame;
    private long pauseStartUs;
    /**
     * Total paused time, subtracted from every later sample's timestamp.
     */
    private long pausedUs;
    private volatile boolean running;
    private Thread videoThread;
    private Thread audioThread;
    private final MediaProjection.Callback projectionCallback = new MediaProjection.Callback() {
    };

    public RecordSession(VideoEncoder videoConfig, AudioEncoder audioConfig, int densityDpi,
                         MediaProjection projection, String dstPath, Bitmap watermark) {
        this.videoConfig = videoConfig;
        this.audioConfig = audioConfig;
        this.densityDpi = densityDpi;
        this.projection = projection;
        this.dstPath = dstPath;
        this.watermark = watermark;
    }

    public void start() {
        try {
            muxer = new MediaMuxer(dstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            videoCodec = videoConfig.createCodec();
            // MediaCodec needs the input surface to be created after configure and before start.
            inputSurface = videoCodec.createInputSurface();
            videoCodec.start();
            // Android 14 asks for a callback before the virtual display is created.
            projection.registerCallback(projectionCallback, new Handler(Looper.getMainLooper()));
            Surface displaySurface = inputSurface;
            // lockHardwareCanvas, which the encoder's surface needs, came with API 23.
            if (watermark != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                watermarkThread = new HandlerThread("record-watermark");
                watermarkThread.start();
                // The reader holds at most 2 images, and each one must be closed before another
                // can be acquired.
                imageReader = ImageReader.newInstance(videoConfig.width, videoConfig.height, PixelFormat.RGBA_8888, 2);
                imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                    @Override
                    public void onImageAvailable(ImageReader reader) {
                        drawWatermarked(reader);
                    }
                }, new Handler(watermarkThread.getLooper()));
                displaySurface = imageReader.getSurface();
            }
            virtualDisplay = projection.createVirtualDisplay(TAG, videoConfig.width, videoConfig.height, densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, displaySurface, null, null);
            if (audioConfig != null) {
                startAudio();
            }
        } catch (Exception e) {
            Log.e(TAG, "start failed", e);
            // Releases whatever was created before the failure; running stays false, so no thread
            // starts.
            release();
            return;
        }
        // Set before the threads start, so their loops run.
        running = true;
        videoThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    drain(videoCodec, true);
                }
            }
        }, "record-video");
        videoThread.start();
        if (audioCodec != null) {
            audioThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // One input step and one output step per round, each waiting at most
                    // TIMEOUT_US.
                    while (running) {
                        feedAudio(false);
                        drain(audioCodec, false);
                    }
                }
            }, "record-audio");
            audioThread.start();
        }
    }

    /**
     * A microphone that cannot be opened leaves the recording video only.
     */
    private void startAudio() {
        int channelConfig = audioConfig.channelConfig();
        int minSize = AudioRecord.getMinBufferSize(audioConfig.sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        // At least 4096 bytes; a negative error code from getMinBufferSize also ends up as 4096.
        // AudioRecord's own buffer is twice that.
        int size = Math.max(minSize, 4096);
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, audioConfig.sampleRate, channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT, size * 2);
            audioCodec = audioConfig.createCodec();
            audioCodec.start();
            audioRecord.startRecording();
            pcm = new byte[size];
        } catch (Exception e) {
            Log.e(TAG, "audio unavailable, recording video only", e);
            // audioCodec is left null, so start() creates no audio thread and addTrack starts the
            // muxer with the video track alone.
            releaseAudio();
        }
    }

    /**
     * Rows of the image may be longer than the frame (row padding); only the frame's part is drawn.
     */
    private void drawWatermarked(ImageReader reader) {
        Image image = reader.acquireNextImage();
        if (image == null) {
            return;
        }
        try {
            Image.Plane plane = image.getPlanes()[0];
            if (frame == null) {
                // Row stride divided by pixel stride gives the padded width: a 1080-wide frame
                // with a 4352-byte row stride and 4-byte pixels makes a 1088-pixel bitmap, which
                // copyPixelsFromBuffer needs to take the whole buffer.
                frame = Bitmap.createBitmap(plane.getRowStride() / plane.getPixelStride(), image.getHeight(), Bitmap.Config.ARGB_8888);
            }
            frame.copyPixelsFromBuffer(plane.getBuffer());
            Rect bounds = new Rect(0, 0, videoConfig.width, videoConfig.height);
            Canvas canvas = inputSurface.lockHardwareCanvas();
            canvas.drawBitmap(frame, new Rect(0, 0, image.getWidth(), image.getHeight()), bounds, null);
            // A null source rect stretches the whole watermark over the frame's bounds.
            canvas.drawBitmap(watermark, null, bounds, null);
            inputSurface.unlockCanvasAndPost(canvas);
        } finally {
            // Closed in finally so that the reader's two slots are freed even when drawing throws.
            image.close();
        }
    }

    public void pause() {
        synchronized (lock) {
            // A second pause keeps the first pause's start time.
            if (!paused) {
                paused = true;
                pauseStartUs = nowUs();
            }
        }
    }

    public void resume() {
        synchronized (lock) {
            if (paused) {
                // Worked case: paused at 5,000,000 µs and resumed at 7,000,000 µs, pausedUs grows
                // by 2,000,000, so a sample stamped 7,100,000 is written at 5,100,000.
                pausedUs += nowUs() - pauseStartUs;
                paused = false;
                awaitKeyFrame = true;
                if (videoCodec != null) {
                    Bundle params = new Bundle();
                    // Asks the encoder for a key frame right away, so the wait set by
                    // awaitKeyFrame ends soon.
                    params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
                    videoCodec.setParameters(params);
                }
            }
        }
    }

    /**
     * Ends both streams, writes what the encoders still hold and closes the file, then releases
     * the display, the microphone, the codecs and the projection.
     */
    public void stop() {
        // False when start failed or stop already ran; then only release runs.
        if (running) {
            running = false;
            // The threads are joined before this thread uses the codecs, so the two never drain
            // the same codec at once.
            join(videoThread);
            join(audioThread);
            // Frames stop being drawn before the end of input is signalled, so no frame is posted
            // after it.
            stopWatermark();
            try {
                videoCodec.signalEndOfInputStream();
                drainToEnd(videoCodec, true);
                if (audioCodec != null) {
                    // Audio ends with an empty input buffer that carries the end-of-stream flag.
                    feedAudio(true);
                    drainToEnd(audioCodec, false);
                }
            } catch (Exception e) {
                Log.e(TAG, "finishing the streams failed", e);
            }
        }
        release();
    }

    private void feedAudio(boolean endOfStream) {
        int index = audioCodec.dequeueInputBuffer(TIMEOUT_US);
        // When no input buffer frees up within the timeout, this round queues nothing; at the end
        // of the stream the flag is then not queued either.
        if (index < 0) {
            return;
        }
        ByteBuffer buffer = audioCodec.getInputBuffer(index);
        buffer.clear();
        int read = 0;
        if (!endOfStream) {
            // The read is capped by both pcm and the codec buffer; a negative error code is turned
            // into 0, so an empty buffer is queued.
            read = audioRecord.read(pcm, 0, Math.min(pcm.length, buffer.remaining()));
            if (read > 0) {
                buffer.put(pcm, 0, read);
            } else {
                read = 0;
            }
        }
        // The timestamp comes from nowUs, the same clock the pause bookkeeping uses.
        audioCodec.queueInputBuffer(index, 0, read, nowUs(), endOfStream ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
    }

    /**
     * @return 1 at the end of the stream, -1 when the encoder had nothing, 0 otherwise
     */
    private int drain(MediaCodec codec, boolean video) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
        if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            // Each codec reports its format before its first real sample.
            addTrack(codec.getOutputFormat(), video);
        } else if (index >= 0) {
            ByteBuffer data = codec.getOutputBuffer(index);
            // The codec config (SPS/PPS, AAC config) already travels in the track's format.
            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && data != null) {
                writeSample(data, info, video);
            }
            // Released even when it was not written, or the codec runs out of output buffers.
            codec.releaseOutputBuffer(index, false);
            return (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0 ? 1 : 0;
        } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
            return -1;
        }
        // Other status codes return 0, which resets drainToEnd's idle count.
        return 0;
    }

    /**
     * An encoder that got no input (no frame was drawn) may never report its end; ten empty polls
     * end the wait.
     */
    private void drainToEnd(MediaCodec codec, boolean video) {
        int idle = 0;
        while (idle < 10) {
            int result = drain(codec, video);
            if (result == 1) {
                break;
            }
            // Only consecutive empty polls count; at 10 ms each, about 100 ms with no output ends
            // the wait.
            idle = result < 0 ? idle + 1 : 0;
        }
    }

    /**
     * The muxer starts once every encoder of this session has given its output format.
     */
    private void addTrack(MediaFormat format, boolean video) {
        synchronized (lock) {
            // A MediaMuxer takes no tracks once started.
            if (muxerStarted) {
                return;
            }
            if (video) {
                videoTrack = muxer.addTrack(format);
            } else {
                audioTrack = muxer.addTrack(format);
            }
            // Without an audio codec, the video track alone starts the muxer.
            if (videoTrack >= 0 && (audioCodec == null || audioTrack >= 0)) {
                muxer.start();
                muxerStarted = true;
            }
        }
    }

    private void writeSample(ByteBuffer data, MediaCodec.BufferInfo info, boolean video) {
        synchronized (lock) {
            // Samples that arrive before the muxer starts, or while paused, are dropped.
            if (!muxerStarted || paused) {
                return;
            }
            long ptsUs = info.presentationTimeUs - pausedUs;
            // A sample with the same timestamp as the last one passes; only strictly older ones
            // are dropped.
            if (ptsUs < (video ? lastVideoPtsUs : lastAudioPtsUs)) {
                return;
            }
            if (video && awaitKeyFrame) {
                if ((info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) == 0) {
                    return;
                }
                awaitKeyFrame = false;
            }
            if (video) {
                lastVideoPtsUs = ptsUs;
            } else {
                lastAudioPtsUs = ptsUs;
            }
            info.presentationTimeUs = ptsUs;
            data.position(info.offset);
            // Limits the buffer to this sample's bytes.
            data.limit(info.offset + info.size);
            muxer.writeSampleData(video ? videoTrack : audioTrack, data, info);
        }
    }

    /**
     * Stops the display first so that no more frames arrive, then the watermark thread, the
     * reader, the audio, the video codec, the surface and the muxer. Each field is set to null, so
     * a later call skips what is already released.
     */
    private void release() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        stopWatermark();
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        releaseAudio();
        if (videoCodec != null) {
            try {
                videoCodec.stop();
            } catch (Exception ignore) {
            }
            videoCodec.release();
            videoCodec = null;
        }
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
        if (muxer != null) {
            try {
                // Only a started muxer is stopped, since MediaMuxer throws on stopping one that
                // never started.
                if (muxerStarted) {
                    muxer.stop();
                }
            } catch (Exception e) {
                Log.e(TAG, "closing the file failed", e);
            }
            muxer.release();
            muxer = null;
            muxerStarted = false;
        }
        try {
            projection.unregisterCallback(projectionCallback);
            projection.stop();
        } catch (Exception ignore) {
        }
    }

    /**
     * Ends the drawing of frames; the encoder's input ends after this.
     */
    private void stopWatermark() {
        if (watermarkThread != null) {
            // quitSafely lets frame callbacks already posted finish; join then waits for the
            // thread to end.
            watermarkThread.quitSafely();
            join(watermarkThread);
            watermarkThread = null;
        }
    }

    private void releaseAudio() {
        if (audioRecord != null) {
            try {
                audioRecord.stop();
            } catch (Exception ignore) {
            }
            audioRecord.release();
            audioRecord = null;
        }
        if (audioCodec != null) {
            try {
                audioCodec.stop();
            } catch (Exception ignore) {
            }
            audioCodec.release();
            audioCodec = null;
        }
    }

    private static void join(Thread thread) {
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see it.
                Thread.currentThread().interrupt();
            }
        }
    }

    private static long nowUs() {
        // Monotonic time in µs, which wall-clock changes do not affect.
        return System.nanoTime() / 1000;
    }
}
