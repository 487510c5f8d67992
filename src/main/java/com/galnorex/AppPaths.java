/*
 * Builds every storage path and server address the app uses, all as plain strings. Folder paths
 * hang off one app folder on external storage, file paths append a name to a folder, and URLs
 * append a route to the base address. Nothing here touches the disk except createDirectories and
 * createEmptyFile, so callers that write files should call createDirectories first.
 */
package com.galnorex;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Storage folders of the app under external storage, and the content server's addresses. Every
 * URL is built from one base address, the system property "slideshow.server".
 */
public class AppPaths {

    /**
     * The property is read on each call, so setting it changes every URL built afterwards; when it
     * is unset, the fixed default address is used.
     */
    public static String getServerUrl() {
        return System.getProperty("slideshow.server", "http://203.0.113.10");
    }

    public static String getAppDir() {
        // Every folder below is derived from this one, so changing the folder name here moves all
        // stored themes, music, stickers and videos.
        return Environment.getExternalStorageDirectory().getPath() + "/SlideshowTransition";
    }

    public static String getBorderThemeDir() {
        return getAppDir() + "/border_frame";
    }

    public static String getStyleIconDir() {
        return getAppDir() + "/style_icon";
    }

    public static String getAniThemeDir() {
        return getAppDir() + "/animated_theme";
    }

    public static String getMusicDir() {
        return getAppDir() + "/music";
    }

    public static String getMusicBackgroundDir() {
        return getAppDir() + "/music_trim";
    }

    public static String getStickerDir() {
        return getAppDir() + "/sticker";
    }

    /**
     * The studio: exported videos and collages, the folder MyVideoActivity lists.
     */
    public static String getPhotoCollageDir() {
        return getAppDir() + "/studio";
    }

    /**
     * Input images and the studio share one folder, so anything written as an input image also
     * shows up in the studio list.
     */
    public static String getInputImageDir() {
        return getPhotoCollageDir();
    }

    public static String getWorkingDir() {
        return getAppDir() + "/working";
    }

    public static String getOutputTempDir() {
        return getAppDir() + "/temp_output";
    }

    public static String getBorderThemeFile(String name) {
        return getBorderThemeDir() + "/" + name;
    }

    public static String getAniThemeFile(String name) {
        return getAniThemeDir() + "/" + name;
    }

    public static String getMusicFile(String name) {
        return getMusicDir() + "/" + name;
    }

    public static String getStickerFile(String name) {
        return getStickerDir() + "/" + name;
    }

    public static String getPhotoCollageFile(String name) {
        return getPhotoCollageDir() + "/" + name;
    }

    public static String getOutputTempFile(String name) {
        return getOutputTempDir() + "/" + name;
    }

    /**
     * mkdirs also creates missing parents, so the app folder itself is made by the first entry;
     * folders that already exist are left as they are and the result is not checked.
     */
    public static void createDirectories() {
        String[] dirs = {getBorderThemeDir(), getStyleIconDir(), getAniThemeDir(), getMusicDir(),
                getMusicBackgroundDir(), getStickerDir(), getPhotoCollageDir(), getWorkingDir(),
                getOutputTempDir()};
        for (String dir : dirs) {
            new File(dir).mkdirs();
        }
    }

    public static void createEmptyFile(String dir, String name) {
        // The folder is made first because createNewFile does not create parent folders.
        new File(dir).mkdirs();
        try {
            // An existing file is left untouched; an IOException is caught, so the method returns
            // normally whether or not the file was made.
            new File(dir, name).createNewFile();
        } catch (IOException e) {
        }
    }

    public static String getMusicListUrl() {
        return getServerUrl() + "/music/list";
    }

    public static String getSoundUrl(String name) {
        return getServerUrl() + "/music/" + name;
    }

    public static String getStyleFrameGlobalUrl() {
        return getServerUrl() + "/styles/list";
    }

    public static String getStyleFrameUrl(String icon) {
        return getServerUrl() + "/styles/" + icon;
    }

    /**
     * The frame list: the same frames under table_theme_slideshow_2018 and
     * table_birthday_music_2018.
     */
    public static String getThemeListUrl() {
        return getServerUrl() + "/frames/list";
    }

    public static String getThemeUrl(String icon) {
        return getServerUrl() + "/frames/" + icon;
    }

    /**
     * Builds the same form as getThemeUrl: icon names and file names share one route under frames.
     */
    public static String getThemeFileUrl(String name) {
        return getServerUrl() + "/frames/" + name;
    }

    public static String getLibAnimatorListUrl() {
        return getServerUrl() + "/lib_animators/list";
    }

    /**
     * A file of the library animation folder: its cover, or its archive "link.ip".
     */
    public static String getLibAnimatorUrl(String link, String file) {
        return getServerUrl() + "/lib_animators/" + file;
    }

    public static String getAniAnimatorListUrl() {
        return getServerUrl() + "/animators/list";
    }

    public static String getAniAnimatorUrl(String link, String icon) {
        return getServerUrl() + "/animators/" + icon;
    }

    /**
     * Adds the ".ip" suffix to the link, e.g. link "spring" gives the base address followed by
     * "/animators/spring.ip".
     */
    public static String getAniAnimatorIpUrl(String link) {
        return getServerUrl() + "/animators/" + link + ".ip";
    }

    public static String getGroupStickerListUrl() {
        return getServerUrl() + "/stickers/list";
    }

    public static String getGroupStickerUrl(String name) {
        return getServerUrl() + "/stickers/" + name;
    }

    public static String getOtherAppsUrl() {
        return getServerUrl() + "/apps/list";
    }
}
