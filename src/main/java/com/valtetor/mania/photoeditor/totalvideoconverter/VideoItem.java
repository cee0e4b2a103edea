package com.valtetor.mania.photoeditor.totalvideoconverter;

/**
 * One video of the phone's media store, as ListAllVideoActivity lists it.
 */
public class VideoItem {
    public String path;
    private String title;
    private String duration;
    private String size;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
