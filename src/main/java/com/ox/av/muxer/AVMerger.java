/*
 * Joins the video track of one file with the audio track of another into a new MPEG-4 file by
 * copying encoded samples as they are, with no re-encoding. merge opens one MediaExtractor per
 * input, adds the chosen video and audio tracks to a MediaMuxer and starts it. It then writes
 * every video sample before any audio sample, and stops the muxer. Any exception marks the attempt
 * failed. The extractors and muxer are released in the finally block, and after a failure the
 * video file is handed to FileUtils.copyFile with the output path.
 */
package com.ox.av.muxer;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;

import com.ox.av.util.TrackFinder;
import com.ox.component.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class AVMerger {
    public static final String TAG = AVMerger.class.getSimpleName();

    /*合成视频和音频文件 */
    public static void merge(Context context, String videoPath, String audioPath, String outputPath, int rotation) {
        boolean success = true;
        MediaExtractor videoExtractor = null;
        MediaExtractor audioExtractor = null;
        MediaMuxer muxer = null;
        try {
            // Set up MediaMuxer for the destination.
            File dstFile = new File(outputPath);
            // Deleting first gives the muxer an empty file; delete simply returns false when
            // nothing exists yet.
            dstFile.delete();
            dstFile.createNewFile();
            String dstVideoPath = dstFile.getAbsolutePath();
            videoExtractor = new MediaExtractor();
            videoExtractor.setDataSource(videoPath);

            audioExtractor = new MediaExtractor();
            audioExtractor.setDataSource(audioPath);

            muxer = new MediaMuxer(dstVideoPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            muxer.setOrientationHint(rotation);

            int videoTrackIndex = TrackFinder.findTrackIndex(videoExtractor, "video/");
            MediaFormat videoFormat = videoExtractor.getTrackFormat(videoTrackIndex);
            videoExtractor.selectTrack(videoTrackIndex);
            videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5);
            // 1 << 20 is 1,048,576 bytes, used when the format has no KEY_MAX_INPUT_SIZE, in which
            // case getInteger throws and the catch keeps this default.
            int videoBufferSize = 1 << 20;
            try {
                videoBufferSize = videoFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // addTrack returns the muxer's own track number, which differs from the extractor's
            // index, and every track must be added before muxer.start().
            int videoTrack = muxer.addTrack(videoFormat);

            int audioTrackIndex = TrackFinder.findTrackIndex(audioExtractor, "audio/");
            MediaFormat audioFormat = audioExtractor.getTrackFormat(audioTrackIndex);
            audioExtractor.selectTrack(audioTrackIndex);
            audioFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5);

            // Audio fallback size is 500 * 1024 = 512,000 bytes.
            int audioBufferSize = 500 * 1024;
            try {
                audioBufferSize = audioFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            int audioTrack = muxer.addTrack(audioFormat);

            int videoCount = 0;
            boolean video = false;
            boolean audio = false;

            ByteBuffer videoInputBuffer = ByteBuffer.allocate(videoBufferSize);
            ByteBuffer audioInputBuffer = ByteBuffer.allocate(audioBufferSize);
            MediaCodec.BufferInfo videoInfo = new MediaCodec.BufferInfo();
            MediaCodec.BufferInfo audioInfo = new MediaCodec.BufferInfo();

            // Rewinds to the first sync sample so copying begins at the start of the track.
            videoExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            muxer.start();

            // Each pass reads one sample at offset 0; readSampleData returns a negative size once
            // no samples remain. audioInfo.size is still 0 from construction, so only the video
            // read result ends this loop.
            while (!video) {
                int offset = 0;
                videoInfo.offset = offset;
                videoInfo.size = videoExtractor.readSampleData(videoInputBuffer, offset);
                if (videoInfo.size < 0 || audioInfo.size < 0) {
                    video = true;
                    videoInfo.size = 0;
                } else {
                    videoInfo.presentationTimeUs = videoExtractor.getSampleTime();
                    videoInfo.flags = videoExtractor.getSampleFlags();
                    // Timestamps and flags come straight from the source, so the output keeps the
                    // original timing and sync-frame markers.
                    muxer.writeSampleData(videoTrack, videoInputBuffer, videoInfo);
                    videoExtractor.advance();
                    videoCount++;
                }
            }
            audioExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            // videoInfo.size was set to 0 when the video loop ended, so here only the audio read
            // result ends the loop.
            while (!audio) {
                int offset = 0;
                audioInfo.offset = offset;
                audioInfo.size = audioExtractor.readSampleData(audioInputBuffer, offset);
                if (videoInfo.size < 0 || audioInfo.size < 0) {
                    audio = true;
                    audioInfo.size = 0;
                } else {
                    audioInfo.presentationTimeUs = audioExtractor.getSampleTime();
                    audioInfo.flags = audioExtractor.getSampleFlags();
                    muxer.writeSampleData(audioTrack, audioInputBuffer, audioInfo);
                    audioExtractor.advance();
                }
            }
            videoExtractor.release();
            audioExtractor.release();

            // stop must follow the last write, because it completes the MPEG-4 output.
            muxer.stop();
            muxer.release();
        } catch (IOException ex) {
            success = false;
            ex.printStackTrace();
        } catch (Exception e) {
            success = false;
            e.printStackTrace();
        } finally {
            // Runs on success and on failure alike; the muxer release is wrapped so that an
            // IllegalStateException from it cannot escape merge.
            if (videoExtractor != null) {
                videoExtractor.release();
            }
            if (audioExtractor != null) {
                audioExtractor.release();
            }
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // success is false only when an exception reached one of the two catch blocks.
        if (!success) {
            try {
                FileUtils.copyFile(videoPath, outputPath, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
