/*
 * Holds fixed AAC encoder settings for RecordSession. channelConfig maps the channel count to an
 * AudioRecord input mask, and createCodec builds an encoder by codec name when one is given,
 * otherwise by MIME type. The codec is returned configured for encoding but not started.
 */
package com.dravelor.recorder.record.core;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.IOException;

/**
 * Settings of the microphone's AAC encoder; RecordSession creates the codec from them.
 */
public class AudioEncoder {
    final String codecName;
    final String mimeType;
    final int bitrate;
    final int sampleRate;
    final int channelCount;
    final int aacProfile;

    public AudioEncoder(String codecName, String mimeType, int bitrate, int sampleRate, int channelCount, int aacProfile) {
        this.codecName = codecName;
        this.mimeType = mimeType;
        this.bitrate = bitrate;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.aacProfile = aacProfile;
    }

    int channelConfig() {
        // Any count other than 2 maps to mono, for example both 1 and 6.
        return channelCount == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
    }

    MediaCodec createCodec() throws IOException {
        MediaFormat format = MediaFormat.createAudioFormat(mimeType, sampleRate, channelCount);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, aacProfile);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        // Input buffers hold up to 8192 bytes; RecordSession's feedAudio caps each microphone read
        // at the buffer's remaining space.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 8192);
        // A null codecName lets the platform pick an encoder for the MIME type.
        MediaCodec codec = codecName != null ? MediaCodec.createByCodecName(codecName) : MediaCodec.createEncoderByType(mimeType);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        return codec;
    }
}
