/*
 * Tests whether a timestamp in microseconds passes the filter chosen by limitType, against start
 * and end times in milliseconds.
 */
package com.dravelor.recorder.video;

public class RecordTimeChecker {

    public static boolean isWithinRange(long ptsUs, int limitType, long startTimeMs, long endTimeMs) {
        boolean inLimitedTime = true;
        // Integer division truncates: 1500999 µs becomes 1500 ms.
        long ptsMs = (ptsUs / 1000);
        switch (limitType) {
            // all times admitted
            case 0:
                inLimitedTime = true;
                break;
            // only times between start and end admitted
            case 1:
                // Both bounds inclusive: with start 1000 and end 2000, 2000 ms passes.
                if (ptsMs < startTimeMs || ptsMs > endTimeMs) {
                    inLimitedTime = false;
                }
                break;
            // times between start and end excluded
            case 2:
                // End exclusive: with start 1000 and end 2000, 2000 ms passes but 1000 ms does
                // not.
                if (ptsMs >= startTimeMs && ptsMs < endTimeMs) {
                    inLimitedTime = false;
                }
                break;
            // Any other limitType admits nothing.
            default:
                inLimitedTime = false;
        }
        return inLimitedTime;
    }

}
