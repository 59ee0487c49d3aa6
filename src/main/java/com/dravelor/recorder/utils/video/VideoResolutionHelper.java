/*
 * Picks the recording size and bitrate from resource lists and stored user choices. getResolution
 * loads the resolution list and a screen-capped default on first use, then indexes the list with
 * the stored choice. It fits the result to the screen and orientation, then checks it against the
 * first AVC encoder, substituting a nearby or default size if the encoder rejects it. getBitrate
 * indexes the quality list and caps the entry by the size's short side. The static lists and
 * default are filled once per process.
 */
package com.dravelor.recorder.utils.video;

import android.content.Context;
import android.media.CamcorderProfile;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.ox.component.AppContextHolder;
import com.dravelor.recorder.R;
import com.dravelor.recorder.utils.prefs.UserPrefs;

import java.util.ArrayList;
import java.util.List;

public class VideoResolutionHelper {
    private static List<Integer> qualities;
    private static List<Pair<Integer, Integer>> resolutions;
    private static Pair<Integer, Integer> defaultResolution;

    /**
     * getQualities loads the list before the field is read directly, and an unset choice (-1) maps
     * to index 1. Example: a 1920x1080 size with a 10,000,000 entry yields 8,000,000.
     */
    public static Integer getBitrate(Pair<Integer, Integer> mp) {
        getQualities();
        int pq = UserPrefs.getUserQualityChoice();
        if (pq == -1) {
            pq = 1;
        }

        return bitrateFor(mp, qualities.get(pq));
    }

    /**
     * getResolutions must run first so that defaultResolution exists for the fallbacks in
     * ensureCodecSupported. A choice outside the list's range makes get throw
     * IndexOutOfBoundsException.
     */
    public static Pair<Integer, Integer> getResolution() {
        getResolutions();
        int pq = UserPrefs.getUserResChoice();
        Integer integer = UserPrefs.getUserRecordOrientation();

        Pair<Integer, Integer> mp = resolutions.get(pq);
        mp = orientResolution(mp, integer);

        return ensureCodecSupported(mp, pq);
    }

    /**
     * Clamps the first value to the long screen side and the second to the short side, then orders
     * them. Example: screen 1080x2340, entry 1280x720 gives 1280 and 720. Orientation 0 returns
     * (720, 1280). Orientation -1 follows the screen: (720, 1280) on a portrait screen, (1280, 720)
     * on a landscape one.
     */
    public static Pair<Integer, Integer> orientResolution(Pair<Integer, Integer> mp, Integer recordOrientation) {
        int sh = getScreenHeight();
        int sw = getScreenWidth();

        int maxr = Math.max(sh, sw);
        int minr = Math.min(sh, sw);

        int horizontal = Math.min(mp.first, maxr);
        int vertical = Math.min(mp.second, minr);

        // Orientation 0 always swaps. -1 swaps unless the screen is wider than tall. Any other
        // value keeps the clamped order.
        if (recordOrientation != 0 && (recordOrientation != -1 || sw > sh)) {
            mp = new Pair<Integer, Integer>(horizontal, vertical);
        } else {
            Integer tmp = 1;
            mp = new Pair<Integer, Integer>(tmp == null ? horizontal : vertical, tmp == null ? vertical : horizontal);
        }
        return mp;
    }

    private static Pair<Integer, Integer> ensureCodecSupported(Pair<Integer, Integer> mp, int pq) {
        // With no AVC encoder the size is returned unchecked. Otherwise only the first listed
        // encoder's capabilities decide.
        MediaCodecInfo[] infos = getEncodersForType(MediaFormat.MIMETYPE_VIDEO_AVC);
        if (infos.length == 0) {
            return mp;
        }
        MediaCodecInfo.CodecCapabilities cc = infos[0].getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
        MediaCodecInfo.VideoCapabilities vcs = cc.getVideoCapabilities();
        // The size is checked as (second, first), that is, with the short side as width and the
        // long side as height.
        if (!vcs.isSizeSupported(mp.second, mp.first)) {
            // On the one manufacturer matched here, a rejected size is kept only when a matching
            // camcorder profile exists; otherwise the screen-capped default replaces it.
            if (Build.MANUFACTURER.equals("Meizu")) {
                if (!hasCamcorderProfile(mp)) {
                    mp = defaultResolution;
                }
            } else {
                final int crw = 2;
                final int crh = 15;
                mp = searchSupportedSize(mp, pq, vcs, crw, crh);
            }
        }
        return mp;
    }

    /**
     * Checks whether a CamcorderProfile exists for the quality matching the short side of the size.
     */
    private static boolean hasCamcorderProfile(Pair<Integer, Integer> mp) {
        Integer width = mp.second;
        boolean has = false;
        // Buckets by the short side: 720 and 600 both check QUALITY_720P, and any side above 1080
        // returns false.
        if (width <= 144) {
            has = CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_QCIF);
        } else if (width <= 240) {
            has = CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_QVGA);
        } else if (width <= 288) {
            has = CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_CIF);
        } else if (width <= 480) {
            has = CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P);
        } else if (width <= 720) {
            has = CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P);
        } else if (width <= 1080) {
            has = CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_1080P);
        }
        return has;
    }

    private static Pair<Integer, Integer> searchSupportedSize(Pair<Integer, Integer> mp, int pq, MediaCodecInfo.VideoCapabilities vcs, int crw, int crh) {
        Pair<Integer, Integer> result;
        int attempt = 0;

        // Steps the short side up and down by crh, up to crw times, then falls back to the next resolution
        int upWidth = mp.second;
        int downWidth = mp.second;
        // Integer division truncates the ratio. A 1080x2340 screen gives 2, so with steps of 15 a
        // 720 short side tries 735x1470, 705x1410, 750x1500 and then 690x1380.
        int ratio = Math.max(getScreenHeight(), getScreenWidth()) / Math.min(getScreenHeight(), getScreenWidth());
        while (attempt < crw) {
            upWidth = upWidth + crh;
            int upHeight = upWidth * ratio;
            if (vcs.isSizeSupported(upWidth, upHeight)) {
                result = new Pair<>(upWidth, upHeight);
                return result;
            }

            downWidth = downWidth - crh;
            int downHeight = downWidth * ratio;
            if (vcs.isSizeSupported(downWidth, downHeight)) {
                result = new Pair<>(downWidth, downHeight);
                return result;
            }

            if (attempt != crw - 1) {
                attempt++;
                continue;
            }

            // The fallback recurses with the next list entry rebuilt as (ratio times short,
            // short), but only while pq is below size minus 2; otherwise the default is returned.
            if (pq < resolutions.size() - 2) {
                int nextShortSide = resolutions.get(pq + 1).second;
                result = searchSupportedSize(new Pair<Integer, Integer>(ratio * nextShortSide, nextShortSide), pq + 1, vcs, crw, crh);
            } else {
                result = defaultResolution;
            }
            return result;
        }

        // Reached only when crw is zero or less, because the last round always returns.
        return defaultResolution;
    }

    public static MediaCodecInfo[] getEncodersForType(String codecType) {
        MediaCodecList mcl = new MediaCodecList(MediaCodecList.ALL_CODECS);
        List<MediaCodecInfo> infos = new ArrayList<MediaCodecInfo>();

        for (MediaCodecInfo info : mcl.getCodecInfos()) {
            if (info.isEncoder()) {
                try {
                    // The platform throws IllegalArgumentException for a type the codec lacks, and
                    // that codec is skipped.
                    MediaCodecInfo.CodecCapabilities cc = info.getCapabilitiesForType(codecType);
                    if (cc == null)
                        continue;
                    infos.add(info);
                } catch (IllegalArgumentException e) {
                    // unsupported
                }
            }
        }
        return infos.toArray(new MediaCodecInfo[infos.size()]);
    }

    public static List<Pair<Integer, Integer>> getResolutions() {
        if (resolutions == null) {
            // The default uses the current height and width rather than the long and short sides:
            // portrait 1080x2340 gives (1280, 720), while landscape 2340x1080 gives (1080, 720).
            int hor = Math.min(1280, getScreenHeight());
            int ver = Math.min(720, getScreenWidth());
            defaultResolution = new Pair<>(hor, ver);

            loadResolutions();
        }
        return resolutions;
    }

    private static void loadResolutions() {
        String[] vals = AppContextHolder.getContext().getResources().getStringArray(R.array.record_resolutions);
        if (vals == null || vals.length < 0)
            return;

        resolutions = new ArrayList<Pair<Integer, Integer>>();
        for (String ress : vals) {
            // Each entry is split on "x" into first and second. Entries with fewer than two parts
            // are skipped, and a non-numeric part makes Integer.valueOf throw
            // NumberFormatException.
            String[] sl = ress.split("x");
            if (sl == null || sl.length < 2)
                continue;

            Integer w = Integer.valueOf(sl[0]);
            Integer h = Integer.valueOf(sl[1]);
            resolutions.add(new Pair<>(w, h));
        }
    }

    private static Integer bitrateFor(Pair<Integer, Integer> mp, Integer bitrate) {
        // The cap depends on the short side: 1440 or more allows up to 12,000,000, and anything
        // smaller allows up to 8,000,000.
        int crw = Math.min(mp.first, mp.second);

        Integer databitrate;
        if (crw >= 1440) {
            databitrate = Math.min(bitrate, 12000000);
        } else {
            databitrate = Math.min(bitrate, 8000000);
        }
        return databitrate;

    }

    public static List<Integer> getQualities() {
        if (qualities == null) {
            loadQualities();
        }
        return qualities;
    }

    private static void loadQualities() {
        String[] rateStrs = AppContextHolder.getContext().getResources().getStringArray(R.array.record_quality);
        if (rateStrs == null || rateStrs.length < 0)
            return;

        qualities = new ArrayList<Integer>();
        for (String ress : rateStrs) {
            // Skipping empty entries shifts the indices that the stored quality choice refers to.
            if (TextUtils.isEmpty(ress)) {
                continue;
            }

            qualities.add(Integer.valueOf(ress));
        }
    }

    @SuppressWarnings("deprecation")
    public static int getScreenWidth() {
        // The metrics follow the current rotation, so width and height swap when the device turns.
        // Each call queries the display afresh.
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) AppContextHolder.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    @SuppressWarnings("deprecation")
    public static int getScreenHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) AppContextHolder.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }
}
