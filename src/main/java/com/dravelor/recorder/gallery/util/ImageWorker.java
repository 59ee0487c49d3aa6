/*
 * Declares an empty BitmapDrawable subtype nested in an abstract holder class.
 */
package com.dravelor.recorder.gallery.util;

import android.graphics.drawable.BitmapDrawable;

public abstract class ImageWorker {

    public static class AsyncDrawable extends BitmapDrawable {
    }

}
