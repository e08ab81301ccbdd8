package com.garvevik.puppy;

import android.content.Context;

/**
 * The app's fixed settings.
 */
public final class AppConfig {

    private AppConfig() {
    }

    /**
     * Id of the screen that is the parent of the app's screens: the photo index, activity 000.
     */
    public static int getParentId(Context context) {
        return 0;
    }
}
