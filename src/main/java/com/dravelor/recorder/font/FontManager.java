/*
 * Builds the text editors' font list from a fixed built-in entry followed by the children of the
 * store's font module, which it finds by a depth-first search of the cached store tree. It also
 * turns an entry into a Typeface or an icon. A store font counts as present once a .ttf or .otf
 * file is found somewhere under its package folder. loadTypeface creates a typeface from that file
 * and keeps it in a static map keyed by package name, which all callers share and which is guarded
 * by synchronizing on the map.
 */
package com.dravelor.recorder.font;

import android.graphics.Typeface;
import android.widget.ImageView;

import com.dravelor.recorder.R;
import com.dravelor.recorder.db.ResourceManager;
import com.dravelor.recorder.image.ImageLoader;
import com.dravelor.recorder.store.module.StoreManager;
import com.dravelor.recorder.store.module.StoreOnlineBean;
import com.dravelor.recorder.utils.FontUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fonts of the text editors: the app's own font (type 1, built in) first, then the fonts of
 * the store's font module. A store font is downloaded as download type 4008 into
 * ResourceManager.NORMAL_RES_DIR/&lt;pkgName&gt;/ and is ready once a font file lies there.
 */
public class FontManager {

    /** Id of the store module whose children are the fonts. */
    public static final String FONT_MODULE_ID = "fonts";

    /**
     * Package name of the built-in entry; isDownloaded and loadTypeface both decide on type 1
     * first, so no folder is ever read for it.
     */
    private static final String BUILTIN_PKG = "builtin_regular";

    private static FontManager instance;
    /**
     * Cached typefaces stay for the life of the process: a package's typeface is created once and
     * then returned from here without the disk being read again.
     */
    private static final Map<String, Typeface> typefaces = new HashMap<>();

    /**
     * Lazily created on first call; synchronized so that concurrent first calls share one
     * instance.
     */
    public static synchronized FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }

    /**
     * Returns a new list on each call, with the built-in entry always first and the module's
     * children after it in the store's order; when the cache holds no font module, the list has
     * only the built-in entry.
     */
    public List<StoreOnlineBean> getFonts() {
        List<StoreOnlineBean> fonts = new ArrayList<>();
        StoreOnlineBean builtin = new StoreOnlineBean();
        builtin.setType(1);
        builtin.setBuildin(true);
        builtin.setName("Lato");
        builtin.setPkgName(BUILTIN_PKG);
        builtin.setResIconName(R.drawable.font_builtin_icon);
        fonts.add(builtin);

        StoreOnlineBean module = findModule(StoreManager.readCache().getCurrentBean());
        if (module != null && module.getChildModules() != null) {
            fonts.addAll(module.getChildModules());
        }
        return fonts;
    }

    /**
     * Pre-order depth-first search, where the first match wins: for a root with children [a,
     * fonts], all of a's subtree is searched before the second child is checked.
     */
    private static StoreOnlineBean findModule(StoreOnlineBean bean) {
        if (bean == null) {
            return null;
        }
        if (FONT_MODULE_ID.equals(bean.getId())) {
            return bean;
        }
        if (bean.getChildModules() != null) {
            for (StoreOnlineBean child : bean.getChildModules()) {
                StoreOnlineBean found = findModule(child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * True for the built-in font and for a store font whose file has been downloaded.
     */
    public static boolean isDownloaded(StoreOnlineBean bean) {
        return bean.getType() == 1 || findFontFile(bean) != null;
    }

    /**
     * The font's typeface; Typeface.DEFAULT while a store font is not downloaded.
     */
    public static Typeface loadTypeface(StoreOnlineBean bean) {
        if (bean.getType() == 1) {
            return FontUtils.regularFont;
        }
        // The lookup, file creation and put run under one lock, so two threads asking for the same
        // package create at most one typeface.
        synchronized (typefaces) {
            Typeface typeface = typefaces.get(bean.getPkgName());
            if (typeface == null) {
                File file = findFontFile(bean);
                // Nothing is cached for a missing file, so a call made after the download finishes
                // finds the file and creates the typeface.
                if (file == null) {
                    return Typeface.DEFAULT;
                }
                try {
                    typeface = Typeface.createFromFile(file);
                } catch (RuntimeException e) {
                    return Typeface.DEFAULT;
                }
                typefaces.put(bean.getPkgName(), typeface);
            }
            return typeface;
        }
    }

    public static void loadIcon(StoreOnlineBean bean, ImageView imageView) {
        // A resource id of 0 means the entry has no bundled icon, so the icon is loaded from its
        // URL instead.
        if (bean.getResIconName() != 0) {
            imageView.setImageResource(bean.getResIconName());
        } else {
            ImageLoader.load(bean.getIcon(), imageView);
        }
    }

    private static File findFontFile(StoreOnlineBean bean) {
        // Without a package name the path would be NORMAL_RES_DIR itself, and the search would
        // scan every resource folder.
        if (bean.getPkgName() == null || bean.getPkgName().isEmpty()) {
            return null;
        }
        return findFontFile(new File(ResourceManager.NORMAL_RES_DIR + bean.getPkgName()));
    }

    /**
     * Searches one level at a time: files directly in dir are checked before any subfolder, so
     * dir/a.TTF wins over dir/sub/b.ttf. The extension test ignores case. listFiles returns null
     * for a missing folder or a non-folder, which ends that branch.
     */
    private static File findFontFile(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isFile() && (name.endsWith(".ttf") || name.endsWith(".otf"))) {
                return file;
            }
        }
        for (File file : files) {
            if (file.isDirectory()) {
                File found = findFontFile(file);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
