/*
 * Static values shared across screens: two ad unit ids and the picked photo paths that
 * GalleryActivity fills and its video task reads.
 */
package com.galnorex;

import java.util.ArrayList;

public class AppConfig {
    public static String adUnitIdBanner = "ca-app-pub-banner";
    public static String adUnitIdInterstitial = "ca-app-pub-interstitial";
    /**
     * Paths of the photos picked in GalleryActivity, in the order they were picked.
     */
    public static ArrayList<String> selectedItems = new ArrayList<String>();
}
