package com.mivorio.dev230101.app307810;

import android.app.Application;

/**
 * The app's Application; getInstance() gives the running one to code that has no Context of its own.
 */
public class MivorioApplication extends Application {
    /**
     * Set in onCreate and never cleared, so getInstance gives null only before the application has
     * started.
     */
    private static MivorioApplication instance;

    public static MivorioApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
