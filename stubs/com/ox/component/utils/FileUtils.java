// Stand-in for the maker's com.ox.component.utils.FileUtils (not served by any registry): the
// app's working directories, file copy, delete and unzip. Directory paths have no trailing
// separator.
package com.ox.component.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {

    private static String dir(File root, String name, boolean create) {
        File dir = new File(root, name);
        if (create && !dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /** A directory for the app's media (external app storage when mounted, else internal). */
    public static String getDirPath(Context context, String name, boolean create) {
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        return dir(root, name, create);
    }

    /** A directory in the app's internal files. */
    public static String getDir(Context context, String name, boolean create) {
        return dir(context.getFilesDir(), name, create);
    }

    /** A directory in the app's cache, not created. */
    public static String getSubDir(Context context, String name) {
        return dir(context.getCacheDir(), name, false);
    }

    /** A directory in the app's cache, created when create is true. */
    public static String getSubDirCreated(Context context, String name, boolean create) {
        return dir(context.getCacheDir(), name, create);
    }

    /** Copies src to dst. An existing dst is kept unless overwrite is true. */
    public static void copyFile(String src, String dst, boolean overwrite) throws IOException {
        File dstFile = new File(dst);
        if (dstFile.exists() && !overwrite) {
            return;
        }
        File parent = dstFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dstFile);
            try {
                copy(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /** Deletes a file, or a directory with everything in it. */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    /**
     * Unpacks the zip into destDir. Existing files are replaced when overwrite is true, else kept.
     * Entries that would land outside destDir are refused.
     */
    public static void unzipFile(String zipPath, String destDir, boolean overwrite) throws IOException {
        File dest = new File(destDir);
        dest.mkdirs();
        String destPath = dest.getCanonicalPath() + File.separator;
        ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath));
        try {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(dest, entry.getName());
                if (!out.getCanonicalPath().startsWith(destPath)) {
                    throw new IOException("zip entry outside target: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else if (overwrite || !out.exists()) {
                    out.getParentFile().mkdirs();
                    OutputStream os = new FileOutputStream(out);
                    try {
                        copy(zip, os);
                    } finally {
                        os.close();
                    }
                }
                zip.closeEntry();
            }
        } finally {
            zip.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
