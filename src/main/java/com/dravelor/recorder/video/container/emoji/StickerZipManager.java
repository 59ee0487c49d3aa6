/*
 * Copies sticker-pack zip files bundled as raw resources into a cache directory, one file per
 * package, each named by hashing its package name. stickerPackages and stickerRawIds are
 * index-aligned: the raw resource at index i holds the zip for the package at index i.
 */
package com.dravelor.recorder.video.container.emoji;

import android.text.TextUtils;

import com.ox.component.AppContextHolder;
import com.dravelor.recorder.R;
import com.dravelor.recorder.utils.NameHashUtils;
import com.ox.component.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StickerZipManager {

    // cache target file path.
    public static final String cacheDir = FileUtils.getDirPath(AppContextHolder.getContext(), "stickerzip", true);

    // package names of the bundled sticker packs.
    public static final String[] stickerPackages = {"com.photolab.sticker.cuteanimals" , };

    public static final int[] stickerRawIds = {R.raw.sticker};

    /**
     * For directory D and a package whose hash is H, returns D/H.zip.
     */
    public static String buildZipPath(String stickerPath, String packageName) {
        return stickerPath + "/" + NameHashUtils.hash(packageName) + ".zip";
    }

    /**
     * TextUtils.equals treats two nulls as equal, but no listed name is null, so a null package
     * returns false.
     */
    public static boolean isBundledPackage(String packageName) {
        boolean contains = false;
        for (String pkg : stickerPackages) {
            if (TextUtils.equals(packageName, pkg)) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * Returns true when the package is not bundled, since nothing needs copying. Returns false
     * only when reading or writing a matched zip throws IOException. An existing file at the
     * target path is overwritten.
     */
    public static boolean extractBundledZip(String packageName) {
        boolean ret = true;
        for (int i = 0; i < stickerPackages.length; i++) {
            if (!TextUtils.equals(packageName, stickerPackages[i])) {
                continue;
            } else {
                File pkgFile = new File(buildZipPath(cacheDir, stickerPackages[i]));
                OutputStream os = null;
                InputStream is = null;
                try {
                    is = AppContextHolder.getContext().getResources().openRawResource(stickerRawIds[i]);
                    os = new FileOutputStream(pkgFile);
                    byte[] buf = new byte[8192];
                    int len;
                    // Copies in 8 KB chunks until read reports no more bytes.
                    while ((len = is.read(buf)) > 0) {
                        os.write(buf, 0, len);
                    }
                    os.close();
                    is.close();
                } catch (IOException e) {
                    ret = false;
                } finally {
                    // Also runs after a failure partway through the copy; closing again after the
                    // normal close above has no effect.
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        }
        return ret;
    }
}
