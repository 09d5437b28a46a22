/*
 * Robolectric tests check that sharing a photo starts an ACTION_SEND intent wrapped in a chooser,
 * and that the shared stream reads back byte for byte as the bundled asset. The grid's context
 * menu shares a URI under PROVIDER. The viewer's bar item and its photo's context menu share a URI
 * under another authority. When the files folder is replaced by a plain file, the viewer's bar
 * starts nothing. A last test queries the asset provider directly for name and size and opens an
 * asset that does not exist. The static helpers asset and sharedStream are reused by
 * WallpaperTest.
 */
package com.mivorio.dev230101.app307810;

import static com.mivorio.dev230101.app307810.GalleryGridTest.readAll;
import static com.mivorio.dev230101.app307810.GalleryGridTest.startGrid;
import static com.mivorio.dev230101.app307810.PhotoViewerTest.currentPage;
import static com.mivorio.dev230101.app307810.PhotoViewerTest.openFromGrid;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileNotFoundException;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Base URI of the asset provider. An asset path is appended unchanged, so PROVIDER +
     * "Gallery29866/gallery_0/photo2.jpg" is the URI of that asset.
     */
    private static final String PROVIDER = "content://com.mivorio.dev230101.app307810.provider.FileAssetProvider/";

    static byte[] asset(String path) throws Exception {
        // The whole asset as bytes, which is the expected content for every share and wallpaper
        // check.
        return readAll(RuntimeEnvironment.getApplication().getAssets().open(path));
    }

    /** The stream of the share that the activity started, after checking that it went through the chooser. */
    static Uri sharedStream(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call checks the next start
        // in order. With nothing started it gives null, and the next line then fails with a
        // NullPointerException.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The real send intent travels inside the chooser as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void theGridsContextMenuSharesThePhotoThroughTheAssetProvider() throws Exception {
        Gallery29866 grid = startGrid().get();
        RecyclerView recycler = grid.findViewById(R.id.recycler);
        ContextMenuBuilder menu = new ContextMenuBuilder(grid);
        // Adapter positions start at 0, so position 1 is the second photo, photo2.jpg, as the
        // expected URI below shows.
        recycler.findViewHolderForAdapterPosition(1).itemView.createContextMenu(menu);
        assertEquals(2, menu.size());
        MenuItem share = menu.getItem(1);
        assertEquals("Share", share.getTitle().toString());

        // The item is handled (true), and the chooser it started is what sharedStream reads next.
        assertTrue(grid.onContextItemSelected(share));
        Uri uri = sharedStream(grid);
        assertEquals(Uri.parse(PROVIDER + "Gallery29866/gallery_0/photo2.jpg"), uri);
        // Reading through the content resolver goes through the provider, so this checks the
        // provider's bytes and not only the URI.
        assertArrayEquals(asset("Gallery29866/gallery_0/photo2.jpg"),
                readAll(grid.getContentResolver().openInputStream(uri)));
    }

    @Test
    public void theViewerSharesACopyThroughTheFileProviderFromTheBarAndTheContextMenu() throws Exception {
        // Position 3 of the grid is photo4.jpg, as positions start at 0.
        Gallery29866_Content viewer = openFromGrid(3).get();
        byte[] photo = asset("Gallery29866/gallery_0/photo4.jpg");

        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        Uri fromBar = sharedStream(viewer);
        // This authority differs from PROVIDER's, so the viewer's stream does not come from the
        // asset provider.
        assertEquals("com.mivorio.dev230101.app307810.provider", fromBar.getAuthority());
        assertArrayEquals(photo, readAll(viewer.getContentResolver().openInputStream(fromBar)));

        ContextMenuBuilder menu = new ContextMenuBuilder(viewer);
        // The photo view of the page now showing gets the long-press menu; its item 1 shares, like
        // the bar.
        currentPage(viewer).findViewById(R.id.photo).createContextMenu(menu);
        assertTrue(viewer.onContextItemSelected(menu.getItem(1)));
        assertArrayEquals(photo, readAll(viewer.getContentResolver().openInputStream(sharedStream(viewer))));

        // A plain file where the files folder should be: the copy fails, and the bar starts nothing.
        File files = viewer.getFilesDir();
        // File.delete fails on a folder that still holds files, so the two copies made above are
        // removed first.
        for (File copy : files.listFiles()) assertTrue(copy.delete());
        assertTrue(files.delete() && files.createNewFile());
        // The item still counts as handled even though the copy fails.
        assertTrue(viewer.onOptionsItemSelected(new RoboMenuItem(R.id.share)));
        // Both earlier chooser starts were consumed by sharedStream, so null here means this share
        // started nothing.
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }

    @Test
    public void theAssetProviderReportsNameAndSizeAndRefusesAMissingAsset() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // A null projection returns the provider's default columns. Try-with-resources closes the
        // cursor even when an assert fails.
        try (Cursor cursor = resolver.query(Uri.parse(PROVIDER + "Gallery29866/gallery_0/photo1.jpg"), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // The display name is only the last path segment, not the asset path.
            assertEquals("photo1.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(asset("Gallery29866/gallery_0/photo1.jpg").length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
        Uri missing = Uri.parse(PROVIDER + "Gallery29866/gallery_0/missing.jpg");
        try {
            // Opening an asset that does not exist must throw, so reaching fail() means the
            // provider opened something.
            resolver.openInputStream(missing);
            fail();
        } catch (FileNotFoundException expected) {
            // The message names the full URI that was asked for.
            assertEquals("Unable to open " + missing, expected.getMessage());
        }
    }
}
