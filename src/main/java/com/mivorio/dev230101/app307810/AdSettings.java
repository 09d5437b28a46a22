/*
 * Holds the int ids of the ad placements, with CONTENT the only banner placement defined.
 */
package com.mivorio.dev230101.app307810;

/**
 * Ad placements.
 */
public final class AdSettings {
    private AdSettings() {
    }

    /** The banner placements, one a screen layout. */
    public static final class AdLayoutIds {
        public static final int CONTENT = 0;

        private AdLayoutIds() {
        }
    }
}
