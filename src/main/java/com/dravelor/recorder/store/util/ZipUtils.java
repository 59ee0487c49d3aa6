package com.dravelor.recorder.store.util;

import com.ox.component.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reading and unpacking downloaded store zips.
 */
public class ZipUtils {

    /**
     * The names of the zip's entries, in the zip's order.
     */
    public static ArrayList<String> listEntries(File zip) throws Exception {
        ArrayList<String> names = new ArrayList<>();
        ZipFile zipFile = new ZipFile(zip);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                names.add(entries.nextElement().getName());
            }
        } finally {
            zipFile.close();
        }
        return names;
    }

    /**
     * Unpacks the zip into destDir, replacing files that are there.
     */
    public static void unzip(File zip, String destDir) throws Exception {
        FileUtils.unzipFile(zip.getAbsolutePath(), destDir, true);
    }
}
