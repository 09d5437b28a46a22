/*
 * Robolectric tests of the grid screen Gallery29866, with helpers that PhotoViewerTest reuses.
 * startGrid registers LegacyMediaProvider and runs the activity through setup. idleUntil waits for
 * Glide, and assertShowsBanner checks an ad container. The tests check the title, that all four
 * photos get ARGB_8888 thumbnails with cleared tags, the banner, and that destroying the screen
 * detaches the adapter.
 */
package com.mivorio.dev230101.app307810;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GalleryGridTest {

    static ActivityController<Gallery29866> startGrid() {
        LegacyMediaProvider.register();
        return Robolectric.buildActivity(Gallery29866.class).setup();
    }

    /** Idles the main looper while Glide decodes in the background, for at most five seconds. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before every round, so a condition that already holds costs no
        // waiting.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Failing here with "timed out" makes a stalled load clear, instead of a later assert
        // failing on a missing drawable.
        assertTrue("timed out", done.getAsBoolean());
    }

    static byte[] readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            stream.transferTo(out);
            return out.toByteArray();
        }
    }

    static void assertShowsBanner(LinearLayout container) {
        assertEquals(1, container.getChildCount());
        // The banner is a TextView reading "Ad"; since loadBanner clears the container first,
        // there is exactly one child.
        assertEquals("Ad", ((TextView) container.getChildAt(0)).getText().toString());
    }

    @Test
    public void showsATitledGridOfThePhotosWithArgb8888ThumbnailsAndTheBanner() throws Exception {
        Gallery29866 grid = startGrid().get();
        final RecyclerView recycler = grid.findViewById(R.id.recycler);
        // Read from resources and pinned at 4 below, so changing the photo list means changing
        // this test.
        int photos = grid.getResources().getStringArray(R.array.Gallery29866_photo_index_files).length;

        assertEquals("Gallery", grid.getSupportActionBar().getTitle().toString());
        assertEquals(4, photos);
        // Done only when every bound tile has a thumbnail and all photos are bound; checking the
        // count alone would pass before the images arrive.
        idleUntil(() -> {
            for (int i = 0; i < recycler.getChildCount(); i++) {
                if (((ImageView) recycler.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() == null) return false;
            }
            return recycler.getChildCount() == photos;
        });
        for (int i = 0; i < photos; i++) {
            // Every position has a view holder here, because the wait above required all photos to
            // be bound.
            ImageView thumbnail = recycler.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.thumbnail);
            Bitmap bitmap = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
            assertEquals(Bitmap.Config.ARGB_8888, bitmap.getConfig());
            // A null tag shows the binding finished, whether through ImageLoadCallback or through
            // the cached path.
            assertNull(thumbnail.getTag());
        }
        assertShowsBanner(grid.findViewById(R.id.contentAdLayout));
    }

    @Test
    public void dropsTheAdapterWhenDestroyed() {
        ActivityController<Gallery29866> controller = startGrid();
        RecyclerView recycler = controller.get().findViewById(R.id.recycler);
        // Runs the full teardown; a null adapter afterwards shows the screen unhooks it from the
        // RecyclerView when destroyed.
        controller.pause().stop().destroy();
        assertNull(recycler.getAdapter());
    }
}
