/*
 * Carries one video's fields as final public values, each set once by the constructor from its
 * arguments in the same order; the class only stores them and checks or converts nothing.
 */
package com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021;

/**
 * One video of the list, as read from MediaStore.
 */
public class VideoItem {
    public final long id;
    public final String name;
    public final String path;
    public final boolean selected;
    public final String type;
    public final int duration;
    public final long size;

    public VideoItem(long id, String name, String path, boolean selected, String type, int duration, long size) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.selected = selected;
        this.type = type;
        this.duration = duration;
        this.size = size;
    }
}
