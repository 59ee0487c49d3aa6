package com.dravelor.recorder.utils.audio;

import android.util.Log;

import java.io.IOException;

public abstract class MultiAudioMixer {
    public static MultiAudioMixer create() {
        final MultiAudioMixer mixer = new DefaultMixer();
        return mixer;
    }

    /**
     * Rows are 16-bit little-endian PCM. bg scales row 0 and video scales row 1.
     */
    abstract byte[] mix(byte[][] data, float bg, float video);

    private static class DefaultMixer extends MultiAudioMixer {
        byte[] scale(byte[] content, float scale) {
            // Scales each 16-bit little-endian sample in place and returns that same array.
            for (int i = 0, l = content.length - 1; i < l; i += 2) {
                int v = (int) ((short) ((content[i] & 0xff) | (content[i + 1] & 0xff) << 8) * scale);
                v = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v));
                content[i] = (byte) (v & 0xff);
                content[i + 1] = (byte) ((v >> 8) & 0xff);
            }
            return content;
        }

        @Override
        byte[] mix(byte[][] data, float bg, float video) {
            if (data == null || data.length == 0) {
                return null;
            }
            // The result shares its array with data[0], so the first input is overwritten with the
            // mix.
            byte[] result = data[0];
            scale(data[0], bg);
            if (data.length > 1) {
                scale(data[1], video);
            }
            // With one row, the scaled row is returned as it is.
            if (data.length == 1) {
                return result;
            }
            // Every row must have the same length, otherwise null is returned.
            for (int i = 0; i < data.length; i++) {
                if (data[i].length != result.length) {
                    Log.e("app", "column of the road of audio" + " + " + i + " is diffrent.");
                    return null;
                }
            }
            short[][] temp = new short[data.length][result.length / 2];
            for (int i = 0; i < temp.length; i++) {
                for (int j = 0; j < temp[i].length; j++) {
                    // Low byte first: 0x34 then 0x12 decode to 0x1234.
                    temp[i][j] = (short) (((data[i][j * 2] & 0xff) | (data[i][j * 2 + 1] & 0xff) << 8));
                }
            }

            short[] suona = new short[result.length / 2];
            for (int j = 0; j < suona.length; j++) {
                int v0 = 0;
                for (int j2 = 0; j2 < data.length; j2++) {
                    v0 += temp[j2][j];
                }
                // Summing in int avoids short overflow. For example, 30000 and 20000 give 25000.
                suona[j] = (short) (v0 / data.length);
            }
            for (int i = 0; i < suona.length; i++) {
                result[i * 2] = (byte) (suona[i] & 0xff);
                result[i * 2 + 1] = (byte) ((suona[i] & 0xff00) >> 8);
            }
            return result;
        }
    }

    public static class AudioMixException extends IOException {

        private static final long serialVersionUID = -1344782236320621800L;

        public AudioMixException(String message) {

            super(message);
        }

    }
}
