/*
 * Stand-in for a class of Android 16 (API 36) that Robolectric 4.18.1's shadow of WallpaperManager
 * names in its methods. The SDK 35 jar that the tests run on lacks it, so without this empty class
 * WallpaperManager can't be loaded in the tests. Test class path only.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
