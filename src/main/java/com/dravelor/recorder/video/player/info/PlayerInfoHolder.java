/*
 * Keeps one edit state in a static field that edit screens share; setInfo and copyInfo copy values
 * in and out, while getInfo hands back the live, possibly null, instance.
 */
package com.dravelor.recorder.video.player.info;

public class PlayerInfoHolder {

    private static VideoEditPlayerInfo info;

    private static void ensureInstance() {
        if (null == info) {
            info = new VideoEditPlayerInfo();
        }
    }

    public static VideoEditPlayerInfo copyInfo() {
        VideoEditPlayerInfo newInfo = new VideoEditPlayerInfo();
        // If nothing is held, copyFrom returns at once on null, so callers get an empty object
        // rather than null.
        newInfo.copyFrom(info);
        return newInfo;
    }

    public static void setInfo(VideoEditPlayerInfo info) {
        ensureInstance();
        PlayerInfoHolder.info.copyFrom(info);
    }

    public static VideoEditPlayerInfo getInfo() {
        return info;
    }

    public static void clearInfo() {
        info = null;
    }

}
