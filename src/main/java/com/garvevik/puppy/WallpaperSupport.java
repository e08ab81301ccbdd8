package com.garvevik.puppy;

import android.app.Activity;
import android.content.Intent;

/**
 * How the app hands a photo to the system to be set as wallpaper.
 */
public final class WallpaperSupport {

    private WallpaperSupport() {
    }

    /**
     * The "set as" chooser is preferred over setting the wallpaper stream directly.
     */
    public static boolean isChooserPreferred() {
        return true;
    }

    /**
     * No fallback screen is used: when no app takes the photo, the wallpaper is set directly.
     */
    public static boolean hasFallbackHandler() {
        return false;
    }

    /**
     * Opens the system's wallpaper picker.
     */
    public static void showFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
