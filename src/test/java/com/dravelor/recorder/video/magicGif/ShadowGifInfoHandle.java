package com.dravelor.recorder.video.magicGif;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Test shadow for android-gif-drawable's native decoder handle, whose Android-only native library
 * cannot load on the test JVM: it opens a GIF file by reading its size, frame count and duration
 * from the file's blocks. Frames stay blank; the other native calls keep Robolectric's defaults.
 */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {

    private static final HashMap<Long, int[]> gifs = new HashMap<>();

    @Implementation
    protected static void __staticInitializer__() {
    }

    /** Returns a handle to {width, height, frames, duration ms}; a missing file throws as the library does. */
    @Implementation
    protected static long openFile(String path) throws IOException {
        byte[] d = new byte[(int) new File(path).length()];
        FileInputStream in = new FileInputStream(path);
        int n = in.read(d);
        in.close();
        int[] info = {u16(d, 6), u16(d, 8), 0, 0};
        int p = 13 + ((d[10] & 0x80) != 0 ? 3 << ((d[10] & 7) + 1) : 0);
        while (p < n && d[p] != 0x3b) {
            if (d[p] == 0x21) {
                if ((d[p + 1] & 0xff) == 0xf9) {
                    info[3] += u16(d, p + 4) * 10;
                }
                p = skipSubBlocks(d, p + 2);
            } else {
                info[2]++;
                int flags = d[p + 9];
                p += 10 + ((flags & 0x80) != 0 ? 3 << ((flags & 7) + 1) : 0);
                p = skipSubBlocks(d, p + 1);
            }
        }
        long handle = gifs.size() + 1;
        gifs.put(handle, info);
        return handle;
    }

    private static int u16(byte[] d, int p) {
        return (d[p] & 0xff) | (d[p + 1] & 0xff) << 8;
    }

    private static int skipSubBlocks(byte[] d, int p) {
        while (d[p] != 0) {
            p += (d[p] & 0xff) + 1;
        }
        return p + 1;
    }

    @Implementation
    protected static int getWidth(long handle) {
        return gifs.get(handle)[0];
    }

    @Implementation
    protected static int getHeight(long handle) {
        return gifs.get(handle)[1];
    }

    @Implementation
    protected static int getNumberOfFrames(long handle) {
        return gifs.get(handle)[2];
    }

    @Implementation
    protected static int getDuration(long handle) {
        return gifs.get(handle)[3];
    }
}
