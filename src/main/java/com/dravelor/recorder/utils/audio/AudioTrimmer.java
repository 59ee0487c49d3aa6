/*
 * Decodes part of an audio file into the decoder's raw output bytes. trim opens the destination
 * file and passes the stream to decode. decode picks the first track whose MIME type starts with
 * audio/, seeks near the start time, feeds compressed samples to a MediaCodec decoder and copies
 * decoded buffers that fall inside the range to the stream. decode releases the decoder and
 * extractor; trim closes the file stream.
 */
package com.dravelor.recorder.utils.audio;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Decodes a time range of an audio file's first audio track into raw 16-bit PCM.
 */
public class AudioTrimmer {
    /**
     * Time in microseconds to wait on each input or output dequeue; 10000 is 10 ms, so a busy
     * decoder makes the loop go round again rather than block.
     */
    private static final long TIMEOUT_US = 10000;

    private String srcPath;

    public AudioTrimmer(String srcPath) {
        this.srcPath = srcPath;
    }

    /**
     * Writes the decoded samples from startUs to endUs into dstPcm. An endUs of 0 or less means
     * "to the end".
     */
    public void trim(String dstPcm, long startUs, long endUs) throws IOException {
        OutputStream out = new BufferedOutputStream(new FileOutputStream(dstPcm));
        try {
            decode(srcPath, out, startUs, endUs);
        } finally {
            // Closing in finally flushes the buffered bytes and frees the file even when decode
            // throws.
            out.close();
        }
    }

    /**
     * Decodes the first audio track of path into out and returns the PCM's format, or null when
     * the file has no audio track.
     */
    static AudioProcessor.AudioInfo decode(String path, OutputStream out, long startUs, long endUs) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try {
            extractor.setDataSource(path);
            int track = -1;
            MediaFormat format = null;
            // format ends as the last track examined, which is the audio track only when track was
            // set; the check below guards this.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    track = i;
                    break;
                }
            }
            if (track < 0) {
                return null;
            }
            AudioProcessor.AudioInfo audioInfo = new AudioProcessor.AudioInfo();
            audioInfo.path = path;
            audioInfo.sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            audioInfo.channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            if (format.containsKey(MediaFormat.KEY_DURATION)) {
                audioInfo.duration = format.getLong(MediaFormat.KEY_DURATION);
            }
            extractor.selectTrack(track);
            // The seek goes to the previous sync sample, so decoding can start before startUs and
            // the output filter below drops the early part. For example, startUs 2,000,000 with
            // sync samples at 1.5 s and 2.5 s starts decoding at 1.5 s.
            if (startUs > 0) {
                extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            }
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            // Reused copy buffer that grows only when a decoded buffer is larger than any before
            // it.
            byte[] chunk = new byte[0];
            while (true) {
                if (!inputDone) {
                    int in = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (in >= 0) {
                        ByteBuffer inputBuffer = codec.getInputBuffer(in);
                        int size = extractor.readSampleData(inputBuffer, 0);
                        long time = extractor.getSampleTime();
                        // Input ends when the extractor runs out of samples or the next sample
                        // lies past endUs; an empty buffer flagged end-of-stream lets the decoder
                        // drain what it holds.
                        if (size < 0 || (endUs > 0 && time > endUs)) {
                            codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(in, 0, size, time, 0);
                            extractor.advance();
                        }
                    }
                }
                // Output is polled on every pass, even after input has ended, until the
                // end-of-stream flag comes out; other negative codes, such as try-again, just
                // loop.
                int out0 = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                if (out0 == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat outFormat = codec.getOutputFormat();
                    audioInfo.sampleRate = outFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    audioInfo.channels = outFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                } else if (out0 >= 0) {
                    // Only buffers with data whose presentation time is within [startUs, endUs]
                    // are written; an endUs of 0 or less removes the upper bound.
                    if (info.size > 0 && info.presentationTimeUs >= startUs
                            && (endUs <= 0 || info.presentationTimeUs <= endUs)) {
                        ByteBuffer outputBuffer = codec.getOutputBuffer(out0);
                        if (chunk.length < info.size) {
                            chunk = new byte[info.size];
                        }
                        outputBuffer.position(info.offset);
                        outputBuffer.get(chunk, 0, info.size);
                        out.write(chunk, 0, info.size);
                    }
                    // Every dequeued output buffer goes back to the codec, whether or not it was
                    // written.
                    codec.releaseOutputBuffer(out0, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
            return audioInfo;
        } finally {
            // stop and release each have their own try, so a failing stop still lets both releases
            // run.
            if (codec != null) {
                try {
                    codec.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    codec.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            extractor.release();
        }
    }
}
