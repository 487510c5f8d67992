package com.galnorex.adapter;

public class FrameData {
    public String title;
    public String path;
    public String fileName;

    /**
     * Parameter order is title, fileName, path, unlike the field order.
     */
    public FrameData(String title, String fileName, String path) {
        this.path = path;
        this.fileName = fileName;
        this.title = title;
    }
}
