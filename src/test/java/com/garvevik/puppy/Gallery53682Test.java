/*
 * Robolectric tests that drive the app as a user would, starting from the launcher activity named
 * in the manifest. startApp opens the photo index and waits until every visible thumbnail has
 * loaded. Each test then taps or long-presses grid cells and checks the intents that were started,
 * the images shown, the shared content URI, the files copied for the wallpaper and the permission
 * flow. Helpers compare shown bitmaps with the decoded asset bytes and pick context-menu items by
 * their shown text. StartApp reuses start, startApp, cell and idleUntil.
 */
package com.garvevik.puppy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Native graphics mode gives real bitmap decoding and drawing, so the sameAs checks compare actual
 * pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Gallery53682Test {

    /**
     * The asset folder of the gallery's photos and thumbnails; it must match the path that
     * Gallery53682_Content builds.
     */
    private static final String FOLDER = "Gallery53682/gallery_0/";

    /** Creates and resumes the activity that the intent names, as the host does. */
    static Activity start(Intent intent) throws ClassNotFoundException {
        // The intent must name a component. setup creates, starts and resumes the activity, so its
        // views exist when the caller looks them up.
        return Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    /** Starts the launcher activity that the manifest names and waits for its thumbnails. */
    static Activity startApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher is resolved from the manifest as the host would do it, so the test checks
        // which activity that actually is.
        Activity activity = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        RecyclerView grid = activity.findViewById(R.id.recycler);
        idleUntil(() -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                // A thumbnail whose tag is still set has no image yet, so idling goes on.
                if (grid.getChildAt(i).findViewById(R.id.thumbnail).getTag() != null) {
                    return false;
                }
            }
            return true;
        });
        return activity;
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Polls at most 500 times with 10 ms sleeps, about 5 s, and returns quietly on timeout so
        // the caller's assertions report the failure. The sleep lets the background loads run, and
        // idling the main looper runs their onPostExecute.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String[] photos() {
        return RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.Gallery53682_photo_files);
    }

    private static byte[] assetBytes(String path) throws IOException {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            return in.readAllBytes();
        }
    }

    private static Bitmap photo(String path) throws IOException {
        byte[] bytes = assetBytes(path);
        // The asset is decoded independently of the app, so the image a view shows can be compared
        // with the source file.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private static void assertShows(String path, ImageView view) throws IOException {
        // A null or non-bitmap drawable throws at the cast or at getBitmap instead of failing the
        // assertion; the path serves as the failure message.
        assertTrue(path, ((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(photo(path)));
    }

    static View cell(Activity activity, int position) {
        // Position counts laid-out children, so it equals the adapter position only while the grid
        // is unscrolled.
        return ((RecyclerView) activity.findViewById(R.id.recycler)).getChildAt(position);
    }

    /** Long-presses the cell and chooses the context menu item with the given text. */
    private static void choose(Activity activity, int position, int itemText) {
        cell(activity, position).performLongClick();
        // The context menu that the long-press opens is read as the latest AlertDialog.
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // The item is found by its shown text rather than its place in the list; -1, meaning not
        // found, fails the next assert.
        int item = Arrays.asList(menuItems(menu)).indexOf(activity.getString(itemText));
        assertTrue(item >= 0);
        shadowOf(menu).clickOnItem(item);
    }

    private static String[] menuItems(AlertDialog menu) {
        String[] items = new String[menu.getListView().getAdapter().getCount()];
        for (int i = 0; i < items.length; i++) {
            // Each adapter entry is a MenuItem, and its title is the text the user sees.
            items[i] = ((MenuItem) menu.getListView().getAdapter().getItem(i)).getTitle().toString();
        }
        return items;
    }

    private static File wallpaperFolder() {
        // The wallpaper action is expected to copy photos into the 'Puppy Wallpapers' subfolder of
        // the public Pictures folder.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Puppy Wallpapers");
    }

    @Test
    public void opensTheIndexWithEveryThumbnailLoaded() throws Exception {
        Activity activity = startApp();
        assertTrue(activity instanceof Gallery53682);
        assertEquals(activity.getString(R.string.Gallery53682_activity_title),
                ((Gallery53682) activity).getSupportActionBar().getTitle());
        RecyclerView grid = activity.findViewById(R.id.recycler);
        String[] thumbnails = activity.getResources().getStringArray(R.array.Gallery53682_photo_index_files);
        // Each thumbnail needs its own laid-out cell, which holds only while all of them fit on
        // the screen.
        assertEquals(thumbnails.length, grid.getChildCount());
        for (int i = 0; i < thumbnails.length; i++) {
            assertShows(FOLDER + thumbnails[i], cell(activity, i).findViewById(R.id.thumbnail));
        }
        // GridSpacingDecoration leaves a gap between neighbouring cells.
        assertTrue(cell(activity, 0).getRight() < cell(activity, 1).getLeft());
    }

    @Test
    public void tapOpensThatPhotoAndUpLeadsBack() throws Exception {
        Gallery53682 index = (Gallery53682) startApp();
        // The index shows no Up arrow, while the detail screen opened from it shows one.
        assertEquals(0, index.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        cell(index, 1).performClick();
        Intent intent = shadowOf(index).getNextStartedActivity();
        assertEquals(Gallery53682_Content.class.getName(), intent.getComponent().getClassName());
        // A default of -1 makes a missing extra fail here instead of passing as photo 0.
        assertEquals(1, intent.getIntExtra("index_position", -1));

        Gallery53682_Content detail = (Gallery53682_Content) start(intent);
        ImageView photo = detail.findViewById(R.id.photo);
        // Waits until the detail screen clears the tag, whether the image came from the cache or
        // from ImageLoadTask.
        idleUntil(() -> photo.getTag() == null);
        assertShows(FOLDER + photos()[1], photo);
        // The detail screen's parent class exists, so NavigationHelper turns Up on.
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP,
                detail.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        // Up is handled by finishing, which returns to the screen that started this one.
        assertTrue(detail.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void shareSendsAnUriThatTheProviderOpens() throws Exception {
        Activity activity = startApp();
        cell(activity, 1).performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // The menu must have its title and exactly two items, wallpaper then share, in that order.
        assertEquals(activity.getString(R.string.photo_context_menu_title), shadowOf(menu).getTitle().toString());
        assertArrayEquals(new String[]{activity.getString(R.string.photo_context_menu_wallpaper),
                activity.getString(R.string.photo_context_menu_share)},
                menuItems(menu));
        // Closed before choose opens a fresh menu on the same cell.
        menu.dismiss();

        choose(activity, 1, R.string.photo_context_menu_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.share_using), chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser carries the actual ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI is the provider authority followed by the asset path, which FileAssetProvider
        // maps back by dropping the leading slash.
        assertEquals("content://com.garvevik.puppy.provider.FileAssetProvider/" + FOLDER + photos()[1],
                stream.toString());
        // Type and bytes are read through the content resolver, so the provider's side of the
        // round trip is checked too.
        assertEquals("image/jpeg", activity.getContentResolver().getType(stream));
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(assetBytes(FOLDER + photos()[1]), in.readAllBytes());
        }
    }

    @Test
    public void wallpaperWithPermissionCopiesThePhotoAndOffersIt() throws Exception {
        Activity activity = startApp();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        choose(activity, 2, R.string.photo_context_menu_wallpaper);
        // Pops the first chooser so the next getNextStartedActivity returns the one from the
        // second choice.
        shadowOf(activity).getNextStartedActivity();
        // Choosing the same photo again must leave wallpaper.jpg as it is and write a numbered
        // copy beside it.
        choose(activity, 2, R.string.photo_context_menu_wallpaper);

        byte[] photo = assetBytes(FOLDER + photos()[2]);
        assertArrayEquals(photo, Files.readAllBytes(new File(wallpaperFolder(), "wallpaper.jpg").toPath()));
        assertArrayEquals(photo, Files.readAllBytes(new File(wallpaperFolder(), "wallpaper1.jpg").toPath()));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.set_as_chooser_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The 'set as' intent points at the copy's media store entry, not at the asset provider.
        assertTrue(attach.getData().toString().startsWith("content://media/external/images/media/"));
    }

    @Test
    public void wallpaperAsksForPermissionAndGoesOnOnlyWhenGranted() throws Exception {
        Activity activity = startApp();
        choose(activity, 0, R.string.photo_context_menu_wallpaper);
        // Without the permission granted, choosing wallpaper first requests
        // WRITE_EXTERNAL_STORAGE.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Pops any intent already started, so the null check below sees only what the denial
        // causes.
        shadowOf(activity).getNextStartedActivity();

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(new File(wallpaperFolder(), "wallpaper.jpg").exists());

        // The same request, now granted: the copy postponed for photo 0, the cell chosen earlier,
        // must now run.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(assetBytes(FOLDER + photos()[0]),
                Files.readAllBytes(new File(wallpaperFolder(), "wallpaper.jpg").toPath()));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void wallpaperAfterADenialExplainsFirstAndOkAsks() throws Exception {
        Activity activity = startApp();
        // Simulates an earlier denial, in which case the app must explain before asking.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        choose(activity, 0, R.string.photo_context_menu_wallpaper);
        // No request has been made yet because the rationale dialog comes first.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // The rationale is a support-library AlertDialog, so it is fetched through ShadowDialog
        // rather than ShadowAlertDialog.
        android.support.v7.app.AlertDialog rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.file_save_permission_request),
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's posted work so that the permission request is actually made.
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void wallpaperIsSetDirectlyWhenNoAppTakesIt() throws Exception {
        Activity activity = startApp();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With checkActivities on, starting an intent that no activity resolves throws, which is
        // the case where the wallpaper must be set directly.
        shadowOf(activity.getApplication()).checkActivities(true);
        choose(activity, 3, R.string.photo_context_menu_wallpaper);

        // Robolectric's WallpaperManager shadow keeps the bitmap set for the system wallpaper, so
        // it can be compared with the photo.
        assertTrue(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM)
                .sameAs(photo(FOLDER + photos()[3])));
        // Two change broadcasts must still give exactly one success toast.
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }
}
