/*
 * Holds the settings for a surface-input video encoder and turns them into a configured MediaCodec
 * in createCodec. The constructor takes height before width but stores each in its own field, so
 * the format receives width and height in MediaFormat's order. Profile and level are applied only
 * when a profileLevel is given. A named codec takes precedence over a lookup by MIME type.
 */
package com.dravelor.recorder.record.core;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.IOException;

/**
 * Settings of the screen's AVC encoder; RecordSession creates the codec from them. The size comes
 * height first, as RecordService passes it.
 */
public class VideoEncoder {
    final int width;
    final int height;
    final int bitrate;
    final int frameRate;
    final int iFrameInterval;
    final String codecName;
    final String mimeType;
    final MediaCodecInfo.CodecProfileLevel profileLevel;

    public VideoEncoder(int height, int width, int bitrate, int frameRate, int iFrameInterval,
                        String codecName, String mimeType, MediaCodecInfo.CodecProfileLevel profileLevel) {
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.frameRate = frameRate;
        this.iFrameInterval = iFrameInterval;
        this.codecName = codecName;
        this.mimeType = mimeType;
        this.profileLevel = profileLevel;
    }

    /**
     * A surface-input encoder: the virtual display draws into its input surface.
     */
    MediaCodec createCodec() throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(mimeType, width, height);
        // COLOR_FormatSurface means frames arrive through an input surface instead of byte
        // buffers, so no raw frames are ever queued by hand.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);
        // With no profileLevel the format carries no profile or level keys, and the choice is left
        // to the codec.
        if (profileLevel != null) {
            format.setInteger(MediaFormat.KEY_PROFILE, profileLevel.profile);
            format.setInteger(MediaFormat.KEY_LEVEL, profileLevel.level);
        }
        // createByCodecName picks one exact encoder, while createEncoderByType lets the platform
        // choose any encoder for the MIME type; both throw IOException when no codec can be
        // created.
        MediaCodec codec = codecName != null ? MediaCodec.createByCodecName(codecName) : MediaCodec.createEncoderByType(mimeType);
        // The null surface and crypto arguments mean output goes to buffers; the caller still
        // creates the input surface and starts the codec after this.
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        return codec;
    }
}
