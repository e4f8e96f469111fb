/*
 * Stand-in for the media engine (a device and a renderer, not rebuilt here): it keeps the state
 * the SDK reads and calls back as the engine would. Called members only.
 */
package com.calvofen.android.media.peer;

public class SdpCandidate {
    private final String mid;
    private final int mLine;
    private final String sdp;

    public SdpCandidate(String mid, int mLine, String sdp) {
        this.mid = mid;
        this.mLine = mLine;
        this.sdp = sdp;
    }
}
