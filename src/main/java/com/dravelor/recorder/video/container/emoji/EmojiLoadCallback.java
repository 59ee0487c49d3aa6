/*
 * Callback with one no-argument method, signalling that emoji data is ready.
 */
package com.dravelor.recorder.video.container.emoji;

public interface EmojiLoadCallback {
    void onReady();
}
