/*
 * Static tables, built when the class first loads, that map a sticker package name to its emoji
 * drawable names and to its panel icon resource. The name arrays are read from string-array
 * resources through the app context.
 */
package com.dravelor.recorder.video.container.emoji;

import com.ox.component.AppContextHolder;
import com.dravelor.recorder.R;

import java.util.HashMap;

public class EmojiRegistry {

    public static final String[] emojiNames = AppContextHolder.getContext().getResources().getStringArray(R.array.emoji_name);
    public static final String[] stickerPkgNames = AppContextHolder.getContext().getResources().getStringArray(R.array.sticker_pkg_name);
    public static final int[] stickerIcons = {R.drawable.emoji_icon,R.drawable.emoji_icon,};

    public static HashMap<String, String[]> namesByPackage;
    public static HashMap<String, Integer> iconByPackage = new HashMap<>();

    static {
        int length = stickerPkgNames.length;
        // stickerIcons is read at the same index as stickerPkgNames, so it must hold an entry for
        // every listed package.
        for (int i = 0; i < length; i++) {
            iconByPackage.put(stickerPkgNames[i], stickerIcons[i]);
        }
        namesByPackage = new HashMap<>();
        namesByPackage.put("com.photolab.photoeditor.sticker.inside.emoji", emojiNames);
        namesByPackage.put("com.photolab.photoeditor.sticker.gif", new String[]{});
    }
}
