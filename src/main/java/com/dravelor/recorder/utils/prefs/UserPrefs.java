/*
 * Holds per-user flags, counters and recording choices as static accessors over the global
 * preferences file, each read falling back to a default for an absent key. The resolution, quality
 * and record-orientation choices feed VideoResolutionHelper. The record orientation is also
 * written through Preferences.setRecordOrientation. consumeAppFirstStart also copies a stored flag
 * into a static field before clearing it.
 */
package com.dravelor.recorder.utils.prefs;

public class UserPrefs {
    /**
     * Lives only in memory: it starts false on each class load and only consumeAppFirstStart
     * changes it.
     */
    private static boolean appFirstStart = false;

    /**
     * Reads true when the key has never been written, then stores false. The first call on a fresh
     * data store therefore sets the field true, and any later call, in this process or a later
     * one, sets it false.
     */
    public static void consumeAppFirstStart() {
        appFirstStart = Preferences.getGlobal().getBoolean("IS_APP_FIRST_START", true);
        Preferences.getGlobal().setBoolean("IS_APP_FIRST_START", false);
    }

    public static boolean isFirstGuide() {
        return Preferences.getGlobal().getBoolean("IS_FIRST_GUIDE", true);
    }

    public static void setFirstGuide(boolean isSelected) {
        Preferences.getGlobal().setBoolean("IS_FIRST_GUIDE", isSelected);
    }

    /**
     * true stops the video list from asking for storage access on every resume.
     */
    public static boolean shouldSkipPermissionRequest() {
        return Preferences.getGlobal().getBoolean("SKIP_PERMISSION_REQUEST", false);
    }

    public static void setPrivacyChecked() {
        Preferences.getGlobal().setBoolean("HAS_CHECK_PRIVACY", true);
    }

    public static boolean isPrivacyChecked() {
        return Preferences.getGlobal().getBoolean("HAS_CHECK_PRIVACY", false);
    }

    /**
     * Uses the one-argument getLong, so it returns -1 until setFirstInTime has been called.
     */
    public static long getFirstInTime() {
        return Preferences.getGlobal().getLong("FIRST_IN_TIME_OF_DAY");
    }

    public static void setFirstInTime(long timeInMilliSecond) {
        Preferences.getGlobal().setLong("FIRST_IN_TIME_OF_DAY", timeInMilliSecond);
    }

    public static int getOpenAppCountPerDay() {
        return Preferences.getGlobal().getInt("OPEN_APP_CNT_PER_DAY", 0);
    }

    public static void setOpenAppCountPerDay(int count) {
        Preferences.getGlobal().setInt("OPEN_APP_CNT_PER_DAY", count);
    }

    public static boolean isRecordedVideo() {
        return Preferences.getGlobal().getBoolean("RECORDED_VIDEO", false);
    }

    public static void setRecordedVideo(boolean b) {
        Preferences.getGlobal().setBoolean("RECORDED_VIDEO", b);
    }

    public static boolean isEditedVideo() {
        return Preferences.getGlobal().getBoolean("EDITED_VIDEO", false);
    }

    public static void setEditedVideo(boolean b) {
        Preferences.getGlobal().setBoolean("EDITED_VIDEO", b);
    }

    public static void setUserAddFolderNames(String names) {
        Preferences.getGlobal().setString("USER_ADD_FOLDER_NAME_LIST", names);
    }

    /**
     * Returns an empty string rather than null when no folder names have been saved.
     */
    public static String getUserAddFolderNames() {
        return Preferences.getGlobal().getString("USER_ADD_FOLDER_NAME_LIST", "");
    }

    public static void setSelfDefineWatermark(boolean enable) {
        Preferences.getGlobal().setBoolean("ENABLE_SELF_DEFINE_WATERMARK", enable);
    }

    public static boolean isSelfDefineWatermark() {
        return Preferences.getGlobal().getBoolean("ENABLE_SELF_DEFINE_WATERMARK", false);
    }

    /**
     * Orientation 0 selects the portrait key, and every other value, including the unset -1,
     * selects the landscape key. Returns null when the chosen key is unset.
     */
    public static String getWatermarkStorage(int orientation) {
        if (0 == orientation)
            return Preferences.getGlobal().getString("WATERMARK_STORAGE_PORTRAIT");
        else
            return Preferences.getGlobal().getString("WATERMARK_STORAGE_LAND");
    }

    public static void setWatermarkStorage(String waterMarkPath, int orientation) {
        if (0 == orientation)
            Preferences.getGlobal().setString("WATERMARK_STORAGE_PORTRAIT", waterMarkPath);
        else
            Preferences.getGlobal().setString("WATERMARK_STORAGE_LAND", waterMarkPath);
    }

    public static void setToastTrimTooSmall(boolean bool) {
        Preferences.getGlobal().setBoolean("TOAST_TRIM_TOO_SMALL", bool);
    }

    public static void setToastTrimMusicTooSmall(boolean bool) {
        Preferences.getGlobal().setBoolean("TOAST_TRIM_MUSIC_TOO_SMALL", bool);
    }

    public static boolean isToastTrimTooSmall() {
        return Preferences.getGlobal().getBoolean("TOAST_TRIM_TOO_SMALL", false);
    }

    public static boolean isToastTrimMusicTooSmall() {
        return Preferences.getGlobal().getBoolean("TOAST_TRIM_MUSIC_TOO_SMALL", false);
    }

    public static void setCameraOrientation(int orientation) {
        Preferences.getGlobal().setInt("CAMERA_ORIENTATION", orientation);
    }

    public static int getCameraOrientation() {
        return Preferences.getGlobal().getInt("CAMERA_ORIENTATION", 1);
    }

    public static void setUserResChoice(int resChoice) {
        Preferences.getGlobal().setInt("USER_RES_CHOICE", resChoice);
    }

    /**
     * Index into the resolution list used by VideoResolutionHelper.getResolution; it is 1 when
     * unset.
     */
    public static int getUserResChoice() {
        return Preferences.getGlobal().getInt("USER_RES_CHOICE", 1);
    }

    /**
     * Same key that Preferences.setRecordOrientation writes through this method.
     */
    public static void setUserRecordOrientation(int orientation) {
        Preferences.getGlobal().setInt("USER_RECORD_ORIENTATION", orientation);
    }

    public static int getUserRecordOrientation() {
        // -1 when unset. orientResolution reads -1 as "follow the screen's orientation".
        return Preferences.getGlobal().getInt("USER_RECORD_ORIENTATION", -1);
    }

    public static void setUserQualityChoice(int qualityChoice) {
        Preferences.getGlobal().setInt("USER_QUALITY_CHOICE", qualityChoice);
    }

    /**
     * -1 when unset; VideoResolutionHelper.getBitrate maps -1 to quality index 1.
     */
    public static int getUserQualityChoice() {
        return Preferences.getGlobal().getInt("USER_QUALITY_CHOICE", -1);
    }
}
