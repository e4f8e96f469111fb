/*
 * Stand-in for the media engine (a device and a renderer, not rebuilt here): it keeps the state
 * the SDK reads and calls back as the engine would. Called members only.
 */
package com.calvofen.android.media;

public class MediaStream {
    private final String mPeerId;

    public MediaStream(String peerId) {
        mPeerId = peerId;
    }

    @Override
    public String toString() {
        return "MediaStream of " + mPeerId;
    }
}
