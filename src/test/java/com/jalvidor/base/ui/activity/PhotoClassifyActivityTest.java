/*
 * Checks the album picker under Robolectric against an in-process media store that lists three
 * image paths in two folders. The test waits for the folder grid, opens the Camera folder, picks
 * both of its images and presses done. The detail screen's result is then fed back to the folder
 * screen, which must finish with RESULT_OK and the two picked paths.
 */
package com.jalvidor.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;

/**
 * Picking images from the phone's album: its folders, then the images of one folder.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoClassifyActivityTest extends StandInTest {

    /**
     * The phone's image store.
     */
    public static class Album extends ContentProvider {
        /**
         * Returning true marks the provider as created, so queries can reach it.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the uri, projection, selection and order and always returns the same three DATA
         * paths: two under DCIM/Camera and one under Download, so grouping by folder yields two
         * folders.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{"/sdcard/DCIM/Camera/a.jpg"});
            cursor.addRow(new Object[]{"/sdcard/Download/b.jpg"});
            cursor.addRow(new Object[]{"/sdcard/DCIM/Camera/c.jpg"});
            return cursor;
        }

        /**
         * The remaining operations are not used by the test and return null or 0.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void pickTwoImagesOfAFolder() throws Exception {
        logIn();
        // Registering under MediaStore.AUTHORITY routes the screen's media queries to Album.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Album());
        // No images are chosen yet and up to 9 may be picked, more than the two used here.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PhotoClassifyActivity.class)
                .putStringArrayListExtra("exist_image_urls", new ArrayList<String>())
                .putExtra("choose_image_num", 9);
        PhotoClassifyActivity album = Robolectric.buildActivity(PhotoClassifyActivity.class, open).setup().get();
        final GridView folders = (GridView) album.findViewById(R.id.photo_gridview);
        // Two folders: Camera holding a.jpg and c.jpg, and Download holding b.jpg.
        await(() -> folders.getAdapter() != null && folders.getAdapter().getCount() == 2);
        assertEquals("Camera", ((TextView) folders.getAdapter().getView(0, null, folders).findViewById(R.id.txt_pathname)).getText().toString());

        // A null view is enough here; the click is dispatched by position, and 0 is Camera.
        folders.performItemClick(null, 0, 0);
        // The folder screen opens the detail screen for a result, so its intent comes from the
        // for-result record.
        Intent camera = shadowOf(album).getNextStartedActivityForResult().intent;
        PhotoDetailActivity detail = Robolectric.buildActivity(PhotoDetailActivity.class, camera).setup().get();
        GridView images = (GridView) detail.findViewById(R.id.gridView);
        // Only the Camera folder's images appear: a.jpg and c.jpg.
        assertEquals(2, images.getAdapter().getCount());
        images.performItemClick(images.getAdapter().getView(0, null, images), 0, 0);
        images.performItemClick(images.getAdapter().getView(1, null, images), 1, 1);
        detail.findViewById(R.id.btn_done).performClick();
        assertTrue(detail.isFinishing());

        // Passing the detail's result back is what makes the folder screen finish with RESULT_OK
        // and the image_urls list in album order.
        shadowOf(album).receiveResult(camera, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertTrue(album.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        assertEquals("[/sdcard/DCIM/Camera/a.jpg, /sdcard/DCIM/Camera/c.jpg]",
                String.valueOf(shadowOf(album).getResultIntent().getStringArrayListExtra("image_urls")));
    }
}
