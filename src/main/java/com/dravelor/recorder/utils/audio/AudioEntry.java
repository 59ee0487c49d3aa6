package com.dravelor.recorder.utils.audio;

import java.io.Serializable;

public class AudioEntry implements Serializable {
    private static final long serialVersionUID = 2178420052691000209L;

    public long id;
    public String title;
    public String artist;
    public String album;
    public String size;
    public String year;
    public String fileName;
    public String fileUrl;
    public String mime;
    public int duration;
    public boolean isPlaying;

    /**
     * Equality and hash use only id, so two entries with the same id but different titles or paths
     * count as the same entry in sets and maps.
     */
    @Override
    public int hashCode() {
        return Long.valueOf(id).hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (obj instanceof AudioEntry) {
            result = ((AudioEntry) obj).id == this.id;
        }
        return result;
    }
}
