/*
 * Stand-in for the media engine (a device and a renderer, not rebuilt here): it keeps the state
 * the SDK reads and calls back as the engine would. Called members only.
 */
package com.calvofen.android.media.peer;

public class SdpMessage {
    private final SdpDescription description;

    public SdpMessage(SdpDescription description) {
        this.description = description;
    }

    public SdpDescription getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return description.getType() + " " + description.getSdp();
    }
}
