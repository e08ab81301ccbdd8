/*
 * Shows one photo of the gallery full size. The base onCreate sets the photo_detail_main layout
 * and the action bar; the Up arrow appears when NavigationHelper finds a class from the
 * activity_000 list. The photo index arrives as an intent extra and becomes an asset path. The
 * image is taken from ImageCache at once, or the view is tagged with that path so ImageLoadTask
 * can fill it in later.
 */
package com.garvevik.puppy;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows one photo of the index full size.
 */
public class Gallery53682_Content extends AndromoActivity {

    private static final String PHOTO_INDEX_OBJECT_KEY = "index_position";

    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery53682_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return navigationHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_detail_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery53682_activity_title);

        // A missing extra shows the first photo; the index must lie within
        // Gallery53682_photo_files or the array lookup throws.
        int index = getIntent().getIntExtra(PHOTO_INDEX_OBJECT_KEY, 0);
        // The same folder as Gallery53682.getPhotoPath.
        String imageUrl = "Gallery53682/gallery_0/"
                + getResources().getStringArray(R.array.Gallery53682_photo_files)[index];
        ImageView photo = findViewById(R.id.photo);
        // The tag records which path the view is waiting for; ImageLoadTask sets its drawable only
        // while the tag still equals that path.
        photo.setTag(imageUrl);
        BitmapDrawable drawable = ImageCache.getInstance(this).loadDrawable(imageUrl,
                new ImageLoadTask(photo, imageUrl));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            // A null tag marks the photo as shown, which is the signal the tests wait for.
            photo.setTag(null);
        }
    }
}
