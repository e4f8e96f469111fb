/*
 * Stand-in for the media engine (a device and a renderer, not rebuilt here): it keeps the state
 * the SDK reads and calls back as the engine would. Called members only.
 */
package com.calvofen.android.media.settings;

public class AudioSettings {
    private final String stunHost;
    private final int stunPort;

    public AudioSettings(String stunHost, int stunPort) {
        this.stunHost = stunHost;
        this.stunPort = stunPort;
    }
}
