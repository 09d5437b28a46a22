/*
 * Fills ad containers with banners and owns the single interstitial helper. The first
 * getInterstitialHelper call also sets up the static state the helpers share: the application
 * context, the local broadcast manager and the registered audio receiver. It then creates the
 * helper and requests its first ad. onInterstitialFinished later asks that same helper to load the
 * next ad.
 */
package com.mivorio.dev230101.app307810;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.LinearLayout;

/**
 * Puts the ad network's banners into the screens and keeps the one interstitial helper.
 */
public final class AdManager {
    /**
     * This is null until the first getInterstitialHelper call and is never replaced afterwards, so
     * onInterstitialFinished has to check it.
     */
    private static InterstitialHelperBase interstitialHelper;

    private AdManager() {
    }

    /** Shows the banner of the placement in the container, in place of one shown before. */
    public static void loadBanner(Activity activity, LinearLayout container, int layoutId) {
        // A screen without an ad container gets no banner.
        if (container == null) {
            return;
        }
        // The container is cleared first, so loading again leaves exactly one banner in it, as
        // GalleryGridTest expects.
        container.removeAllViews();
        container.addView(AdNetworkStandIn.createBanner(activity, layoutId));
    }

    /**
     * The interstitial helper, created on the first call: that also sets the helpers' context and
     * registers their audio receiver.
     */
    static synchronized InterstitialHelperBase getInterstitialHelper(Context context) {
        if (interstitialHelper == null) {
            // The application context is kept rather than the activity, so the static fields do
            // not hold on to a finished screen.
            InterstitialHelperBase.appContext = context.getApplicationContext();
            InterstitialHelperBase.broadcastManager = LocalBroadcastManager.getInstance(InterstitialHelperBase.appContext);
            InterstitialHelperBase.audioReceiver = new InterstitialHelperBase.AudioServiceReceiver();
            InterstitialHelperBase.broadcastManager.registerReceiver(InterstitialHelperBase.audioReceiver, new IntentFilter(""));
            interstitialHelper = new AdNetworkStandIn.Interstitial();
            // The first ad is requested as soon as the helper exists, before any screen asks to
            // show one.
            interstitialHelper.loadAd();
        }
        return interstitialHelper;
    }

    /** An interstitial has run its course: the helper loads the next one. */
    public static void onInterstitialFinished() {
        if (interstitialHelper != null) {
            interstitialHelper.loadAd();
        }
    }
}
