package com.dravelor.recorder.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;

import com.dravelor.recorder.RecordApplication;

/**
 * Device state that decides whether a recording can take sound.
 */
public class DeviceUtils {

    /**
     * True when the device has no microphone.
     */
    public static boolean isAudioUnsupported() {
        return !RecordApplication.getAppContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
    }

    /**
     * True while the microphone is muted for the whole system.
     */
    public static boolean isAudioRestricted() {
        AudioManager audioManager = (AudioManager) RecordApplication.getAppContext()
                .getSystemService(Context.AUDIO_SERVICE);
        return audioManager != null && audioManager.isMicrophoneMute();
    }
}
