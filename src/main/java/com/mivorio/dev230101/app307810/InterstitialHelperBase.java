package com.mivorio.dev230101.app307810;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Base for interstitial ad helpers. An action handed to {@link #showAd(Runnable)}
 * is run before, after or instead of the ad, depending on the ad state.
 */
public abstract class InterstitialHelperBase {
    /* the application context */
    static Context appContext;

    /* the action waiting for the ad */
    private Runnable pendingAction;

    /* the active audio state handling */
    static AudioItem pendingAudio;
    static boolean awaitingAudio;
    static AudioServiceReceiver audioReceiver;

    static android.support.v4.content.LocalBroadcastManager broadcastManager;

    /* track active state */
    boolean active;

    public InterstitialHelperBase() {
        this.active = true;
    }

    /* interface logic */
    protected abstract boolean canShow();
    protected abstract int getAdState();
    protected abstract boolean isClosed();
    protected abstract boolean isReady();
    protected abstract boolean showInterstitial(Activity activity);

    /* runs the pending action once and clears it */
    private void runPendingAction() {
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    /* loader logic */
    protected abstract void loadAd();

    /**
     * The action runs on dismissal only for RUN_ON_DISMISS and RUN_ON_DISMISS_OR_FAIL. AdManager
     * is told the interstitial finished in every case.
     */
    protected final void onAdDismissed() {
        if (getAdState() == AdState.RUN_ON_DISMISS || getAdState() == AdState.RUN_ON_DISMISS_OR_FAIL) {
            runPendingAction();
        }
        AdManager.onInterstitialFinished();
    }

    /**
     * Only RUN_ON_DISMISS_OR_FAIL runs the action on failure. Other states leave it pending.
     */
    protected final void onAdFailed() {
        if (getAdState() == AdState.RUN_ON_DISMISS_OR_FAIL) {
            runPendingAction();
        }
        AdManager.onInterstitialFinished();
    }

    /* stores the action and runs it now or later depending on the ad state */
    public final boolean showAd(Runnable task) {
        // A new task replaces any action still pending. Because runPendingAction clears it, the
        // task runs at most once across the branches below.
        this.pendingAction = task;

        if (getAdState() == AdState.RUN_IMMEDIATELY) {
            runPendingAction();
            AdManager.onInterstitialFinished();
        }

        // The return value is canShow. This method never calls showInterstitial itself.
        boolean canShow = canShow();
        if (canShow) {
            if (getAdState() == AdState.RUN_ON_SHOW) {
                runPendingAction();
                AdManager.onInterstitialFinished();
            }
        } else if (getAdState() != AdState.RUN_IMMEDIATELY) {
            // no ad to show, run the action right away
            runPendingAction();
            AdManager.onInterstitialFinished();
        }

        return canShow;
    }

    public String getPlacementId() {
        return "developer_forgot_about_this_one";
    }

    public static class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "".equals(intent.getAction())) {
                String playbackStateName = intent.getStringExtra("");
                AudioService.PlaybackState ps = AudioService.PlaybackState.valueOf(playbackStateName);
                switch (ps) {
                    case Paused:
                        // keep the paused item while one is awaited
                        if (awaitingAudio) {
                            pendingAudio = intent.getParcelableExtra("");
                            awaitingAudio = false;
                        }
                        break;
                }
            }
        }
    }
}
