/*
 * Reads the start index from an activity's launching intent. Any other Context, an activity
 * without an intent, or an intent without the extra gives -1.
 */
package com.mivorio.dev230101.app307810;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The photo index that a screen was launched on: the launching intent's index_position extra, or -1.
 */
public final class StartIndexProvider {
    private StartIndexProvider() {
    }

    public static int get(Context context) {
        Intent intent = context instanceof Activity ? ((Activity) context).getIntent() : null;
        return intent != null ? intent.getIntExtra("index_position", -1) : -1;
    }
}
