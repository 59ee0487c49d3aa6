/*
 * Serializable holder for one audio file's path, display name and artist. It is built per
 * MediaStore row and sent back in the result Intent.
 */
package com.dravelor.recorder.video.music;

import java.io.Serializable;

public class MusicBean implements Serializable {
    private String path;
    private String name;

    public MusicBean(String path, String name, String author) {
        this.path = path;
        this.name = name;
        this.author = author;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    private String author;

}
