/*
 * Static string helpers: joinPaths builds a slash-separated path from pieces, looking only at the
 * end of what has been built so far and at the start of the next piece, and gunzipBase64 turns
 * Base64 text holding gzip data back into a string. The two methods share no state.
 */
package com.dravelor.recorder.store.module;

import android.text.TextUtils;

import com.ox.gpuimage.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class GzipPathUtils {
    public GzipPathUtils() {
    }

    // Joins the parts with a single '/' (code point 47) between them.
    public static String joinPaths(String... paths) {
        if(paths != null && paths.length != 0) {
            StringBuilder sb = new StringBuilder();
            String[] pathArray = paths;
            int count = paths.length;

            for(int index = 0; index < count; ++index) {
                String path = pathArray[index];
                // True when the piece starts with '/'; null and empty pieces count as not starting
                // with one. Traced: ("a/", "/b") drops one slash to give "a/b", while ("a", "b")
                // inserts one to give "a/b".
                boolean endAt = !TextUtils.isEmpty(path) && path.codePointAt(0) == 47;
                if(sb.length() > 0 && sb.codePointAt(sb.length() - 1) == 47) {
                    if(endAt) {
                        // Only one leading slash is cut, so "a//" followed by "//b" still yields
                        // "a///b".
                        sb.append(path, 1, path.length());
                    } else {
                        sb.append(path);
                    }
                } else if(endAt) {
                    sb.append(path);
                } else {
                    if(sb.length() > 0) {
                        sb.append('/');
                    }

                    sb.append(path);
                }
            }

            return sb.toString();
        } else {
            return "";
        }
    }

    public static String gunzipBase64(String base64str) {
        // Null or empty input is handed back unchanged rather than decoded.
        if(base64str != null && base64str.length() != 0) {
            GZIPInputStream gzip = null;
            String result = "";

            try {
                gzip = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(base64str)));
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[256];

                int n;
                // read returns -1 at the end of the gzip data, which ends the loop; each chunk of
                // at most 256 bytes is copied as it is read.
                while((n = gzip.read(buffer)) >= 0) {
                    baos.write(buffer, 0, n);
                }

                // Bytes become text with the platform default charset.
                result = new String(baos.toByteArray());
                baos.close();
                return result;
            } catch (Exception e) {
                // Any failure in decoding or unzipping is only logged; result is still "" at that
                // point, so the method returns an empty string.
                e.printStackTrace();
            } finally {
                try {
                    if(gzip != null) {
                        gzip.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            return result;
        } else {
            return base64str;
        }
    }
}
