/*
 * Builds a music track for an edited video. It works out how much of the chosen music range fits
 * the video segment and reads the sample rate and channel count from the music file's first audio
 * track. It then clips and speed-adjusts the music with AudioClipper and passes the result to
 * AudioProcessor. It returns false for a null item, a failed cut or an IOException.
 */
package com.dravelor.recorder.video.music;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.dravelor.recorder.utils.audio.AudioClipper;
import com.dravelor.recorder.utils.audio.AudioProcessor;
import com.dravelor.recorder.video.player.info.VideoEditPlayerInfo;

import java.io.File;
import java.io.IOException;

public class MusicMixer {
    public static boolean mix(VideoEditPlayerInfo.MusicItem musicItem, String videoPath, String dir, String tempVideoPath, String musicPath,
                              AudioProcessor.Callback callback) {
        // With no music item there is nothing to mix, so the caller gets false and no file work
        // starts.
        if (musicItem == null) {
            return false;
        }

        try {
            //最大裁剪时长
            long maxVideoEndTime = musicItem.positionRight - musicItem.positionLeft;
            //最大音乐时长
            long maxMusicEndTime = musicItem.musicEndTime - musicItem.musicStartTime;
            //左右两边最小的时长
            long realMaxEndTime = maxVideoEndTime < maxMusicEndTime ? musicItem.musicStartTime + maxVideoEndTime : musicItem.musicEndTime;
            //原始音乐裁剪后实际总时长
            int realDuration = (int) (realMaxEndTime - musicItem.musicStartTime);
            //生成音乐的区间是根据原始视频的startTime和endTime来的
            long realTargetDuration = (musicItem.looper || maxVideoEndTime <= realDuration) ? maxVideoEndTime : realDuration;
            // The ratio is 1 unless looping stretches the music over a longer video segment.
            // Example: positionLeft 1000 and positionRight 11000 give 10000 ms of video. Music
            // 2000..8000 gives 6000 ms, so realMaxEndTime is 8000 and realDuration is 6000. With
            // looper the target is 10000 and the ratio is about 1.67; without looper the target is
            // 6000 and the ratio is 1. With only 4000 ms of video, realMaxEndTime becomes 6000 and
            // the ratio is 1.
            float speedRatio = realTargetDuration * 1.0f / realDuration;

            MediaExtractor extractor = new MediaExtractor();
            MediaFormat musicFormat = null;
            try {
                extractor.setDataSource(musicItem.musicPath);
                int musicTrackCount = extractor.getTrackCount();
                // The loop stops at the first track whose MIME type starts with "audio/", so that
                // track's format is the one read below.
                for (int i = 0; i < musicTrackCount; i++) {
                    musicFormat = extractor.getTrackFormat(i);
                    String mime = musicFormat.getString(MediaFormat.KEY_MIME);
                    if (mime.startsWith("audio/")) {
                        extractor.selectTrack(i);
                        break;
                    }
                }
            } finally {
                // The extractor is released in finally because only the format is needed
                // afterwards, and the release runs even if setDataSource throws.
                extractor.release();
            }

            // These two values come from the chosen audio track and configure the clipper's
            // decoding and encoding.
            int channelCount = musicFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            int sampleRate = musicFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);

            AudioClipper clipper = new AudioClipper(dir, tempVideoPath, musicItem.musicPath, sampleRate, channelCount);
            // positionLeft is converted from milliseconds to seconds (1000 becomes 1.0f). The
            // music is cut from musicStartTime to realMaxEndTime, and the speed ratio computed
            // above is applied.
            if (!clipper.cut(musicItem.positionLeft / 1000f,
                    speedRatio,
                    musicItem.musicStartTime,
                    realMaxEndTime)) {
                return false;
            }

            // The final step runs only after a successful cut, and its boolean result becomes the
            // result of mix.
            return AudioProcessor.create(musicPath).process(new File(videoPath), new File(dir), true, musicItem, callback);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
