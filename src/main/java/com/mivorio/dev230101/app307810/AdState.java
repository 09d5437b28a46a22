/*
 * Int codes returned by a helper's getAdState, telling showAd when to run its action; AdsTest
 * checks all four.
 */
package com.mivorio.dev230101.app307810;

/**
 * When InterstitialHelperBase runs the action handed to showAd: at once, once the ad shows, once
 * it is dismissed, or once it is dismissed or fails.
 */
public final class AdState {
    public static final int RUN_IMMEDIATELY = 0;
    public static final int RUN_ON_SHOW = 1;
    public static final int RUN_ON_DISMISS = 2;
    public static final int RUN_ON_DISMISS_OR_FAIL = 3;

    private AdState() {
    }
}
