/*
 * Wraps Android SharedPreferences files behind typed getters and setters, plus static accessors
 * for app settings that all use the file named "global". ofName looks the named file up in a
 * static map of soft references. When the entry is missing or the collector has cleared it, ofName
 * fetches the file from the app context again and caches it anew. Each call still returns a new
 * wrapper around that instance. Each set call takes a fresh editor and applies it, so it persists
 * exactly one key.
 */
package com.dravelor.recorder.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.ox.component.AppContextHolder;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class Preferences {
    /**
     * Keyed by file name. Soft references let the collector drop an instance that no live wrapper
     * still holds, after which ofName simply fetches it again.
     */
    private static Map<String, SoftReference<SharedPreferences>> cache = new HashMap<>();
    private SharedPreferences sharedPreferences;

    private Preferences(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    public static Preferences getGlobal() {
        return ofName("global");
    }

    public static Preferences ofName(String name) {
        SoftReference<SharedPreferences> softReference = null;
        SharedPreferences sharedPreferences = null;
        // An absent key and a cleared reference both leave sharedPreferences null, and either one
        // sends control to the fetch below.
        if (cache.containsKey(name)) {
            softReference = cache.get(name);
            if (null != softReference) {
                sharedPreferences = softReference.get();
            }
        }

        // 没有使用中的实例；
        if (sharedPreferences == null) {
            // MODE_PRIVATE limits the file to this app. The new soft reference replaces any
            // cleared one stored under the same name.
            sharedPreferences = AppContextHolder.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
            cache.put(name, new SoftReference<>(sharedPreferences));
        }

        return new Preferences(sharedPreferences);
    }

    /**
     * Exposes a raw editor so a caller can batch several puts. Nothing is saved until that caller
     * applies or commits it.
     */
    public SharedPreferences.Editor getEditor() {
        return sharedPreferences.edit();
    }

    /**
     * apply updates the in-memory values at once and writes to disk in the background, so a read
     * right after this call already sees the new value.
     */
    public void setBoolean(String key, boolean value) {
        getEditor().putBoolean(key, value).apply();
    }

    public void setInt(String key, int value) {
        getEditor().putInt(key, value).apply();
    }

    public void setLong(String key, long value) {
        getEditor().putLong(key, value).apply();
    }

    public void setString(String key, String value) {
        getEditor().putString(key, value).apply();
    }

    public void setFloat(String key, float value) {
        getEditor().putFloat(key, value).apply();
    }

    /**
     * Returns null for a missing key. As with every typed getter here, a key stored with another
     * type makes the platform throw ClassCastException.
     */
    public String getString(String key) {
        return sharedPreferences.getString(key, null);
    }

    public String getString(String key, String value) {
        return sharedPreferences.getString(key, value);
    }

    public boolean getBoolean(String key, boolean value) {
        return sharedPreferences.getBoolean(key, value);
    }

    /**
     * -1 doubles as the missing-key result, so a stored -1 cannot be told apart from an absent
     * key. The same holds for getLong(key).
     */
    public int getInt(String key) {
        return sharedPreferences.getInt(key, -1);
    }

    public int getInt(String key, int defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }

    public long getLong(String key) {
        return sharedPreferences.getLong(key, -1);
    }

    public long getLong(String key, long defaultValue) {
        return sharedPreferences.getLong(key, defaultValue);
    }

    /**
     * 获取保存的数据
     *
     * @param key      key
     * @param defValue default value
     * @return float
     */
    public float getFloat(String key, float defValue) {
        return sharedPreferences.getFloat(key, defValue);
    }

    /**
     * The static accessors each fetch the global file through ofName and fall back to a fixed
     * default when the key is absent, here 720.
     */
    public static int getVideoWidth() {
        return Preferences.getGlobal().getInt("VIDEO_WIDTH", 720);
    }

    public static void setVideoWidth(int width) {
        Preferences.getGlobal().setInt("VIDEO_WIDTH", width);
    }

    public static int getVideoHeight() {
        return Preferences.getGlobal().getInt("VIDEO_HEIGHT", 1280);
    }

    public static void setVideoHeight(int height) {
        Preferences.getGlobal().setInt("VIDEO_HEIGHT", height);
    }

    public static String getBitRateString() {
        // Reads the string key BIT_RATE_IN_STRING, which is separate from the int key BIT_RATE
        // that setBitRate writes. The default is returned when it is absent.
        return Preferences.getGlobal().getString("BIT_RATE_IN_STRING", "Auto(Recommended)");
    }

    public static void setBitRate(int bitrate) {

        Preferences.getGlobal().setInt("BIT_RATE", bitrate);
    }

    public static void setFrameRate(int frameRate) {

        Preferences.getGlobal().setInt("FRAME_RATE", frameRate);
    }

    public static int getFrameRate() {
        return Preferences.getGlobal().getInt("FRAME_RATE", 30);
    }

    /**
     * 设置录制分辨率高宽，宽的类型为字符串
     */
    public static void setVideoResolution(String resolution) {
        Preferences.getGlobal().setString("VIDEO_RESOLUTION", resolution);
    }

    /**
     * 获取录制分辨率
     */
    public static String getVideoResolution() {
        return Preferences.getGlobal().getString("VIDEO_RESOLUTION", "720p");
    }

    /**
     * Stored through UserPrefs under USER_RECORD_ORIENTATION, the same value that
     * VideoResolutionHelper.getResolution reads to orient the recording size.
     */
    public static void setRecordOrientation(int orientation) {
        UserPrefs.setUserRecordOrientation(orientation);//录制方向
    }

    /**
     * 录制方向
     */
    public static int getRecordOrientation() {
        return UserPrefs.getUserRecordOrientation();//录制方向
    }

    public static void setRecordAudio(boolean audio) {
        Preferences.getGlobal().setBoolean("RECORD_AUDIO", audio);
    }

    public static boolean isRecordAudio() {
        return Preferences.getGlobal().getBoolean("RECORD_AUDIO", true);
    }

    public static void setCountDownTime(int time) {
        Preferences.getGlobal().setInt("COUNT_DOWN_TIME", time);
    }

    public static int getCountDownTime() {
        return Preferences.getGlobal().getInt("COUNT_DOWN_TIME", 3);
    }

    public static void setShakeToStop(boolean isSet) {
        Preferences.getGlobal().setBoolean("SHAKE_TO_STOP", isSet);
    }

    public static boolean isShakeToStop() {
        return Preferences.getGlobal().getBoolean("SHAKE_TO_STOP", false);
    }

    public static void setShakeSensitivity(float sensitivity) {
        Preferences.getGlobal().setFloat("SHAKE_SENSITIVITY", sensitivity);
    }

    public static float getShakeSensitivity() {
        return Preferences.getGlobal().getFloat("SHAKE_SENSITIVITY", 50.0f);
    }

    public static void setHideFloatingWindow(boolean set) {
        Preferences.getGlobal().setBoolean("HIDE_FLOATING_WINDOW", set);
    }

    public static boolean isHideFloatingWindow() {
        return Preferences.getGlobal().getBoolean("HIDE_FLOATING_WINDOW", false);
    }

    public static void setWatermark(boolean set) {
        Preferences.getGlobal().setBoolean("SET_WATERMARK", set);
    }

    public static boolean isWatermark() {
        return Preferences.getGlobal().getBoolean("SET_WATERMARK", false);
    }

    /**
     * The key APP_FIRST_START is independent of IS_APP_FIRST_START, which UserPrefs consumes. This
     * returns true until setFirstStart writes false.
     */
    public static boolean isFirstStart() {
        return Preferences.getGlobal().getBoolean("APP_FIRST_START", true);
    }

    public static void setFirstStart(boolean isFirst) {
        Preferences.getGlobal().setBoolean("APP_FIRST_START", isFirst);
    }

    public static boolean isFloatWindowAnimation() {
        return Preferences.getGlobal().getBoolean("FLOAT_WINDOW_ANIMATION_WHEN_PERMISSION_ADD_FIRST_IN_APP", true);
    }

    public static void setFloatWindowAnimation(boolean isFirst) {
        Preferences.getGlobal().setBoolean("FLOAT_WINDOW_ANIMATION_WHEN_PERMISSION_ADD_FIRST_IN_APP", isFirst);
    }
}
