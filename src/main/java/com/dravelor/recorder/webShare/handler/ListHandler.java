/*
 * Answers the POST list action with a JSON listing of the shareable files. buildListJson wraps one
 * group named videos, built by buildFileGroup from the folders chosen in getShareDirs, in a
 * FileListObject with code 0 and the device model and OS release. Gson then turns that object into
 * the response body.
 */
package com.dravelor.recorder.webShare.handler;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ox.component.log.Logger;
import com.dravelor.recorder.record.RecordPaths;
import com.dravelor.recorder.utils.prefs.UserPrefs;
import com.dravelor.recorder.webShare.beans.FileItem;
import com.dravelor.recorder.webShare.beans.FileItems;
import com.dravelor.recorder.webShare.beans.FileListObject;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ListHandler extends PostRequestHandler {

    public ListHandler(NanoHTTPD.IHTTPSession request) {
        super(request);
        setNextHandler(this);
    }

    @Override
    public NanoHTTPD.Response buildResponse() {
        // Sent as a chunked 200 with an empty MIME type, encoded with the platform default
        // charset.
        String json = buildListJson();
        Logger.d("testDemo", "list post body: " + json);
        InputStream inputStream = null;
        if (!TextUtils.isEmpty(json)) {
            inputStream = new ByteArrayInputStream(json.getBytes());
        }

        return NanoHTTPD.newChunkedResponse(NanoHTTPD.Response.Status.OK, "", inputStream);
    }

    private String buildListJson() {
        List<FileItems> list = new ArrayList<>();

        FileListObject fileListObject = new FileListObject();
        fileListObject.setCode(0);
        fileListObject.setModel(Build.MODEL);
        fileListObject.setVer(Build.VERSION.RELEASE);

        // Every file in every shared folder goes into this one group with type 1, photos included.
        list.add(buildFileGroup("videos", 1, getShareDirs()));

        fileListObject.setData(list);

        return fileListObject == null ? null : new Gson().toJson(fileListObject);
    }

    /**
     * Returns the built-in recording folders that exist, followed by the user-added folders under
     * ROOT_DIR that exist, each of those with a trailing separator. Returns null when none exist.
     */
    private String[] getShareDirs() {
        ArrayList<String> dirs = new ArrayList<>();
        if (exists(RecordPaths.getOriginalDir())) {
            dirs.add(RecordPaths.getOriginalDir());
        }

        if (exists(RecordPaths.getPhotoDir())) {
            dirs.add(RecordPaths.getPhotoDir());
        }

        if (exists(RecordPaths.getEditedDir())) {
            dirs.add(RecordPaths.getEditedDir());
        }

        String[] shareDirs = null;
        // Both branches build the array the same way; the second only appends the user folders
        // first.
        if (TextUtils.isEmpty(UserPrefs.getUserAddFolderNames())) {
            if (!dirs.isEmpty()) {
                shareDirs = new String[dirs.size()];
                shareDirs = dirs.toArray(shareDirs);
            }

        } else {
            ArrayList<String> fs = new ArrayList<>();
            String path = UserPrefs.getUserAddFolderNames();
            if (!TextUtils.isEmpty(path)) {
                String[] names = path.split("/");
                for (String name : names) {
                    // A stored value a/b yields ROOT_DIR/a and ROOT_DIR/b, each kept only if it is
                    // present on disk.
                    String p = RecordPaths.ROOT_DIR + File.separator + name;
                    if (new File(p).exists()) {
                        fs.add(p + File.separator);
                    }
                }
            }

            dirs.addAll(fs);
            if (!dirs.isEmpty()) {
                shareDirs = new String[dirs.size()];
                shareDirs = dirs.toArray(shareDirs);
            }
        }

        return shareDirs;
    }

    private boolean exists(String path) {
        File file = new File(path);
        return file != null && file.exists();
    }

    /**
     * 从目录中构建FileItems对象
     */
    private FileItems buildFileGroup(String group, int type, String... dirs) {
        FileItems fileGroup;
        // With no folders the group is null, and the response's data list then holds a single null
        // entry.
        if ((dirs == null) || (dirs.length < 1)) {
            fileGroup = null;
        } else {
            fileGroup = new FileItems();
            fileGroup.setGroup_name(group);

            List<FileItem> list = new ArrayList<>();
            for (String dir : dirs) {
                File file = new File(dir);
                // Only regular files directly inside each folder are listed; subfolders are
                // skipped, and a folder whose listing comes back null is passed over.
                File[] files = file.listFiles();
                if (files != null && files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        File f = files[i];
                        if (f.isFile()) {
                            FileItem info = new FileItem();
                            info.setName(f.getName());
                            info.setSize(fileSize(f));
                            info.setPath(f.getPath());
                            info.setType(type);
                            // The data field receives the last-modified time in milliseconds.
                            info.setData(f.lastModified());
                            list.add(info);
                        }
                    }
                }
            }
            fileGroup.setItems(list);
        }

        return fileGroup;
    }

    private long fileSize(File file) {
        // Zero for a file deleted since it was listed.
        return (file != null && file.exists()) ? file.length() : 0l;
    }


}
