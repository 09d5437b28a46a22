/*
 * Robolectric tests cover the set-as-wallpaper action. With WRITE_EXTERNAL_STORAGE granted, the
 * grid's context item and the viewer's menu item copy the photo into a folder under the public
 * Pictures directory. They then start a chooser around ACTION_ATTACH_DATA, whose data is a
 * MediaStore URI. attachedPath turns that URI back into the row's _data path so it can be compared
 * with the expected file. Without the permission, the grid requests it with code 2 and goes on
 * only when the result reports a grant. When no activity can take the chooser, the wallpaper is
 * set through WallpaperManager, and a "Wallpaper set" toast follows the ACTION_WALLPAPER_CHANGED
 * broadcast.
 */
package com.mivorio.dev230101.app307810;

import static com.mivorio.dev230101.app307810.GalleryGridTest.readAll;
import static com.mivorio.dev230101.app307810.GalleryGridTest.startGrid;
import static com.mivorio.dev230101.app307810.PhotoViewerTest.openFromGrid;
import static com.mivorio.dev230101.app307810.ShareTest.asset;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    static RoboMenuItem gridWallpaperItem(int position) {
        // The item's id is the adapter position, and group 1 steers the grid's
        // onContextItemSelected to the wallpaper action. gridWallpaperItem(2) picks photo3.jpg.
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(1);
        return item;
    }

    /** Checks the ATTACH_DATA chooser that the activity started and gives the MediaStore path of its photo. */
    static String attachedPath(Activity activity) {
        // As in ShareTest.sharedStream, this removes the started intent, so each call checks the
        // next start.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The last path segment of this URI is the row's _id.
        Uri media = attach.getData();
        assertEquals(MediaStore.AUTHORITY, media.getAuthority());
        // The row is chosen by an explicit _id=? selection built from that segment, not by the URI
        // alone. The only column read is _data, the file path.
        try (Cursor cursor = activity.getContentResolver().query(media, new String[]{MediaStore.Images.Media.DATA}, "_id=?",
                new String[]{media.getLastPathSegment()}, null)) {
            // The result of moveToFirst is not checked. With no matching row, getString throws
            // instead of returning a path.
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    static File pictures(String folder, String name) {
        // For example, pictures("Chevron Wallpapers", "wallpaper.jpg") is <Pictures>/Chevron
        // Wallpapers/wallpaper.jpg.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder + "/" + name);
    }

    @Test
    public void withThePermissionTheGridCopiesThePhotoAndOffersItsMediaStoreEntry() throws Exception {
        // The permission is granted before the start, so the action copies at once instead of
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Gallery29866 grid = startGrid().get();
        byte[] photo = asset("Gallery29866/gallery_0/photo3.jpg");

        grid.onContextItemSelected(gridWallpaperItem(2));
        File first = pictures("Chevron Wallpapers", "wallpaper.jpg");
        assertEquals(first.getAbsolutePath(), attachedPath(grid));
        assertArrayEquals(photo, readAll(new FileInputStream(first)));

        // The same photo again does not overwrite wallpaper.jpg. The copy gets the next free name,
        // wallpaper1.jpg, with the same bytes.
        grid.onContextItemSelected(gridWallpaperItem(2));
        File second = pictures("Chevron Wallpapers", "wallpaper1.jpg");
        assertEquals(second.getAbsolutePath(), attachedPath(grid));
        assertArrayEquals(photo, readAll(new FileInputStream(second)));
    }

    @Test
    public void withoutThePermissionItIsRequestedAndTheWallpaperWaitsForTheGrant() {
        Gallery29866 grid = startGrid().get();
        // Without the grant, the action records a permission request instead of a copy.
        grid.onContextItemSelected(gridWallpaperItem(0));
        ShadowActivity.PermissionsRequest request = shadowOf(grid).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Earlier starts are cleared, so the null check below sees only what the denied result
        // starts.
        shadowOf(grid).clearNextStartedActivities();

        grid.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(grid).getNextStartedActivity());
        // The application is granted the permission before the granted result arrives, so its
        // state matches the result it receives.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        grid.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The wallpaper waiting since the request, for position 0, now goes ahead and makes the
        // first copy, wallpaper.jpg.
        assertEquals(pictures("Chevron Wallpapers", "wallpaper.jpg").getAbsolutePath(), attachedPath(grid));
    }

    @Test
    public void theViewersMenuItemCopiesTheShowingPhoto() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Grid position 1 opens photo2.jpg. The viewer copies into "Example Gallery", not the
        // grid's "Chevron Wallpapers".
        Gallery29866_Content viewer = openFromGrid(1).get();
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.set_as_wallpaper));
        File copy = pictures("Example Gallery", "wallpaper.jpg");
        assertEquals(copy.getAbsolutePath(), attachedPath(viewer));
        assertArrayEquals(asset("Gallery29866/gallery_0/photo2.jpg"), readAll(new FileInputStream(copy)));
    }

    @Test
    public void whereNoActivityTakesTheChooserTheWallpaperIsSetDirectly() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With activity checking on, Robolectric throws ActivityNotFoundException when no activity
        // resolves a started intent. This drives the direct WallpaperManager path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Gallery29866 grid = startGrid().get();
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(grid);
        // The direct path is expected only when wallpapers are supported, so this precondition is
        // asserted first.
        assertFalse(DeviceSupport.isWallpaperUnsupported());

        grid.onContextItemSelected(gridWallpaperItem(0));
        assertNotNull(shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // The test sends the changed broadcast itself. Idling the main looper delivers it, and
        // only then does the toast appear.
        grid.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
    }
}
