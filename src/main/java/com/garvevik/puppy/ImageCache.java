package com.garvevik.puppy;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * The app's one cache of loaded photos, keyed by asset path.
 */
public final class ImageCache {

    private static ImageCache instance;

    final LruCache<String, BitmapDrawable> drawables =
            new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String url, BitmapDrawable drawable) {
                    return drawable.getBitmap().getByteCount();
                }
            };

    private ImageCache() {
    }

    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    /**
     * Returns the cached drawable for the URL, or null after starting the task, which loads it off
     * the main thread and caches it.
     */
    public BitmapDrawable loadDrawable(String url, ImageLoadTask task) {
        BitmapDrawable drawable = drawables.get(url);
        if (drawable == null) {
            task.execute(this);
        }
        return drawable;
    }
}
