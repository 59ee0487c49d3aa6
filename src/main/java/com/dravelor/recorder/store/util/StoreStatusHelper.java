package com.dravelor.recorder.store.util;

import android.content.Context;

/**
 * Records which store items are installed: one flag per item and download type in the
 * preferences file "store_status".
 */
public class StoreStatusHelper {

    public static void markStatus(Context context, String uuid, int type) {
        context.getSharedPreferences("store_status", Context.MODE_PRIVATE).edit()
                .putBoolean(type + "_" + uuid, true).apply();
    }
}
