/*
 * Builds an emoji panel from a sticker pack installed as a separate app. When the package is
 * installed, a context for it supplies its Resources and title and marks the panel available.
 * markReady then reads item names, grid layout, sizes, background color and tab icon from named
 * resources in that package, and it runs at once when init is true.
 */
package com.dravelor.recorder.video.container.emoji;

import android.content.Context;

import com.ox.component.AppContextHolder;
import com.dravelor.recorder.R;

public class InstalledEmojiPanel extends EmojiPack {

    public InstalledEmojiPanel(Context context, String packageName, boolean init) {
        super(packageName);
        init(context, init);
    }

    @Override
    public void init(Context context, boolean init) {
        // A package that is not installed, or whose context cannot be created, leaves the panel
        // unavailable. With init true, markReady runs inside this try, so a missing resource in
        // the pack is caught here too.
        if (InstalledEmojiPack.isPackageInstalled(context, this.packageName)) {
            try{
                Context conext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
                if (conext != null) {
                    available = true;
                    resources = conext.getResources();
                    setTitle(resources.getString(resources.getIdentifier("app_name", "string", packageName)));
                    if (init) {
                        markReady();
                    }
                }
            } catch (Throwable t){
                t.printStackTrace();
                available = false;
            }
        } else {
            available = false;
        }
    }

    @Override
    public void markReady() {
        // Does nothing once isInitialized() is true. Names are looked up in the installed package,
        // and a missing name throws Resources.NotFoundException to the caller.
        if (!isInitialized()) {
            super.markReady();

            if (isAvailable()) {
                int stickerArrayId = resources.getIdentifier("sticker_name", "array",
                        packageName);
                setItems(resources.getStringArray(stickerArrayId));
                setColumns(resources.getInteger(resources.getIdentifier("emoji_col_num", "integer",
                        packageName)));
                setItemsPerPage(resources.getInteger(resources.getIdentifier("emoji_page_num", "integer",
                        packageName)));
                setMargin(resources.getDimensionPixelSize(resources.getIdentifier("vertical_spacing", "dimen",
                        packageName)));
                setSpacing(resources.getDimensionPixelSize(resources.getIdentifier("horizontal_spacing", "dimen",
                        packageName)));
                setItemWidth(resources.getDimensionPixelSize(resources.getIdentifier("emoji_width", "dimen",
                        packageName)));
                setItemSize(resources.getDimensionPixelSize(resources.getIdentifier("emoji_Height", "dimen",
                        packageName)));
                setIconSize(resources.getDimensionPixelSize(resources.getIdentifier("item_width", "dimen",
                        packageName)));
                setItemHeight(resources.getDimensionPixelSize(resources.getIdentifier("item_height", "dimen",
                        packageName)));
                setGridHeight(resources.getDimensionPixelSize(resources.getIdentifier("page_height", "dimen",
                        packageName)));
                setDefaultSize(resources.getDimensionPixelSize(resources.getIdentifier("edit_emoji_width", "dimen",
                        packageName)));
                setPadding(resources.getDimensionPixelSize(resources.getIdentifier("edit_emoji_height", "dimen",
                        packageName)));
                // Without a bg_color resource, the app's default panel background color is used.
                int resId = resources.getIdentifier("bg_color", "color", packageName);
                if (resId != 0) {
                    setFlags(resources.getColor(resId));
                } else {
                    setFlags(AppContextHolder.getContext().getResources().getColor(R.color.emoji_pannel_default_background_color));
                }
                // useDefaultColor is left as it was, unlike the file-based pack, which sets it to
                // true.
                setCustomSizing(false);
                // The string sticker_icon_name names a drawable in the pack, which is resolved
                // here to its id.
                setIconRes(resources.getIdentifier(
                        resources.getString(
                                resources.getIdentifier("sticker_icon_name", "string",
                                        packageName)), "drawable", packageName));
            }
        }
    }

}
