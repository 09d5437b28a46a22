/*
 * Runs a full start of the launcher activity. It idles the main looper until every shown ImageView
 * has a drawable, or until about five seconds have passed. It then lays out and draws the decor
 * view at the configured display size into a bitmap, and prints the file and the title that a user
 * would see.
 */
package com.mivorio.dev230101.app307810;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start under Robolectric, its host here (not one of the tests: surefire runs it only by
 * name, see README.md). Launches the manifest's launcher activity, lets it settle until its images
 * have loaded, and writes a screenshot to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        // LegacyMediaProvider is registered before the launch, just as the grid tests do before
        // starting Gallery29866.
        LegacyMediaProvider.register();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class is read from the manifest's launch intent rather than named, so this host
        // follows whichever activity the manifest marks as launcher.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start, post-create, resume and becoming
        // visible.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        View decor = activity.getWindow().getDecorView();
        // At most 100 rounds of 50 ms each. Each round runs what Glide posted back to the main
        // thread, then sleeps while its background decodes go on. If time runs out, the screenshot
        // is taken anyway.
        for (int i = 0; i < 100 && hasEmptyImage(decor); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A final idle drains tasks posted during the last wait, even when no wait was needed.
        shadowOf(Looper.getMainLooper()).idle();

        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        // Measured and laid out explicitly at the display size set by the qualifiers, 720 by 1280
        // px at xhdpi's density of 2, so the drawing has a defined size.
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        // The path is relative to the working directory, so the file lands in the target folder of
        // the directory the run starts in.
        File file = new File("target/screenshot.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        CharSequence title = activity.getTitle();
        // A support action bar's title wins over the activity title, since setToolbarTitle puts a
        // screen's title there.
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                title = actionBar.getTitle();
            }
        }
        System.out.println("Screenshot: " + file);
        System.out.println("Title: " + title);
    }

    /**
     * Searches depth first and returns true at the first shown ImageView without a drawable.
     * Hidden views never count, because isShown is false for them and for everything under a
     * hidden parent.
     */
    private static boolean hasEmptyImage(View view) {
        if (view instanceof ImageView && view.isShown()) {
            return ((ImageView) view).getDrawable() == null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasEmptyImage(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
