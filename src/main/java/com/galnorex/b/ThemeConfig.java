package com.galnorex.b;

/**
 * Settings a project theme may carry; ThemeItem.config holds one or null.
 */
public class ThemeConfig {
}
