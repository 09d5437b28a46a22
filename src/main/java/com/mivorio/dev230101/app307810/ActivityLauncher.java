/*
 * Passes the start of the activity to the interstitial helper as an action. showAd reports whether
 * an ad can show, and only then is the interstitial shown.
 */
package com.mivorio.dev230101.app307810;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts a screen through the interstitial rules: the start is the action that the ad runs before,
 * after or instead of.
 */
public final class ActivityLauncher {
    private ActivityLauncher() {
    }

    public static void launch(final Activity activity, final Intent intent) {
        InterstitialHelperBase helper = AdManager.getInterstitialHelper(activity);
        boolean canShow = helper.showAd(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
            }
        });
        if (canShow && helper.showInterstitial(activity)) {
            // This is set only when the ad really showed. The audio receiver then keeps the item
            // of the next broadcast it gets, which AdsTest checks.
            InterstitialHelperBase.awaitingAudio = true;
        }
    }
}
