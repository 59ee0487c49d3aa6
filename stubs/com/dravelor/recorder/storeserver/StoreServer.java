// Stand-in for the app's store and preload server (ServerUrlUpdater's hosts
// server2/server.appstore.example:8080 do not resolve): a NanoHTTPD server on a loopback port that
// answers the requests of StoreCache (store catalogue, preload config), ServerUrlUpdater (probe),
// the store FileDownloader and liulishuo FileDownloader (item files, with Content-Length and
// Range). Its data is a small catalogue of its own: a font module ("fonts") with Lato (the app's
// asset fonts/Lato-Regular.ttf, zipped at request time) and a truncated-file item, a sticker
// module with a small sticker pack (a resource APK of placeholder PNGs for package
// com.photolab.sticker.shapes, built with aapt and held below as Base64), a background group and
// an emoji group (zips of a placeholder PNG made at request time), and a preload tree with
// the update notice config "9002", the block list "9999" and one preload file.
// Payloads are made as the app unpacks them: CryptTool.encrypt(Base64(gzip(json)),
// NativeImageUtil.getOxString()). Tests and the start command point the app at it through the
// app's own setting (prefs "global" newest_server_url).
package com.dravelor.recorder.storeserver;

import android.util.Base64;

import com.ox.component.AppContextHolder;
import com.ox.gpuimage.util.CryptTool;
import com.ox.imageutil.NativeImageUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import fi.iki.elonen.NanoHTTPD;

public class StoreServer {

    public static final String STORE_PATH = "acme-apps/photoframe/store-v4/";
    public static final String PRELOAD_PATH = "daltarel-soft/screenrecorder/preload-v4/";
    /** The "lastupdate" number of both the catalogue and the preload config. */
    public static final long LAST_UPDATE = 3;

    public static final String FONT_PKG = "com.dravelor.font.lato";
    public static final String BROKEN_FONT_PKG = "com.dravelor.font.broken";
    public static final String STICKER_PKG = "com.photolab.sticker.shapes";

    /** A 4x4 placeholder PNG: the backgrounds and emoji images. */
    private static final String IMAGE_BASE64 =
            "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAYAAACp8Z5+AAAAEklEQVR42mPwP/z9PzJmIF0AAF9+MIHlUMbIAAAAAElFTkSuQmCC";

    private static final String STICKER_PACK_BASE64 =
            "UEsDBBQAAgAIAAAAIQCmwKaymQEAANwDAAATAAAAQW5kcm9pZE1hbmlmZXN0LnhtbJWTvU4CQRSFz7CAqyBiYuH/A1gAGgu1"
            + "1N5CEwsrEUSIghtAW62srS18Bh7G0vgIlrb6zTDIusZEdzjMnXPP/ZuFQKFeAsloWVFKmtX4OYnZi2ATHIMH8AQGIDRSHqyC"
            + "A3APHsEzeAVv4B3kdKMzddVTS1fqaI/vOsxPz76qajvPrGowbUV4LmEOibjQ0Te1tPAH1aha5yt3Bm1Vp9iXnCawOyi66Frs"
            + "0pqa6rMi7ajM6lGlibqNsqdSQl/yPZThI6qX8ZyhK//IK1ctgq+hq+rcdTMPY/vpq4GyS6ZdXbt56r9M8p+Y8Y2Grv8OfMP1"
            + "14db8r2XyNfE6oPh3ZScouU6tfnsuekmtLFSoHW4ClYWq+Ls4TmlDW27d2vVtk+bpeqyDd/anQn5xVE9Zcwy6GaM6QEj+yky"
            + "nc0iffBkXAXO8IMYb58c9hxrwt9t1u/WF0pF4zm7T7sbUDA9yhfTrXiOv4IKXlcY+5X3XN5zk+wzQ87FWm4qEWv73WJPx/ot"
            + "+n5NrN/0uA50cBv4+ZNxIz6TmN8k+NF9fQJQSwMEFAAAAAAAAAAhAA3M602+AAAAvgAAACkAAAByZXMvZHJhd2FibGUteHho"
            + "ZHBpLXY0L3N0aWNrZXJfY2lyY2xlLnBuZ4lQTkcNChoKAAAADUlIRFIAAAAwAAAAMAgDAAAAYNwJtQAAAAZQTFRFAAAAAIl7"
            + "iPEyeQAAAAF0Uk5TAEDm2GYAAABmSURBVEjH7dZBDgAQDERR//6XtrMS/IaGxKz7dnRayobQ4qaXDJ3I8QFhEDvfE+AEOAFO"
            + "gBQWgBQWgBQWgBTHAUjxwaPgwseX8OMStkbC5vPL2K97Xyi+snwp+toNFHvgdAgcJ7NU5uMGgQkEl1kAAAAASUVORK5CYIJQ"
            + "SwMEFAAAAAAAAAAhAIKwrCCTAAAAkwAAACYAAAByZXMvZHJhd2FibGUteHhoZHBpLXY0L3N0aWNrZXJfZG90LnBuZ4lQTkcN"
            + "ChoKAAAADUlIRFIAAAAYAAAAGAgDAAAA16nNygAAAAZQTFRFAAAAbUxBuH+QswAAAAF0Uk5TAEDm2GYAAAA7SURBVCjPxdJB"
            + "CgAwCANB9/+fLng1SykIzdE5Ga26hk6eToMskAWygMgzgMhXWFzQS/Ta/VB+Wn+GmQPEZwGBKJ0nygAAAABJRU5ErkJgglBL"
            + "AwQUAAAAAAAAACEAJVKZLb4AAAC+AAAAJwAAAHJlcy9kcmF3YWJsZS14eGhkcGktdjQvc3RpY2tlcl9pY29uLnBuZ4lQTkcN"
            + "ChoKAAAADUlIRFIAAAAwAAAAMAgDAAAAYNwJtQAAAAZQTFRFAAAAjiSqiSckFQAAAAF0Uk5TAEDm2GYAAABmSURBVEjH7dZB"
            + "DgAQDERR//6XtrMS/IaGxKz7dnRayobQ4qaXDJ3I8QFhEDvfE+AEOAFOgBQWgBQWgBQWgBTHAUjxwaPgwseX8OMStkbC5vPL"
            + "2K97Xyi+snwp+toNFHvgdAgcJ7NU5uMGgQkEl1kAAAAASUVORK5CYIJQSwMEFAAAAAAAAAAhAEfUViHeAAAA3gAAACcAAABy"
            + "ZXMvZHJhd2FibGUteHhoZHBpLXY0L3N0aWNrZXJfcmluZy5wbmeJUE5HDQoaCgAAAA1JSERSAAAAMAAAADAIAwAAAGDcCbUA"
            + "AAAGUExURQAAANgbYMJ5d4UAAAABdFJOUwBA5thmAAAAhklEQVRIx+WWQQ6AMBACy/8/7c3EBCmzUS9ybMHEloWu9QB0grEr"
            + "jQwgPUgUQPlOITGFxBQSU/i9oOi+5JfTz7nFeHwV323vPHB/GKXf54LCxu18XThzQTWJvxe8dg/YGh+4FQ8QH1EcAjxmcJDx"
            + "qMRhzOOeFwqvLF6KvHYHxT54OgweJzsc/T4EIfnvCoYAAAAASUVORK5CYIJQSwMEFAAAAAAAAAAhAOV/PHFhAAAAYQAAACkA"
            + "AAByZXMvZHJhd2FibGUteHhoZHBpLXY0L3N0aWNrZXJfc3F1YXJlLnBuZ4lQTkcNChoKAAAADUlIRFIAAAAwAAAAMAgDAAAA"
            + "YNwJtQAAAANQTFRFOUmr7H9t6QAAABlJREFUSMftwYEAAAAAw6D5U9/gBFUBAPAMCTAAAdKtE9oAAAAASUVORK5CYIJQSwME"
            + "FAAAAAAAAAAhAFYbGzyUCwAAlAsAAA4AAAByZXNvdXJjZXMuYXJzYwIADACUCwAAAQAAAAEAHACMAgAACwAAAAAAAAAAAAAA"
            + "SAAAAAAAAAAAAAAAVgAAAKYAAAD4AAAASgEAAKABAACwAQAAzAEAAOwBAAAMAgAAKAIAACkAcgBlAHMALwBkAHIAYQB3AGEA"
            + "YgBsAGUALQB4AHgAaABkAHAAaQAtAHYANAAvAHMAdABpAGMAawBlAHIAXwBjAGkAcgBjAGwAZQAuAHAAbgBnAAAAJgByAGUA"
            + "cwAvAGQAcgBhAHcAYQBiAGwAZQAtAHgAeABoAGQAcABpAC0AdgA0AC8AcwB0AGkAYwBrAGUAcgBfAGQAbwB0AC4AcABuAGcA"
            + "AAAnAHIAZQBzAC8AZAByAGEAdwBhAGIAbABlAC0AeAB4AGgAZABwAGkALQB2ADQALwBzAHQAaQBjAGsAZQByAF8AaQBjAG8A"
            + "bgAuAHAAbgBnAAAAJwByAGUAcwAvAGQAcgBhAHcAYQBiAGwAZQAtAHgAeABoAGQAcABpAC0AdgA0AC8AcwB0AGkAYwBrAGUA"
            + "cgBfAHIAaQBuAGcALgBwAG4AZwAAACkAcgBlAHMALwBkAHIAYQB3AGEAYgBsAGUALQB4AHgAaABkAHAAaQAtAHYANAAvAHMA"
            + "dABpAGMAawBlAHIAXwBzAHEAdQBhAHIAZQAuAHAAbgBnAAAABgBTAGgAYQBwAGUAcwAAAAwAcwB0AGkAYwBrAGUAcgBfAGkA"
            + "YwBvAG4AAAAOAHMAdABpAGMAawBlAHIAXwBjAGkAcgBjAGwAZQAAAA4AcwB0AGkAYwBrAGUAcgBfAHMAcQB1AGEAcgBlAAAA"
            + "DABzAHQAaQBjAGsAZQByAF8AcgBpAG4AZwAAAAsAcwB0AGkAYwBrAGUAcgBfAGQAbwB0AAAAAAAAAiAB/AgAAH8AAABjAG8A"
            + "bQAuAHAAaABvAHQAbwBsAGEAYgAuAHMAdABpAGMAawBlAHIALgBzAGgAYQBwAGUAcwAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA"
            + "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA"
            + "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA"
            + "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAIAEAAAcAAADEAQAAFAAAAAAAAAABABwApAAAAAcAAAAAAAAA"
            + "AAAAADgAAAAAAAAAAAAAAAwAAAAgAAAAMAAAAD4AAABQAAAAXgAAAAQAYQB0AHQAcgAAAAgAZAByAGEAdwBhAGIAbABlAAAA"
            + "BgBzAHQAcgBpAG4AZwAAAAUAYQByAHIAYQB5AAAABwBpAG4AdABlAGcAZQByAAAABQBkAGkAbQBlAG4AAAAFAGMAbwBsAG8A"
            + "cgAAAAEAHADAAgAAFAAAAAAAAAAAAAAAbAAAAAAAAAAAAAAAIAAAADoAAABWAAAAcgAAAJIAAACmAAAAzAAAAOgAAAAGAQAA"
            + "JgEAAEoBAAByAQAAjAEAAKgBAADAAQAA2gEAAPQBAAAYAgAAPgIAAA4AcwB0AGkAYwBrAGUAcgBfAGMAaQByAGMAbABlAAAA"
            + "CwBzAHQAaQBjAGsAZQByAF8AZABvAHQAAAAMAHMAdABpAGMAawBlAHIAXwBpAGMAbwBuAAAADABzAHQAaQBjAGsAZQByAF8A"
            + "cgBpAG4AZwAAAA4AcwB0AGkAYwBrAGUAcgBfAHMAcQB1AGEAcgBlAAAACABhAHAAcABfAG4AYQBtAGUAAAARAHMAdABpAGMA"
            + "awBlAHIAXwBpAGMAbwBuAF8AbgBhAG0AZQAAAAwAcwB0AGkAYwBrAGUAcgBfAG4AYQBtAGUAAAANAGUAbQBvAGoAaQBfAGMA"
            + "bwBsAF8AbgB1AG0AAAAOAGUAbQBvAGoAaQBfAHAAYQBnAGUAXwBuAHUAbQAAABAAdgBlAHIAdABpAGMAYQBsAF8AcwBwAGEA"
            + "YwBpAG4AZwAAABIAaABvAHIAaQB6AG8AbgB0AGEAbABfAHMAcABhAGMAaQBuAGcAAAALAGUAbQBvAGoAaQBfAHcAaQBkAHQA"
            + "aAAAAAwAZQBtAG8AagBpAF8ASABlAGkAZwBoAHQAAAAKAGkAdABlAG0AXwB3AGkAZAB0AGgAAAALAGkAdABlAG0AXwBoAGUA"
            + "aQBnAGgAdAAAAAsAcABhAGcAZQBfAGgAZQBpAGcAaAB0AAAAEABlAGQAaQB0AF8AZQBtAG8AagBpAF8AdwBpAGQAdABoAAAA"
            + "EQBlAGQAaQB0AF8AZQBtAG8AagBpAF8AaABlAGkAZwBoAHQAAAAIAGIAZwBfAGMAbwBsAG8AcgAAAAAAAgIQABAAAAABAAAA"
            + "AAAAAAICEAAkAAAAAgAAAAUAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAECVAC4AAAAAgAAAAUAAABoAAAAQAAAAAAAAAAAAAAA"
            + "AADgAQAAAAAAAAAABAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAQAAAAIAAAADAAAABAAAAA"
            + "CAAAAAAAAAAIAAADAAAAAAgAAAABAAAACAAAAwEAAAAIAAAAAgAAAAgAAAMCAAAACAAAAAMAAAAIAAADAwAAAAgAAAAEAAAA"
            + "CAAAAwQAAAACAhAAGAAAAAMAAAACAAAAAAAAAAAAAAABAlQAfAAAAAMAAAACAAAAXAAAAEAAAAAAAAAAAAAAAAAAAAAAAAAA"
            + "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAEAAAAAgAAAAFAAAACAAAAwUAAAAIAAAA"
            + "BgAAAAgAAAMGAAAAAgIQABQAAAAEAAAAAQAAAAAAAAABAlQAmAAAAAQAAAABAAAAWAAAAEAAAAAAAAAAAAAAAAAAAAAAAAAA"
            + "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAEAABAAcAAAAAAAAABAAAAAAAAAIIAAAD"
            + "BwAAAAEAAAIIAAADCAAAAAIAAAIIAAADCQAAAAMAAAIIAAADCgAAAAICEAAYAAAABQAAAAIAAAAAAAAAAAAAAAECVAB8AAAA"
            + "BQAAAAIAAABcAAAAQAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA"
            + "AAAAAAAAAAAQAAAACAAAAAgAAAAIAAAQBAAAAAgAAAAJAAAACAAAEAgAAAACAhAANAAAAAYAAAAJAAAAAAAAAAAAAAAAAAAA"
            + "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAQJUAAgBAAAGAAAACQAAAHgAAABAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA"
            + "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAABAAAAAgAAAAMAAAAEAAAABQAAAAYAAAAHAAAACAAAAA"
            + "CAAAAAoAAAAIAAAFAQgAAAgAAAALAAAACAAABQEIAAAIAAAADAAAAAgAAAUBOAAACAAAAA0AAAAIAAAFATgAAAgAAAAOAAAA"
            + "CAAABQFIAAAIAAAADwAAAAgAAAUBSAAACAAAABAAAAAIAAAFAagAAAgAAAARAAAACAAABQF4AAAIAAAAEgAAAAgAAAUBeAAA"
            + "AgIQABQAAAAHAAAAAQAAAAAAAAABAlQAaAAAAAcAAAABAAAAWAAAAEAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA"
            + "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAACAAAABMAAAAIAAAcICAgzFBLAQIXAxQAAgAIAAAAIQCmwKay"
            + "mQEAANwDAAATAAAAAAAAAAAAIAC2gQAAAABBbmRyb2lkTWFuaWZlc3QueG1sUEsBAhcDFAAAAAAAAAAhAA3M602+AAAAvgAA"
            + "ACkAAAAAAAAAAAAgALaBygEAAHJlcy9kcmF3YWJsZS14eGhkcGktdjQvc3RpY2tlcl9jaXJjbGUucG5nUEsBAhcDFAAAAAAA"
            + "AAAhAIKwrCCTAAAAkwAAACYAAAAAAAAAAAAgALaBzwIAAHJlcy9kcmF3YWJsZS14eGhkcGktdjQvc3RpY2tlcl9kb3QucG5n"
            + "UEsBAhcDFAAAAAAAAAAhACVSmS2+AAAAvgAAACcAAAAAAAAAAAAgALaBpgMAAHJlcy9kcmF3YWJsZS14eGhkcGktdjQvc3Rp"
            + "Y2tlcl9pY29uLnBuZ1BLAQIXAxQAAAAAAAAAIQBH1FYh3gAAAN4AAAAnAAAAAAAAAAAAIAC2gakEAAByZXMvZHJhd2FibGUt"
            + "eHhoZHBpLXY0L3N0aWNrZXJfcmluZy5wbmdQSwECFwMUAAAAAAAAACEA5X88cWEAAABhAAAAKQAAAAAAAAAAACAAtoHMBQAA"
            + "cmVzL2RyYXdhYmxlLXh4aGRwaS12NC9zdGlja2VyX3NxdWFyZS5wbmdQSwECFwMUAAAAAAAAACEAVhsbPJQLAACUCwAADgAA"
            + "AAAAAAAAACAAtoF0BgAAcmVzb3VyY2VzLmFyc2NQSwUGAAAAAAcABwApAgAANBIAAAAA";

    private static Http server;

    /**
     * Starts the server on the port (0 picks a free one) and returns its base URL, e.g.
     * "http://127.0.0.1:8123/".
     */
    public static synchronized String start(int port) throws IOException {
        stop();
        server = new Http(port);
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        return server.baseUrl();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** How often a path (without query) was requested since start. */
    public static synchronized int hits(String path) {
        Integer n = server != null ? server.hits.get(path) : null;
        return n == null ? 0 : n;
    }

    private static class Http extends NanoHTTPD {

        private final Map<String, Integer> hits = new HashMap<>();

        Http(int port) {
            super("127.0.0.1", port);
        }

        private String baseUrl() {
            return "http://127.0.0.1:" + getListeningPort() + "/";
        }

        @Override
        public Response serve(IHTTPSession session) {
            String path = session.getUri().replaceFirst("^/+", "");
            synchronized (StoreServer.class) {
                Integer n = hits.get(path);
                hits.put(path, n == null ? 1 : n + 1);
            }
            try {
                if (path.isEmpty()) {
                    return newFixedLengthResponse(Response.Status.OK, "text/plain", "ok");
                } else if (path.equals(STORE_PATH + "lastupdate") || path.equals(PRELOAD_PATH + "lastupdate")) {
                    return newFixedLengthResponse(Response.Status.OK, "text/plain", String.valueOf(LAST_UPDATE));
                } else if (path.equals(STORE_PATH + "store")) {
                    return newFixedLengthResponse(Response.Status.OK, "text/plain", pack(catalogue()));
                } else if (path.equals(PRELOAD_PATH + "preload")) {
                    return newFixedLengthResponse(Response.Status.OK, "text/plain", pack(preload()));
                } else if (path.equals("files/fonts/lato.zip")) {
                    return file(session, zip("Lato-Regular.ttf", readFont()), false);
                } else if (path.equals("files/fonts/broken.zip")) {
                    return file(session, zip("Broken.ttf", readFont()), true);
                } else if (path.equals("files/backgrounds/pastel.zip")) {
                    return file(session, zip(new String[]{"pastel_blue_bg", "pastel_blue_icon", "pastel_pink_bg",
                            "pastel_pink_icon"}), false);
                } else if (path.equals("files/emoji/faces.zip")) {
                    return file(session, zip(new String[]{"emoji_smile/emoji_smile.png", "emoji_wink/emoji_wink.png"}), false);
                } else if (path.equals("files/stickers/shapes.zip")) {
                    return file(session, Base64.decode(STICKER_PACK_BASE64, Base64.DEFAULT), false);
                } else if (path.startsWith("files/") && path.endsWith(".png")) {
                    // icons, previews and the preload file
                    return file(session, Base64.decode(IMAGE_BASE64, Base64.DEFAULT), false);
                }
            } catch (Exception e) {
                return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", String.valueOf(e));
            }
            return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "not found");
        }

        /**
         * The bytes with a real Content-Length; "Range: bytes=a-b" gives 206 with that part. A
         * truncated file announces its full length, sends half and closes the connection.
         */
        private Response file(IHTTPSession session, byte[] data, boolean truncated) {
            int start = 0;
            int end = data.length - 1;
            String range = session.getHeaders().get("range");
            Response.Status status = Response.Status.OK;
            if (range != null && range.startsWith("bytes=")) {
                String[] parts = range.substring(6).split("-", -1);
                // A suffix range such as "bytes=-100" or a list such as "bytes=0-1,5-6" is not
                // parsed here: parseInt throws, and serve answers 500, where an HTTP server that
                // follows RFC 7233 would send the last 100 bytes or the listed parts.
                start = Integer.parseInt(parts[0].trim());
                if (parts.length > 1 && !parts[1].trim().isEmpty()) {
                    end = Math.min(end, Integer.parseInt(parts[1].trim()));
                }
                if (start > end) {
                    return newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, "text/plain", "");
                }
                status = Response.Status.PARTIAL_CONTENT;
            }
            int length = end - start + 1;
            int sent = truncated ? length / 2 : length;
            Response response = newFixedLengthResponse(status, "application/octet-stream",
                    new ByteArrayInputStream(data, start, sent), length);
            if (status == Response.Status.PARTIAL_CONTENT) {
                response.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
            }
            response.addHeader("Accept-Ranges", "bytes");
            if (truncated) {
                response.closeConnection(true);
            }
            return response;
        }

        private JSONObject catalogue() throws JSONException {
            String files = baseUrl() + "files/";
            JSONObject lato = new JSONObject().put("id", "font_lato").put("name", "Lato").put("type", 3)
                    .put("pkgname", FONT_PKG).put("icon", "icons/lato.png").put("downurl", "fonts/lato.zip")
                    .put("version", 1);
            JSONObject broken = new JSONObject().put("id", "font_broken").put("name", "Broken").put("type", 3)
                    .put("pkgname", BROKEN_FONT_PKG).put("icon", "icons/broken.png").put("downurl", "fonts/broken.zip")
                    .put("version", 1);
            JSONObject fonts = new JSONObject().put("id", "fonts").put("name", "Fonts").put("type", 2)
                    .put("child", new JSONArray().put(lato).put(broken));
            JSONObject shapes = new JSONObject().put("id", "sticker_shapes").put("name", "Shapes").put("type", 3)
                    .put("pkgname", STICKER_PKG).put("icon", "icons/shapes.png").put("preview", "previews/shapes.png")
                    .put("downurl", "stickers/shapes.zip").put("version", 1);
            JSONObject future = new JSONObject().put("id", "sticker_future").put("name", "Future").put("type", 3)
                    .put("pkgname", "com.photolab.sticker.future").put("downurl", "stickers/future.zip")
                    .put("displayversion", 1000000);
            JSONObject stickers = new JSONObject().put("id", "stickers").put("name", "Stickers").put("type", 2)
                    .put("child", new JSONArray().put(shapes).put(future)).put("recommend", new JSONArray().put("sticker_shapes"));
            return new JSONObject().put("id", "store").put("name", "Store").put("type", 0).put("rootUrl", files)
                    .put("author", "Store stand-in").put("time", "2026-01-01")
                    .put("child", new JSONArray().put(fonts).put(stickers).put(backgrounds()).put(emoji()));
        }

        /** A background group (downloaded as one zip of "<name>_bg" and "<name>_icon" images). */
        private JSONObject backgrounds() throws JSONException {
            JSONArray child = new JSONArray()
                    .put(new JSONObject().put("id", "bg_blue").put("name", "pastel_blue").put("type", 3).put("icon", "icons/pastel_blue.png"))
                    .put(new JSONObject().put("id", "bg_pink").put("name", "pastel_pink").put("type", 3).put("icon", "icons/pastel_pink.png"));
            JSONObject pastel = new JSONObject().put("id", "bg_pastel").put("name", "Pastel").put("type", 2)
                    .put("pkgname", "com.dravelor.background.pastel").put("downurl", "backgrounds/pastel.zip")
                    .put("version", 1).put("child", child);
            return new JSONObject().put("id", "backgrounds").put("name", "Backgrounds").put("type", 2)
                    .put("child", new JSONArray().put(pastel));
        }

        /** An emoji group (downloaded as one zip with a folder per emoji, named by its package). */
        private JSONObject emoji() throws JSONException {
            JSONArray child = new JSONArray()
                    .put(new JSONObject().put("id", "emoji_smile").put("name", "Smile").put("type", 3).put("pkgname", "emoji_smile"))
                    .put(new JSONObject().put("id", "emoji_wink").put("name", "Wink").put("type", 3).put("pkgname", "emoji_wink"));
            JSONObject faces = new JSONObject().put("id", "emoji_faces").put("name", "Faces").put("type", 2)
                    .put("pkgname", "com.dravelor.emoji.faces").put("icon", "icons/faces.png")
                    .put("downurl", "emoji/faces.zip").put("version", 1).put("child", child);
            return new JSONObject().put("id", "emoji").put("name", "Emoji").put("type", 2)
                    .put("child", new JSONArray().put(faces));
        }

        private JSONObject preload() throws JSONException, IOException {
            JSONObject update = new JSONObject().put("version", "99").put("frequency", "1").put("msgid", "update-99")
                    .put("title", "New version").put("content", "A new version is ready.").put("forcibly", "false")
                    .put("packagename", "com.dravelor.recorder").put("url", "").put("confirm", "Update")
                    .put("cancel", "Later").put("enableCountries", "ALL").put("enableLanguages", "ALL")
                    .put("enableVersion", "0+");
            String updateConfig = Base64.encodeToString(new JSONObject().put("update", new JSONArray().put(update))
                    .toString().getBytes("UTF-8"), Base64.NO_WRAP);
            JSONArray child = new JSONArray()
                    .put(new JSONObject().put("id", "9002").put("name", updateConfig))
                    .put(new JSONObject().put("id", "9999").put("name", "0000,1111"))
                    .put(new JSONObject().put("id", "splash").put("name", "preload-file")
                            .put("rootUrl", baseUrl() + "files/").put("downurl", "preload/splash.png"))
                    .put(new JSONObject().put("id", "later").put("name", "later-config").put("version", 1000000));
            return new JSONObject().put("id", "preload").put("name", "preload").put("child", child);
        }

        /** CryptTool.encrypt(Base64(gzip(json)), key), as StoreCache unpacks it. */
        private static String pack(JSONObject json) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(bytes);
            gzip.write(json.toString().getBytes("UTF-8"));
            gzip.close();
            String base64 = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
            return CryptTool.encrypt(base64, NativeImageUtil.getOxString());
        }

        /** A zip of the placeholder image under each name. */
        private static byte[] zip(String[] names) throws IOException {
            byte[] image = Base64.decode(IMAGE_BASE64, Base64.DEFAULT);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bytes);
            for (String name : names) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(image);
                zip.closeEntry();
            }
            zip.close();
            return bytes.toByteArray();
        }

        private static byte[] zip(String name, byte[] data) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bytes);
            zip.putNextEntry(new ZipEntry(name));
            zip.write(data);
            zip.closeEntry();
            zip.close();
            return bytes.toByteArray();
        }

        private static byte[] readFont() throws IOException {
            InputStream in = AppContextHolder.getContext().getAssets().open("fonts/Lato-Regular.ttf");
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        }
    }
}
