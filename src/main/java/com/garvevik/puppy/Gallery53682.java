/*
 * Shows photos bundled in the app's assets as square thumbnails in a RecyclerView grid, opens a
 * detail screen when one is tapped, and offers a long-press menu to set a photo as wallpaper or
 * share it. onCreate sizes the cells from the display and builds PhotoGridAdapter, whose holders
 * report taps to onItemClick and put each photo's position into its menu items' ids. A wallpaper
 * request first checks storage permission, keeping the position in pendingPosition until
 * onRequestPermissionsResult resumes it. setWallpaper either streams the asset into
 * WallpaperManager or copies it to public Pictures, registers it with MediaStore and offers a
 * chooser, while wallpaperPending tells the broadcast receiver when to confirm success.
 */
package com.garvevik.puppy;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows a grid of photo thumbnails with wallpaper and share options.
 */
public class Gallery53682 extends AndromoActivity implements ItemClickListener {

    /**
     * Evaluated once when the class loads; it gates the wallpaper menu item, setWallpaper and
     * launchSetWallpaperIntent alike.
     */
    private static final boolean WALLPAPER_ENABLED = !FeatureFlags.isWallpaperDisabled();
    /**
     * Constant true, so the share item is always added and every holder registers as a
     * context-menu listener.
     */
    private static final boolean SHARE_ENABLED = true;

    /**
     * The group id picks the action, because each menu item's id slot already carries the adapter
     * position. Group 2 is never added here, but onContextItemSelected still consumes it.
     */
    private static final int WALLPAPER_OPTION_GROUP_ID = 1;
    private static final int SHARE_OPTION_GROUP_ID = 3;

    /**
     * Selects the layout manager in onCreate; only the grid mode also gets spacing decoration.
     */
    private static final int LAYOUT_MODE_LIST = 0;
    private static final int LAYOUT_MODE_GRID = 1;

    /**
     * Static, so one helper is shared by every instance of this activity; isParentReachable
     * consults it.
     */
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

    /**
     * -1 means not yet resolved; onCreate fills it from AppConfig only while it still holds -1.
     */
    int parentId = -1;
    PhotoGridAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    private int savedIndex = -1;

    /**
     * Layout mode: 0 = list, 1 = grid.
     */
    private int layoutMode = LAYOUT_MODE_GRID;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery53682_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * This class displays thumbnail images of items in a grid or list.
     */
    public final static class PhotoGridAdapter extends RecyclerView.Adapter<PhotoGridAdapter.ThumbnailViewHolder> {

        /**
         * File names from the resource array; their order defines the adapter positions that
         * clicks and menu items report.
         */
        String[] photoFiles;
        Resources resources;
        private ImageCache imageCache = null;
        private final LayoutInflater inflater;
        private ItemClickListener clickListener;

        /**
         * getPhotoPath indexes a different array, Gallery53682_photo_files, with the same
         * position, so both arrays must keep the same order and length for a tap or menu action to
         * reach the photo shown.
         */
        int photoFilesResId = R.array.Gallery53682_photo_index_files;
        /**
         * Width and height of each thumbnail in pixels, taken from the itemWidth that onCreate
         * computes.
         */
        private int thumbnailSize;

        /**
         * Constructor
         *
         * @param context
         * @param size Size for the thumbnail, in pixels.
         * @param clickListener
         */
        public PhotoGridAdapter(Context context, int size, ItemClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            // Obtained once per adapter and used by every bind to look up or start loading
            // thumbnails.
            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoFilesResId);
            thumbnailSize = size;
            this.clickListener = clickListener;
        }

        @Override
        public int getItemCount() {
            // One row per array entry; empty names are still counted and bound.
            return photoFiles.length;
        }

        public final static class ThumbnailViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private ItemClickListener clickListener;

            public ThumbnailViewHolder(View view, int size, ItemClickListener clickListener) {
                super(view);
                this.clickListener = clickListener;
                view.setOnClickListener(this);
                // Lets a long press on any cell build the wallpaper/share menu in
                // onCreateContextMenu below.
                if (WALLPAPER_ENABLED || SHARE_ENABLED) {
                    view.setOnCreateContextMenuListener(this);
                }
                // Width and height are both set to size, so each cell is a square sized to fit
                // spanCount columns across the screen.
                thumbnail = view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                }
            }

            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    // Reports the holder's current adapter position, which the activity uses to
                    // index the photo arrays.
                    clickListener.onItemClick(getAdapterPosition());
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // getAdapterPosition returns NO_POSITION when the holder has no bound position.
                // onContextItemSelected passes such items to the superclass.
                int index = getAdapterPosition();
                // Both items share the same id, the position; only their group ids tell
                // onContextItemSelected which action was chosen.
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (WALLPAPER_ENABLED) {
                    menu.add(WALLPAPER_OPTION_GROUP_ID, index, Menu.NONE,
                            R.string.photo_context_menu_wallpaper);
                }
                if (SHARE_ENABLED) {
                    menu.add(SHARE_OPTION_GROUP_ID, index, Menu.NONE,
                            R.string.photo_context_menu_share);
                }
            }
        }

        @Override
        public void onBindViewHolder(ThumbnailViewHolder holder, int position) {
            if (holder != null && holder.thumbnail != null) {
                // Asset-relative path with the same folder prefix getPhotoPath uses, e.g.
                // "dog.jpg" becomes "Gallery53682/gallery_0/dog.jpg".
                String imageUrl = "Gallery53682/gallery_0/" + photoFiles[position];
                ImageLoadTask task = new ImageLoadTask(holder.thumbnail, imageUrl);
                // The tag records which URL this view last requested; it is set before the cache
                // lookup because recycled holders are rebound to other positions.
                holder.thumbnail.setTag(imageUrl);
                BitmapDrawable drawable = imageCache.loadDrawable(imageUrl, task);
                // A drawable already held by the cache is shown at once and the tag is cleared; on
                // a null result the view keeps its tag and current image here.
                if (drawable != null) {
                    holder.thumbnail.setImageDrawable(drawable);
                    holder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the item view itself.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailViewHolder(v, thumbnailSize, clickListener);
        }

    }

    /**
     * Copies the photo at the given index to the public pictures folder and returns its file URI,
     * or null when the copy fails.
     */
    private Uri prepareWallpaperUri(final int index, boolean isWallpaper) {
        // Becomes the file-name prefix handed to uniqueFileUrl.
        String segment = "";

        // getPhotoPath yields an empty string for an empty array entry, which skips the whole copy
        // and returns null.
        String imageUrl = getPhotoPath(index);
        if (imageUrl != "") {
            Uri uri = Uri.parse(imageUrl);
            if (uri != null) {
                // The last segment is the asset's file name, e.g. "Gallery53682/gallery_0/dog.png"
                // gives "dog.png".
                final String sourcePath = uri.getLastPathSegment();
                // Keeps the dot: "dog.png" gives ".png".
                String extensionString = sourcePath.substring(sourcePath.lastIndexOf("."));
                // Wallpaper copies are named "wallpaper" plus the source extension. The only
                // caller passes WALLPAPER_ENABLED, which is true inside its own guard, so this
                // branch is the one taken.
                if (isWallpaper) {
                    segment = "wallpaper";
                    extensionString = (sourcePath != null && !"".equals(sourcePath)) ?
                            sourcePath.substring(sourcePath.lastIndexOf(".")) :
                            ".jpg";
                } else {
                    // The other branch uses the whole file name as the prefix, so "dog.png" plus
                    // ".png" becomes "dog.png.png".
                    segment = sourcePath;
                    if (sourcePath == null || "".equals(sourcePath)) {
                        segment = "image";
                        extensionString = ".jpg";
                    }
                }

                File storageDirectory;
                // From API 8 the public Pictures directory comes from the platform; older releases
                // build the same "Pictures/Puppy Wallpapers" path under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    storageDirectory = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Puppy Wallpapers");
                } else {
                    storageDirectory = new File(Environment.getExternalStorageDirectory() +
                            File.separator + "Pictures" + File.separator + "Puppy Wallpapers");
                }
                // If the folder still cannot be made, opening the output file inside copyAsset
                // throws, and the IOException branch below returns null.
                if (!storageDirectory.exists()) {
                    storageDirectory.mkdirs();
                }
                final String destinationPath = storageDirectory.getAbsolutePath();

                String copyUrl = null;
                if (destinationPath != null) {
                    // A fresh name is chosen so earlier copies in the folder are never
                    // overwritten.
                    copyUrl = uniqueFileUrl(destinationPath, segment, extensionString);
                }

                Uri copyUri = null;
                File copyFile = null;
                if (copyUrl != null) {
                    copyUri = Uri.parse(copyUrl);
                    if (copyUri != null) {
                        copyFile = new File(copyUri.getPath());
                    }
                }

                if (copyFile != null) {
                    try {
                        // AssetManager.openFd fails with an IOException for assets stored
                        // compressed in the package. That failure is logged, any partial copy is
                        // deleted and null is returned.
                        copyAsset(getResources().getAssets().openFd(imageUrl), copyFile);
                        // Asks the media scanner to index the new file so other apps can find it.
                        Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, copyUri);
                        sendBroadcast(i);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Removes any partial copy; returning null makes launchSetWallpaperIntent
                        // skip the chooser.
                        copyFile.delete();
                        copyUri = null;
                    }
                }
                return copyUri;
            }
        }
        return null;
    }

    /**
     * Returns a MediaStore content URI for the file, or null when it is neither indexed nor
     * present on disk.
     */
    private static Uri findMediaUri(Context context, File file) {
        String filePath = file.getAbsolutePath();
        final String[] projection = new String[]{MediaStore.Images.Media._ID};
        Uri returnUri = null;
        // Looks the file up by its absolute path in the DATA column of external images.
        Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (c != null && c.moveToFirst()) {
            // An existing row gives a URI built from its _ID, e.g. id 42 appended to
            // EXTERNAL_CONTENT_URI.
            int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            returnUri = Uri.withAppendedPath(uri, String.valueOf(id));
        } else {
            // With no matching row but an existing file, a new row holding only the path is
            // inserted, and the URI the resolver returns is used.
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);

                returnUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        // The cursor is closed on both branches, whether or not a row was found.
        if (c != null) {
            c.close();
        }

        return returnUri;
    }


    /*
     * Returns a file URL in the folder whose name does not exist yet, appending a number if needed.
     */
    private static String uniqueFileUrl(String folder, String filenamePrefix, String extension) {
        // The first try has no number; each taken name bumps the suffix: "wallpaper.jpg" exists,
        // so "wallpaper1.jpg", then "wallpaper2.jpg".
        String filename = filenamePrefix + extension;
        File file = new File(folder, filename);
        int sequenceNumber = 0;
        while (file.exists()) {
            filename = filenamePrefix + (++sequenceNumber) + extension;
            file = new File(folder, filename);
        }

        return "file://" + folder + File.separator + filename;
    }

    /**
     * Streams the asset into the file in 8 KB chunks; any IOException is logged and rethrown so
     * the caller can delete the partial copy.
     */
    private static void copyAsset(AssetFileDescriptor descriptor, File outputFile) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(descriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
            int read;
            // read returns -1 only at end of stream; each pass writes just the bytes actually
            // read.
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Closing the buffered output flushes its last bytes to the file, so the copy is
            // complete only after this block.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Closes the stream if it was opened, logging a failure to close.
     */
    private static void closeStream(InputStream inputStream) {
        // Called from finally blocks, where the stream is still null if opening the asset failed.
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Given photo position index, returns full path to photo for use with
     * FileAssetProvider.
     *
     * @param index photo position index
     * @return photo path
     */
    private String getPhotoPath(final int index) {
        // Empty string is the "no photo" result that every caller checks before acting.
        String imageUrl = "";
        // index must lie within this array, e.g. 0 with "dog.jpg" gives
        // "Gallery53682/gallery_0/dog.jpg".
        final String photoFilenames[] = getResources().getStringArray(R.array.Gallery53682_photo_files);
        if (!"".equals(photoFilenames[index])) {
            // The same relative path serves as the asset path and as the suffix of the
            // FileAssetProvider share URI.
            imageUrl = "Gallery53682/gallery_0/" + photoFilenames[index];
        }
        return imageUrl;
    }

    private void setWallpaper(final int index) {
        if (WALLPAPER_ENABLED) {
            InputStream inputStream = null;
            // Writes the asset straight into WallpaperManager only below Gingerbread and when the
            // chooser is not preferred; otherwise the chooser route is used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD &&
                    !WallpaperSupport.isChooserPreferred()) {

                String imageUrl = getPhotoPath(index);
                if (imageUrl != "") {
                    try {
                        // Set before setStream so the WALLPAPER_CHANGED receiver knows this
                        // activity caused the change and shows the success toast.
                        wallpaperPending = true;
                        inputStream = getResources().getAssets().open(imageUrl);
                        WallpaperManager manager = WallpaperManager.getInstance(this);
                        manager.setStream(inputStream);
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        // Cleared on failure so an unrelated wallpaper change does not later show
                        // a success toast.
                        wallpaperPending = false;
                        Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                        toast.show();
                    } finally {
                        // The asset stream is closed whether setStream succeeded or threw.
                        closeStream(inputStream);
                    }
                }
            } else {
                launchSetWallpaperIntent(index);
            }
        }
    }

    /**
     * Offers "set as" handlers for a public copy of the photo, which WRITE_EXTERNAL_STORAGE
     * permission is checked for beforehand in onContextItemSelected.
     */
    private void launchSetWallpaperIntent(final int index) {
        if (WALLPAPER_ENABLED) {
            final String imageUrl = getPhotoPath(index);

            if (imageUrl != "") {
                // Copies the asset to a public file, then resolves that file to a MediaStore
                // content URI that other apps can open.
                Uri uri = prepareWallpaperUri(index, WALLPAPER_ENABLED);
                uri = uri == null ? null : findMediaUri(this, new File(uri.getPath()));
                if (uri != null) {
                    // ACTION_ATTACH_DATA with an image type lets the user pick which app uses the
                    // image, such as a wallpaper setter.
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(uri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // Grants the receiving app access to the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooser = Intent.createChooser(intent,
                            getString(R.string.set_as_chooser_title));
                    // NEW_TASK starts the chooser in its own task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();

                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException except) {
                        // With no activity for the chooser, WallpaperSupport's fallback takes over
                        // if one exists; otherwise the asset is streamed into WallpaperManager
                        // just as in setWallpaper.
                        if (WallpaperSupport.hasFallbackHandler()) {
                            WallpaperSupport.showFallback(this);
                        } else {
                            // No activity can take the image: set the wallpaper directly.
                            if (imageUrl != "") {
                                InputStream inputStream = null;
                                try {
                                    // Same pending-flag handshake with the receiver as in
                                    // setWallpaper.
                                    wallpaperPending = true;
                                    inputStream = getResources().getAssets().open(imageUrl);
                                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                    wallpaperManager.setStream(inputStream);
                                    getActivityTitleForAnalytics();
                                } catch (IOException e) {
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                            Toast.LENGTH_LONG).show();
                                } catch (NullPointerException npe) {
                                    // ignored
                                } finally {
                                    closeStream(inputStream);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Pixel width of each square cell, settled in onCreate after rounding the column count.
     */
    private int itemWidth = 0;
    /**
     * Number of grid columns, computed in onCreate from the display size.
     */
    private int spanCount = 0;

    /**
     * Processing for a normal click
     *
     * @param index
     */
    @Override
    public final void onItemClick(final int index) {
        try {
            // The detail activity is looked up by name; if the class is absent, the exception is
            // swallowed and the tap does nothing.
            Class activityClass = Class.forName("com.garvevik.puppy.Gallery53682_Content");

            Intent intent = new Intent(this, activityClass);
            // CLEAR_TOP reuses a detail activity already on the back stack, dropping any screens
            // above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Passes the tapped adapter position under PHOTO_INDEX_OBJECT_KEY.
            intent.putExtra(PHOTO_INDEX_OBJECT_KEY, index);
            ActivityLauncher.start(this, intent);
        } catch (ClassNotFoundException cnf) {

        }
    }

    private static final String PHOTO_INDEX_OBJECT_KEY = "index_position";
    /**
     * Request code matched in onRequestPermissionsResult to resume a wallpaper request.
     */
    private final static int WALLPAPER_PERMISSIONS_REQUEST = 2;
    /**
     * Set just before each request and read by the rationale dialog's listener when it fires
     * later.
     */
    int permissionRequestCode;
    /**
     * Holds the chosen photo across the asynchronous permission request until the result arrives.
     */
    private int pendingPosition;

    /**
     * Listener for the wallpaper change broadcast.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Shared between the wallpaper paths and the receiver; true only between starting a direct set
     * and the next change broadcast or failure.
     */
    private boolean wallpaperPending = false;
    /**
     * Confirms success only for changes this activity started, then clears the flag so later
     * changes stay silent.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered before anything else in setup and unregistered in onDestroy, so the pair
        // holds even when the recycler view is missing.
        registerReceiver(wallpaperReceiver, filter);

        if (parentId == -1) {
            parentId = AppConfig.getParentId(this);
        }

        setToolbarTitle(R.string.Gallery53682_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            final Display display = wm.getDefaultDisplay();

            // Starts from a third of the shorter screen side. For 1080x1920 that is min(360, 640)
            // = 360, giving 3 columns of 360.
            itemWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = display.getWidth() / itemWidth;
            // Rounds the column count up when the width does not divide evenly: for 1000x1700, 333
            // gives 3 full columns with space left, so 4 are used.
            if (spanCount < display.getWidth() / (double) itemWidth) {
                spanCount++;
            }

            // Spreads the full width over the columns, 1000 / 4 = 250 in the example, so the final
            // cell is never wider than the first estimate.
            itemWidth = display.getWidth() / spanCount;

            // Use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            recyclerView.setHasFixedSize(true);
            // layoutMode is fixed at grid here; the list and default cases fall back to a vertical
            // linear list.
            switch (layoutMode) {
                case LAYOUT_MODE_LIST:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case LAYOUT_MODE_GRID:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            // The activity is both host and click listener, so taps on any holder reach
            // onItemClick.
            adapter = new PhotoGridAdapter(this, itemWidth, this);

            int decorationSpacing = 4;
            // Spacing decoration is added only for the grid layout.
            if (layoutMode == LAYOUT_MODE_GRID) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, decorationSpacing));
            }

            recyclerView.setAdapter(adapter);
        }

        // This call loads an ad into the content ad layout.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    protected boolean isParentReachable() {
        return navigationHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; the receiver lives only as long as the
        // activity.
        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * Android back key handler.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the wallpaper and share options of the photo context menu.
     */
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the adapter position stored by onCreateContextMenu.
        int index = item.getItemId();
        // NO_POSITION is the position given for an unbound holder, so no photo is acted on.
        if (index != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                case WALLPAPER_OPTION_GROUP_ID:
                    if (WALLPAPER_ENABLED) {
                        permissionRequestCode = WALLPAPER_PERMISSIONS_REQUEST;
                        pendingPosition = index;

                        final String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                        // Storage permission is needed because the wallpaper path may copy the
                        // photo into public Pictures; if already granted, the wallpaper is set at
                        // once.
                        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                            // When the system suggests a rationale, a dialog explains it first and
                            // only OK sends the request; Cancel leaves the request dropped.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                                String permissionRationale = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(
                                                        Gallery53682.this,
                                                        new String[]{permission},
                                                        permissionRequestCode);
                                                break;

                                            default:
                                                break;
                                        }
                                    }
                                };

                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                builder
                                        .setMessage(permissionRationale)
                                        .setPositiveButton(android.R.string.ok, listener)
                                        .setNegativeButton(android.R.string.cancel, listener)
                                        .create()
                                        .show();
                            } else {
                                // No rationale is needed, so the permission is requested directly
                                // and the result arrives in onRequestPermissionsResult.
                                ActivityCompat.requestPermissions(
                                        this,
                                        new String[]{permission},
                                        permissionRequestCode);
                            }
                        } else {
                            setWallpaper(pendingPosition);
                        }
                    }
                    break;
                // Consumed so it does not reach the superclass, with no action.
                case 2:
                    // consumed without action
                    break;
                case SHARE_OPTION_GROUP_ID:
                    if (SHARE_ENABLED) {
                        Intent shareIntent = null;
                        if (SHARE_ENABLED) {
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");
                            String imageUrl = getPhotoPath(index);
                            if (imageUrl != "") {
                                // The stream is the FileAssetProvider content URI with the asset
                                // path appended, e.g.
                                // ".../FileAssetProvider/Gallery53682/gallery_0/dog.jpg".
                                shareIntent.putExtra(Intent.EXTRA_STREAM,
                                        Uri.parse("content://com.garvevik.puppy.provider.FileAssetProvider/"
                                                + imageUrl));

                                // Wraps the send intent in a chooser; an empty photo path leaves
                                // nothing to start.
                                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            } else {
                                shareIntent = null;
                            }
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            // All three handled groups report the event consumed, even when nothing was started.
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case WALLPAPER_PERMISSIONS_REQUEST:
                // One permission was requested, so only the first result is checked; a denial or
                // an empty result does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Resumes the request with the position saved before asking.
                    setWallpaper(pendingPosition);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

}
