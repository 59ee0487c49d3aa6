/*
 * Answers GET requests that carry query parameters. With action=download and a path, it streams
 * that file back as an attachment, but only when the file exists and sits directly in a shared
 * recording folder. The parameters come from the extras copied by GetRequestHandler, and
 * isInSharedDir builds its folder list from the same sources ListHandler uses.
 */
package com.dravelor.recorder.webShare.handler;

import android.text.TextUtils;
import android.util.Log;

import com.dravelor.recorder.record.RecordPaths;
import com.dravelor.recorder.utils.prefs.UserPrefs;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class DownloadHandler extends GetRequestHandler {

    public DownloadHandler(NanoHTTPD.IHTTPSession request) {
        super(request);
        setNextHandler(this);
    }

    @Override
    public NanoHTTPD.Response buildResponse() {
        FileInputStream inputStream = null;
        String filePathOrgirinal = null;
        String action = getExtraParams().get("action");
        String filePath = getExtraParams().get("path");
        if (!TextUtils.isEmpty(action) && action.equals("download")) {
            if (TextUtils.isEmpty(filePath)) {
                Log.e("testDemo", "fail to download, cause filepath is null");
            } else {
                File file = new File(filePath);
                // Both checks must pass; a failed check or a failed open leaves inputStream null.
                if (file.exists() && isInSharedDir(file)) {
                    filePathOrgirinal = file.getName();
                    try {
                        inputStream = new FileInputStream(file);
                    } catch (FileNotFoundException e) {
                        Log.e("testDemo", "fail to download, cause file open fail");
                        e.printStackTrace();
                    }
                } else {
                    Log.e("testDemo", "fail to download, cause file not exist");
                }
            }
        }

        // A failed download gives 404, while requests with any other action fall through to a 200
        // reply with no stream.
        if (inputStream == null && "download".equals(action)) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "File not found");
        }
        NanoHTTPD.Response response = NanoHTTPD.newChunkedResponse(NanoHTTPD.Response.Status.OK, "", inputStream);
        if (inputStream != null && !TextUtils.isEmpty(filePathOrgirinal)) {
            Log.e("testDemo", "fileName= " + filePathOrgirinal);
            try {
                // The filename* form with UTF-8 percent-encoding lets non-ASCII file names reach
                // the browser.
                response.addHeader("Content-Disposition", "attachment; filename*=UTF-8''" + URLEncoder.encode(filePathOrgirinal, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return response;
    }

    /**
     * Resolves the file's canonical parent, so '..' segments and symbolic links are followed
     * before comparing, and accepts the file only if that parent equals the canonical path of a
     * shared folder. Only direct children match: with shared folder /r/v, /r/x/../v/a.mp4 is
     * accepted but /r/v/sub/a.mp4 is not. Any IOException counts as not shared.
     */
    private boolean isInSharedDir(File file) {
        try {
            String parent = file.getCanonicalFile().getParent();
            if (parent == null || !file.isFile()) {
                return false;
            }
            List<String> dirs = new ArrayList<>();
            dirs.add(RecordPaths.getOriginalDir());
            dirs.add(RecordPaths.getPhotoDir());
            dirs.add(RecordPaths.getEditedDir());
            // User-added folders are stored as one string of names separated by '/', and each name
            // is resolved under ROOT_DIR.
            String names = UserPrefs.getUserAddFolderNames();
            if (!TextUtils.isEmpty(names)) {
                for (String name : names.split("/")) {
                    dirs.add(RecordPaths.ROOT_DIR + File.separator + name);
                }
            }
            for (String dir : dirs) {
                // Null folder paths are skipped.
                if (dir != null && new File(dir).getCanonicalPath().equals(parent)) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
