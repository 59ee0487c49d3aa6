/*
 * Static entry points that hold the shared recording state (1 idle, 2 recording, 3 paused) read
 * and written by RecordService, and that forward commands to RecordService as start intents. The
 * state starts at 1 and is process-wide, so every caller sees the same value.
 */
package com.dravelor.recorder.record;

import android.content.Context;
import android.content.Intent;

public class RecordManager {

    // 1: idle, 2: recording, 3: paused
    private static int state = 1;

    /**
     * No range check: any int is stored, and RecordService compares against only 1, 2 and 3.
     */
    public static void setState(int state) {
        RecordManager.state = state;
    }

    public static int getState() {
        return state;
    }

    /**
     * The extra keys and action here must match those RecordService reads in onStartCommand, or
     * the service gets a -1 result code and null data.
     */
    public static void startRecordingWithProjection(Context context, Intent data, int resultCode) {
        Intent service = new Intent(context, RecordService.class);
        service.setAction("com.dravelor.recording.videoeditor.START_SCREEN_RECORDING");
        service.putExtra("recorder_intent_data", data);
        service.putExtra("recorder_intent_result", resultCode);
        context.startService(service);
    }

    /**
     * The action string is passed through unchanged; RecordService ignores any action it has no
     * case for.
     */
    public static void sendAction(Context context, String action) {
        Intent service = new Intent(context, RecordService.class);
        service.setAction(action);
        context.startService(service);
    }

}
