/*
 * Builds an emoji panel from a sticker pack read straight from a package file rather than from an
 * installed app. A Resources object is created over that file through reflection; success marks
 * the panel available and reads its title. markReady then reads item names, grid layout, sizes,
 * background color and tab icon from named resources in the pack, and it runs at once when preload
 * is set.
 */
package com.dravelor.recorder.video.container.emoji;

import android.content.Context;
import android.content.res.Resources;

import com.ox.component.AppContextHolder;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class ExternalEmojiPanel extends EmojiPack {


    private int stickerIndex;

    private String packageName2;

    /**
     * The packageName argument is used as the file path for the asset manager. Resource names are
     * looked up under the inherited packageName field instead.
     */
    public ExternalEmojiPanel(Context context, String packName, String packageName, boolean preload, boolean animated, int index) {
        super(packName);
        this.dynamic = animated;
        this.stickerIndex = index;
        initWithName(context, packageName, preload);
    }

    @Override
    public void initWithName(Context context, String packageName, boolean preload) {
        try{
            // Built from the app context, so display metrics and configuration match the running
            // app. When preload is true, markReady runs inside this try, so a missing pack
            // resource is caught and the panel is marked unavailable.
            resources = createExternalResources(AppContextHolder.getContext(), packageName);
            if (resources != null) {
                available = true;
                packageName2 = packageName;
                setTitle(resources.getString(resources.getIdentifier("app_name", "string", this.packageName)));
                if (preload) {
                    markReady();
                }
            } else {
                available = false;
            }
        } catch (Throwable t){
            t.printStackTrace();
            available = false;
        }
    }

    /**
     * Creates an AssetManager by reflection, adds the given path to it, and wraps it in Resources
     * with the current display metrics and configuration, so dimensions resolve for this screen.
     * Any exception yields null, which the caller treats as an unavailable pack.
     */
    public static Resources createExternalResources(Context context, String packagePath) {
        Resources resources = null;
        try {

            Class assetManagerClazz = Class.forName("android.content.res.AssetManager");

            Object assetManager = assetManagerClazz.newInstance();

            Method addAssetPathMethod = assetManagerClazz.getDeclaredMethod("addAssetPath", String.class);

            addAssetPathMethod.invoke(assetManager, packagePath);

            Class<Resources> resourcesClazz = Resources.class;

            Resources currResources = context.getResources();

            Constructor constructor = resourcesClazz.getConstructor(assetManagerClazz, currResources.getDisplayMetrics().getClass(), currResources.getConfiguration().getClass());

            resources = (Resources) constructor.newInstance(assetManager, currResources.getDisplayMetrics(), currResources.getConfiguration());
        } catch (Exception e) {
        }
        return resources;
    }

    @Override
    public void markReady() {
        // Does nothing once isInitialized() is true.
        if (!isInitialized()) {
            super.markReady();
            if (isAvailable()) {

                // Every value is looked up by name in the pack. A name the pack lacks gives id 0,
                // and reading id 0 throws Resources.NotFoundException, which propagates out of
                // this method.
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
                // The background color is optional; without a bg_color resource, a fixed fallback
                // color is used.
                int resId = resources.getIdentifier("bg_color", "color", packageName);
                if (resId != 0) {
                    setFlags(resources.getColor(resId));
                } else {
                    setFlags(0xCC000000);
                }
                setCustomSizing(false);
                setUseDefaultColor(true);
                // Two-step lookup: the string sticker_icon_name holds a drawable name, which is
                // then resolved to a drawable id within the pack.
                setIconRes(resources.getIdentifier(
                        resources.getString(
                                resources.getIdentifier("sticker_icon_name", "string",
                                        packageName)), "drawable", packageName));


            }
        }
    }
}
