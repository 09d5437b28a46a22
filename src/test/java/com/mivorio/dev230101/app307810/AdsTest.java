/*
 * Robolectric tests of the interstitial flow. PlayedAd answers every hook from two fixed values,
 * so showAd can be driven through each AdState without an ad network. runs counts where the action
 * ran: during showAd, or during the ad's end callback. The second test sends audio broadcasts
 * synchronously through the receiver that AdManager registers. It checks that the item is kept
 * only while awaitingAudio is set.
 */
package com.mivorio.dev230101.app307810;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /** A helper whose ad the test plays. */
    static final class PlayedAd extends InterstitialHelperBase {
        final int state;
        final boolean hasAd;

        PlayedAd(int state, boolean hasAd) {
            this.state = state;
            this.hasAd = hasAd;
        }

        /**
         * With hasAd false the helper has nothing to show and reports the ad as closed, the case
         * in which showAd runs the action at once.
         */
        @Override protected boolean canShow() { return hasAd; }
        @Override protected int getAdState() { return state; }
        @Override protected boolean isClosed() { return !hasAd; }
        @Override protected boolean isReady() { return hasAd; }
        @Override protected boolean showInterstitial(Activity activity) { return hasAd; }
        @Override protected void loadAd() { }
    }

    /** How many times the action has run after showAd and after the ad's end (dismissed or failed). */
    static int[] runs(int state, boolean hasAd, boolean dismissed) {
        // Index 0 counts runs during showAd and index 1 runs during the end callback; phase picks
        // the slot the action increments.
        final int[] runs = new int[2];
        final int[] phase = {0};
        PlayedAd ad = new PlayedAd(state, hasAd);
        // showAd's result must equal hasAd, so an ad that cannot show makes showAd return false.
        assertEquals(hasAd, ad.showAd(() -> runs[phase[0]]++));
        phase[0] = 1;
        // Exactly one end callback is fired, so index 1 tells which states react to dismissal only
        // and which to failure as well.
        if (dismissed) ad.onAdDismissed(); else ad.onAdFailed();
        return runs;
    }

    @Test
    public void showAdRunsTheActionOnceAtTheMomentItsStateSays() {
        int[] all = {AdState.RUN_IMMEDIATELY, AdState.RUN_ON_SHOW, AdState.RUN_ON_DISMISS, AdState.RUN_ON_DISMISS_OR_FAIL};
        for (int state : all) {
            // without an ad the action runs at once, whatever the state
            assertEquals(1, runs(state, false, true)[0]);
            // Nor does anything run again when the ad later ends.
            assertEquals(0, runs(state, false, true)[1]);
        }
        // With an ad, RUN_IMMEDIATELY and RUN_ON_SHOW run during showAd, RUN_ON_DISMISS runs only
        // on dismissal, and RUN_ON_DISMISS_OR_FAIL runs on either end.
        assertEquals(1, runs(AdState.RUN_IMMEDIATELY, true, true)[0]);
        assertEquals(1, runs(AdState.RUN_ON_SHOW, true, true)[0]);
        assertEquals(0, runs(AdState.RUN_ON_DISMISS, true, true)[0]);
        assertEquals(1, runs(AdState.RUN_ON_DISMISS, true, true)[1]);
        // A failed ad never runs a RUN_ON_DISMISS action.
        assertEquals(0, runs(AdState.RUN_ON_DISMISS, true, false)[1]);
        assertEquals(0, runs(AdState.RUN_ON_DISMISS_OR_FAIL, true, true)[0]);
        assertEquals(1, runs(AdState.RUN_ON_DISMISS_OR_FAIL, true, true)[1]);
        assertEquals(1, runs(AdState.RUN_ON_DISMISS_OR_FAIL, true, false)[1]);
        // A RUN_ON_SHOW action runs once and not again at dismissal.
        assertEquals(0, runs(AdState.RUN_ON_SHOW, true, true)[1]);
    }

    /** A broadcast of the audio player: its state and item, under the keys that the receiver reads. */
    static final class AudioBroadcast extends Intent {
        final AudioItem item;

        AudioBroadcast(AudioItem item) {
            super("");
            this.item = item;
        }

        @Override
        public String getStringExtra(String name) {
            // The same state name is returned for every key, so the test does not depend on which
            // key the receiver reads.
            return AudioService.PlaybackState.Paused.name();
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T extends Parcelable> T getParcelableExtra(String name) {
            // The item is returned for every key, for the same reason.
            return (T) item;
        }
    }

    @Test
    public void thePausedItemIsKeptOnlyWhileOneIsAwaited() {
        // Called first so the audio receiver is registered and broadcastManager is set before any
        // broadcast.
        AdManager.getInterstitialHelper(RuntimeEnvironment.getApplication());
        AudioItem item = new AudioItem();
        // The static state is reset because it outlives earlier tests.
        InterstitialHelperBase.pendingAudio = null;
        InterstitialHelperBase.awaitingAudio = false;
        // sendBroadcastSync delivers before returning, so the asserts below see the receiver's
        // effect.
        InterstitialHelperBase.broadcastManager.sendBroadcastSync(new AudioBroadcast(item));
        // While nothing is awaited, the item is dropped.
        assertNull(InterstitialHelperBase.pendingAudio);

        InterstitialHelperBase.awaitingAudio = true;
        InterstitialHelperBase.broadcastManager.sendBroadcastSync(new AudioBroadcast(item));
        // While awaiting, the item is kept, and awaitingAudio goes back to false.
        assertSame(item, InterstitialHelperBase.pendingAudio);
        assertFalse(InterstitialHelperBase.awaitingAudio);
    }
}
