package com.garvevik.puppy;

/**
 * Switches for the app's optional features.
 */
public final class FeatureFlags {

    private FeatureFlags() {
    }

    /**
     * The set-as-wallpaper option is on.
     */
    public static boolean isWallpaperDisabled() {
        return false;
    }
}
