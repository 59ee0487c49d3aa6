/*
 * Static helpers that return the Glide singleton and request managers bound to a context or
 * activity; the casts rely on Glide.with returning a GlideRequests instance.
 */
package com.dravelor.recorder.image;

import android.app.Activity;
import android.content.Context;

import com.bumptech.glide.Glide;

public final class GlideRequestManagers {

    public static Glide getRequestManager(Context context) {
        return Glide.get(context);
    }

    public static GlideRequests getGlideRequests(Context context) {
        return (GlideRequests) Glide.with(context);
    }

    public static GlideRequests getGlideRequests(Activity activity) {
        return (GlideRequests) Glide.with(activity);
    }
}
