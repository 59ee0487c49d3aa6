// Stand-in for the analytics SDK (com.umeng.statistics): events are dropped.
package com.umeng.statistics;

public class StatisticsUtils {

    public static void statisics(String category, String event, String... params) {
    }
}
