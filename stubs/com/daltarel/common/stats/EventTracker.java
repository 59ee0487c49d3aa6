// Stand-in for the common SDK's event tracker (com.daltarel.common.stats): events are dropped.
package com.daltarel.common.stats;

public class EventTracker {

    public static void track(String event, String... params) {
    }
}
