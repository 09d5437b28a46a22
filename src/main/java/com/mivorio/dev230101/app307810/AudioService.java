/*
 * Names the audio player's playback states; a broadcast carries a state's name, such as Paused.
 */
package com.mivorio.dev230101.app307810;

/**
 * The audio player's states, as its broadcasts name them; the player itself is no part of this app.
 */
public final class AudioService {
    private AudioService() {
    }

    public enum PlaybackState {
        Paused
    }
}
