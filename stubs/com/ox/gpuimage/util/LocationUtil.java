// Stand-in for the maker's com.ox.gpuimage.util.LocationUtil (not served by any registry): reads
// the ISO 6709 location a video file stores (e.g. "+37.4219-122.0840/").
package com.ox.gpuimage.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocationUtil {

    private static final Pattern ISO_6709 = Pattern.compile("([+-]\\d+(?:\\.\\d+)?)([+-]\\d+(?:\\.\\d+)?)");

    /** {latitude, longitude} as written in the text, or null when there is none. */
    public static String[] parseLocation(String location) {
        if (location == null) {
            return null;
        }
        Matcher m = ISO_6709.matcher(location);
        if (!m.find()) {
            return null;
        }
        return new String[]{m.group(1), m.group(2)};
    }
}
