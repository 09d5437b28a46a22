// STAND-IN (see README.md, "Stand-ins"): not the real thing, a plain replacement that lets the app run here.
package com.mivorio.dev230101.app307810;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * STAND-IN for the ad network, which can't be had here: its banner is a plain placeholder with a
 * word on it, and its interstitial never has an ad to show, so showAd runs its action at once.
 */
public final class AdNetworkStandIn {
    private AdNetworkStandIn() {
    }

    /** A placeholder banner, 50dp high, for the given placement. */
    public static TextView createBanner(Context context, int layoutId) {
        TextView banner = new TextView(context);
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.BLACK);
        banner.setBackgroundColor(Color.LTGRAY);
        banner.setHeight(Math.round(50 * context.getResources().getDisplayMetrics().density));
        return banner;
    }

    /** An interstitial that never loads, as nothing can be loaded here. */
    public static final class Interstitial extends InterstitialHelperBase {
        @Override
        protected boolean canShow() {
            return isReady() && !isClosed();
        }

        @Override
        protected int getAdState() {
            return AdState.RUN_ON_DISMISS_OR_FAIL;
        }

        @Override
        protected boolean isClosed() {
            return true;
        }

        @Override
        protected boolean isReady() {
            return false;
        }

        @Override
        protected boolean showInterstitial(Activity activity) {
            return false;
        }

        @Override
        protected void loadAd() {
        }
    }
}
