/*
 * Robolectric tests of the viewer Gallery29866_Content as it is reached from the grid. The tap's
 * intent is captured from the grid's shadow and used to build the viewer, so the start index
 * travels as it does in the app. The tests find the current page through the viewer's
 * package-visible pager and pagerAdapter.fragmentCache. They check the start page, title and
 * banner, the caption toggle across a recreation, and Up.
 */
package com.mivorio.dev230101.app307810;

import static com.mivorio.dev230101.app307810.GalleryGridTest.assertShowsBanner;
import static com.mivorio.dev230101.app307810.GalleryGridTest.idleUntil;
import static com.mivorio.dev230101.app307810.GalleryGridTest.startGrid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {

    /** Taps the grid's tile at the position and starts the screen that the tap launches. */
    static ActivityController<Gallery29866_Content> openFromGrid(int position) {
        Gallery29866 grid = startGrid().get();
        RecyclerView recycler = grid.findViewById(R.id.recycler);
        // The click runs the tile's handling; the intent it starts is only recorded by the shadow,
        // not executed.
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent started = shadowOf(grid).getNextStartedActivity();
        assertEquals(Gallery29866_Content.class.getName(), started.getComponent().getClassName());
        // The viewer is built from the captured intent, so it receives the same extras the tap put
        // in.
        return Robolectric.buildActivity(Gallery29866_Content.class, started).setup();
    }

    static View currentPage(Gallery29866_Content viewer) {
        // Looks up the fragment of the pager's current item in the adapter's fragmentCache and
        // returns that fragment's view.
        return viewer.pagerAdapter.fragmentCache.get(viewer.pager.getCurrentItem()).get().getView();
    }

    @Test
    public void tappingTheThirdTileOpensTheViewerOnTheThirdPhoto() throws Exception {
        Gallery29866_Content viewer = openFromGrid(2).get();
        // Grid position 2 becomes pager item 2, the third photo, which is titled Blue.
        assertEquals(2, viewer.pager.getCurrentItem());
        View page = currentPage(viewer);
        assertEquals("Blue", ((TextView) page.findViewById(R.id.title)).getText().toString());
        // The photo is checked only after idling, because Glide delivers it later; the page is
        // looked up again on every check.
        idleUntil(() -> ((ImageView) currentPage(viewer).findViewById(R.id.photo)).getDrawable() != null);
        assertShowsBanner(viewer.findViewById(R.id.contentAdLayout));
    }

    @Test
    public void theCaptionToggleSurvivesARecreation() {
        ActivityController<Gallery29866_Content> controller = openFromGrid(1);
        // Captions start hidden.
        assertEquals(View.GONE, currentPage(controller.get()).findViewById(R.id.caption).getVisibility());

        // R.id.captions is the caption toggle; a RoboMenuItem lets the test call
        // onOptionsItemSelected without a menu.
        controller.get().onOptionsItemSelected(new RoboMenuItem(R.id.captions));
        assertEquals(View.VISIBLE, currentPage(controller.get()).findViewById(R.id.caption).getVisibility());

        // recreate() saves and destroys the activity, then builds a new one from the saved state.
        // The page fragment comes back with its arguments, which hold the updated visibility.
        controller.recreate();
        TextView caption = currentPage(controller.get()).findViewById(R.id.caption);
        assertEquals(View.VISIBLE, caption.getVisibility());
        // The caption text also comes from the restored arguments; it is the caption of photo 1.
        assertEquals("A green placeholder photo", caption.getText().toString());
        // A second toggle after the recreation turns the caption off, so the toggle acts on the
        // restored state.
        controller.get().onOptionsItemSelected(new RoboMenuItem(R.id.captions));
        assertEquals(View.GONE, currentPage(controller.get()).findViewById(R.id.caption).getVisibility());
    }

    @Test
    public void upFromTheViewerReturnsToTheGridWhichHasNoUp() {
        Gallery29866 grid = startGrid().get();
        // The grid shows no Up arrow.
        assertEquals(0, grid.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        Gallery29866_Content viewer = openFromGrid(0).get();
        // The viewer shows Up. Selecting home runs MivorioActivity.onOptionsItemSelected, which
        // starts the grid with CLEAR_TOP and finishes the viewer.
        assertTrue((viewer.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        viewer.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        Intent up = shadowOf(viewer).getNextStartedActivity();
        assertNotNull(up);
        assertEquals(Gallery29866.class.getName(), up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(viewer.isFinishing());
    }
}
