/*
 * Base activity that orders a screen's setup: the optional detail style on the theme, then
 * super.onCreate, then the subclass layout, then the toolbar as support action bar. Up is shown
 * only where isParentReachable allows it. A posted call then runs onDelayedAdLoad once. Up
 * navigation uses findParentClass on the subclass's list of class names; it brings the parent
 * forward with CLEAR_TOP and finishes this screen.
 */
package com.mivorio.dev230101.app307810;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * Base of the app's screens: sets up the theme, the layout that the subclass gives, the toolbar as
 * action bar with Up where a parent screen can be reached, and the delayed ad load.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    /** Sets the screen's layout. */
    protected abstract void setContentView();

    /** The class names of the parent activities to try, first match wins. */
    public abstract String[] getParentClassNamesArray();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    /**
     * This only controls whether onCreate shows the Up arrow. onOptionsItemSelected still
     * navigates Up whenever findParentClass finds a parent.
     */
    protected abstract boolean isParentReachable();

    protected abstract boolean getHandleCustomWindowColor();

    /**
     * When true, onCreate lays getDetailOverridesResId over the theme before anything is inflated.
     */
    protected abstract boolean isDetailActivity();

    protected abstract boolean isToolbarEnabled();

    /** The style laid over the theme of a detail screen. */
    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isDetailActivity()) {
            // The style has to be applied before super.onCreate and the layout inflation, so the
            // window and its views pick it up.
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        // The layout must exist before the toolbar lookup below, which searches it for
        // R.id.toolbar.
        setContentView();
        if (isToolbarEnabled()) {
            Toolbar toolbar = findViewById(R.id.toolbar);
            // A layout without R.id.toolbar skips the whole action bar setup, and so shows no Up.
            if (toolbar != null) {
                setSupportActionBar(toolbar);
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null && isParentReachable()) {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                }
            }
        }
        // Runs once the screen is attached to its window
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                onDelayedAdLoad();
            }
        });
    }

    /** Called once after the screen is up; subclasses load their ads here. */
    public void onDelayedAdLoad() {
    }

    /**
     * Falls back to the activity title when no support action bar was set, for instance when
     * isToolbarEnabled is false or the layout has no toolbar.
     */
    protected void setToolbarTitle(int resId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(resId);
        } else {
            setTitle(resId);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Class<?> parent = findParentClass(this);
            if (parent != null) {
                Intent upIntent = new Intent(this, parent);
                // CLEAR_TOP reuses a parent instance already in the task and finishes the screens
                // above it. PhotoViewerTest checks both this flag and that the viewer is
                // finishing.
                upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(upIntent);
                finish();
                return true;
            }
        }
        // Without a parent class, Home is handled like every other item, by the AppCompat default.
        return super.onOptionsItemSelected(item);
    }

    /** The first of the activity's parent classes that loads and is another activity, or null. */
    static Class<?> findParentClass(MivorioActivity activity) {
        // A null or empty list gives null. Names that fail to load are skipped, as are
        // non-activities and the screen's own class, so a screen can never be its own parent. For
        // example, given a missing class, then this class, then the grid's class, the grid's class
        // is returned.
        String[] names = activity.getParentClassNamesArray();
        if (names == null) {
            return null;
        }
        for (String name : names) {
            try {
                Class<?> c = Class.forName(name);
                if (Activity.class.isAssignableFrom(c) && c != activity.getClass()) {
                    return c;
                }
            } catch (ClassNotFoundException ignored) {
            }
        }
        return null;
    }

    /** Tells whether a screen has a parent to go Up to. */
    public static class ParentNavigator {
        /** The style names the look of the Up affordance; the app has the one look, "material". */
        public boolean isReachable(MivorioActivity activity, String style) {
            return findParentClass(activity) != null;
        }
    }
}
