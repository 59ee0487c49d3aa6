package com.dravelor.recorder.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;

public class FileUtils2 {

    public final static String dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();

    public static boolean writeToFile(String content, String path) {
        FileOutputStream out = null;
        OutputStreamWriter writer = null;
        boolean succeed = false;
        try {
            File file = prepareFile(path, false);
            out = new FileOutputStream(file);
            writer = new OutputStreamWriter(out);
            writer.append(content);
            writer.flush();
            succeed = true;
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {

            }
        }
        return succeed;
    }

    public static File prepareFile(String path, boolean clearBefore) {
        File file = new File(path);
        if (!clearBefore && file.exists()) {
            file.delete();
        }

        if (!file.exists()) {
            try {
                File f = file.getParentFile();
                if (null != f && !f.exists()) f.mkdirs();
                file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    public static String readFileToString(String path) {
        String string = null;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                try {
                    string = readStream(new FileInputStream(file), "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return string;
    }

    public static String readStream(InputStream is, String encoding) throws IOException {
        if (is == null) return "";
        ByteArrayOutputStream bos = null;
        String string = null;
        try {
            bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) > 0) {
                bos.write(buffer, 0, length);
            }
            byte[] data = bos.toByteArray();
            if (TextUtils.isEmpty(encoding)) {
                encoding = "UTF-8";
            }
            string = new String(data, encoding);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                is.close();
            }
            if (bos != null) {
                bos.close();
            }
        }
        return string;
    }

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static void deleteFolder(String folderPath) {
        File folder = new File(folderPath);
        deleteRecursively(folder);
    }

    public static void deleteRecursively(File f) {
        if (f != null && f.exists() && f.isDirectory()) {
            File[] files = f.listFiles();
            if (files != null) for (File child : files) {
                if (child.isFile()) {
                    child.delete();
                } else if (child.isDirectory()) {
                    deleteRecursively(child);
                    child.delete();
                }
            }
        }
    }

    public static void copyFile(File src, File dst) throws IOException {
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } finally {
            if (inChannel != null) {
                inChannel.close();
            }
            if (outChannel != null) {
                outChannel.close();
            }
        }
    }
}
