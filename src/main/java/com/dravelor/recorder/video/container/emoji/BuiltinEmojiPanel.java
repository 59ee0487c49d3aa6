/*
 * Builds an emoji panel from drawables packaged inside the app. Item names come from EmojiRegistry
 * by package name, and each name is resolved to a drawable id in the app's own package. A fixed
 * grid layout is chosen from dimension resources. The constructor runs all of the setup, so a
 * panel is available and initialized as soon as it exists.
 */
package com.dravelor.recorder.video.container.emoji;

import android.content.Context;

import com.ox.component.AppContextHolder;
import com.dravelor.recorder.R;
import com.dravelor.recorder.video.container.emoji.bean.EmojiIcon;

public class BuiltinEmojiPanel extends EmojiPack {

    private EmojiIcon iconBean;
    private int[] drawableIds;

    /**
     * Hands the app's own package name and resources to the superclass, so every drawable and
     * dimension below resolves against the app.
     */
    public BuiltinEmojiPanel(Context context, String packageName, String title) {
        super(context.getPackageName(), context.getResources());
        setup(context, packageName, title);
    }

    @Override
    public void setup(Context context, String packageName, String title) {
        available = true;
        // The looked-up array becomes the panel's items, and drawableIds is filled in the same
        // order, so index i of one matches index i of the other.
        items = EmojiRegistry.namesByPackage.get(packageName);
        this.drawableIds = new int[items.length];
        for (int i=0; i<items.length; i++) {
            String drwableName = items[i];
            // getIdentifier returns 0 for a name with no matching drawable, so such an entry keeps
            // id 0 instead of failing here.
            this.drawableIds[i] = resources.getIdentifier(drwableName, "drawable", AppContextHolder.getContext().getPackageName());
        }
        iconRes = EmojiRegistry.iconByPackage.get(packageName);
        setInitialized(true);
        setTitle(title);
        customSizing = false;
        useDefaultColor = false;
        setFlags(AppContextHolder.getContext().getResources().getColor(R.color.emoji_pannel_default_background_color));
        // Only the built-in emoji package gets the image-edit layout: 6 columns and 18 items per
        // page, which is 3 rows. Every other package gets 4 columns and 8 per page, which is 2
        // rows.
        if ("com.photolab.photoeditor.sticker.inside.emoji".equals(packageName)) {
            iconBean = new EmojiIcon(context, R.drawable.emoji_icon);
            columns = 6;
            itemsPerPage = 18;
            margin = resources.getDimensionPixelSize(R.dimen.image_edit_emoji_item_margin);
            itemWidth = resources.getDimensionPixelSize(R.dimen.image_edit_emoji_item_size);
            itemSize = itemWidth;
            iconSize = resources.getDimensionPixelSize(R.dimen.default_button_size);
            itemHeight = iconSize;
            gridHeight = resources.getDimensionPixelSize(R.dimen.image_edit_grid_height);
            defaultSize = resources.getDimensionPixelSize(R.dimen.image_edit_emoji_default_size);
            padding = resources.getDimensionPixelSize(R.dimen.image_edit_emoji_default_size);
        } else {
            columns = 4;
            itemsPerPage = 8;
            margin = resources.getDimensionPixelSize(R.dimen.sticker_ar_item_margin);
            itemWidth = resources.getDimensionPixelSize(R.dimen.sticker_ar_default_size);
            itemSize = itemWidth;
            iconSize = resources.getDimensionPixelSize(R.dimen.sticker_ar_default_button_size);
            itemHeight = iconSize;
            gridHeight = resources.getDimensionPixelSize(R.dimen.sticker_ar_grid_height);
            defaultSize = resources.getDimensionPixelSize(R.dimen.sticker_ar_edit_default_size);
            padding = resources.getDimensionPixelSize(R.dimen.sticker_ar_edit_default_size);
        }
    }

    public int[] getDrawableIds() {
        return drawableIds;
    }
}
