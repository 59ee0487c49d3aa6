package com.dravelor.recorder.video.container.emoji.bean;

import android.content.Context;

/**
 * The tab icon of a built-in emoji pack: a drawable of the app's resources.
 */
public class EmojiIcon {

    private final Context context;
    private final int iconRes;

    public EmojiIcon(Context context, int iconRes) {
        this.context = context;
        this.iconRes = iconRes;
    }
}
