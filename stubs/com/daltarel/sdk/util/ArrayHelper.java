// Stand-in for the SDK's array helper (com.daltarel.sdk.util).
package com.daltarel.sdk.util;

import java.util.Arrays;

public class ArrayHelper {

    // A new array holding first's elements followed by second's.
    public static <T> T[] concat(T[] first, T[] second) {
        T[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
