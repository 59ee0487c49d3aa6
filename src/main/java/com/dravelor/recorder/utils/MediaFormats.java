/*
 * Maps upper-case file extensions to a numeric format code and MIME type, filled once by the
 * static initializer, and keeps a reverse map from MIME type to code. register writes both maps in
 * one step. getMediaFormat looks up the text after the last dot, and the isGif, isJpeg and isPng
 * helpers compare the code it returns. extensionList is joined from the map's keys after every
 * registration has run.
 */
package com.dravelor.recorder.utils;

import java.util.HashMap;
import java.util.Iterator;

public class MediaFormats {
    private static HashMap<String, MediaFormat> formatsByExtension = new HashMap();
    /**
     * Several extensions share one MIME type, so the last registration wins: "video/mp4" ends at
     * 22 because M4V is registered after MP4.
     */
    private static HashMap<String, Integer> codesByMime = new HashMap();
    /**
     * Comma-joined keys in HashMap iteration order, so the order need not match the registration
     * order.
     */
    public static String extensionList;

    public static class MediaFormat {
        public int code;
        public String mimeType;

        MediaFormat(int icode, String imimeType) {
            this.code = icode;
            this.mimeType = imimeType;
        }
    }

    /**
     * Registering an extension again replaces its earlier MediaFormat entry.
     */
    static void register(String extension, int icode, String imimeType) {
        formatsByExtension.put(extension, new MediaFormat(icode, imimeType));
        codesByMime.put(imimeType, new Integer(icode));
    }

    static {
        register("MP3", 1, "audio/mpeg");
        register("M4A", 2, "audio/mp4");
        register("WAV", 3, "audio/x-wav");
        register("AMR", 4, "audio/amr");
        register("AWB", 5, "audio/amr-wb");
        register("WMA", 6, "audio/x-ms-wma");
        register("OGG", 7, "application/ogg");
        register("MID", 11, "audio/midi");
        register("XMF", 11, "audio/midi");
        register("RTTTL", 11, "audio/midi");
        register("SMF", 12, "audio/sp-midi");
        register("IMY", 13, "audio/imelody");
        register("MP4", 21, "video/mp4");
        register("M4V", 22, "video/mp4");
        register("3GP", 23, "video/3gpp");
        register("3GPP", 23, "video/3gpp");
        register("3G2", 24, "video/3gpp2");
        register("3GPP2", 24, "video/3gpp2");
        register("WMV", 25, "video/x-ms-wmv");
        register("JPG", 31, "image/jpeg");
        register("JPEG", 31, "image/jpeg");
        register("GIF", 32, "image/gif");
        register("PNG", 33, "image/png");
        register("BMP", 34, "image/x-ms-bmp");
        register("WBMP", 35, "image/vnd.wap.wbmp");
        register("WEBP", 36, "image/webp");
        register("M3U", 41, "audio/x-mpegurl");
        register("PLS", 42, "audio/x-scpls");
        register("WPL", 43, "application/vnd.ms-wpl");
        register("SPHOTOEDITOR", 50, "image/sphotoeditor");
        register("SPHOTOEDITORV", 51, "image/sphotoeditorv");
        // The join runs after every register call, so each registered extension appears in the
        // list exactly once.
        StringBuilder tmpExt = new StringBuilder();
        Iterator iterator = formatsByExtension.keySet().iterator();
        while (iterator.hasNext()) {
            String ext= (String) iterator.next();
            if (tmpExt.length() > 0) {
                tmpExt.append(',');
            }
            tmpExt.append(ext);
        }
        extensionList = tmpExt.toString();
    }

    /**
     * Codes 21 through 25 cover MP4, M4V, 3GP/3GPP, 3G2/3GPP2 and WMV.
     */
    public static boolean isVideoCode(int code) {
        return code >= 21 && code <= 25;
    }

    public static boolean isGifCode(int code) {
        return code == 32;
    }

    /**
     * The lookup ignores case: "clip.final.mp4" gives "MP4" and code 21. A name without a dot
     * gives null, and so does an unregistered or empty extension such as "name.".
     */
    public static MediaFormat getMediaFormat(String filename) {
        int dot = filename.lastIndexOf(".");
        if (dot < 0) {
            return null;
        }
        return formatsByExtension.get(filename.substring(dot + 1).toUpperCase());
    }

    public static boolean isGif(String filename) {
        MediaFormat mformat = getMediaFormat(filename);
        return mformat != null && mformat.code == 32;
    }

    public static boolean isJpeg(String filename) {
        MediaFormat mformat = getMediaFormat(filename);
        return mformat != null && mformat.code == 31;
    }

    public static boolean isPng(String filename) {
        MediaFormat mformat = getMediaFormat(filename);
        return mformat != null && mformat.code == 33;
    }
}
