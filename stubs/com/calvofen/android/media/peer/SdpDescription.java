/*
 * Stand-in for the media engine (a device and a renderer, not rebuilt here): it keeps the state
 * the SDK reads and calls back as the engine would. Called members only.
 */
package com.calvofen.android.media.peer;

public class SdpDescription {
    private final String type;
    private final String sdp;

    public SdpDescription(String type, String sdp) {
        this.type = type;
        this.sdp = sdp;
    }

    public String getType() {
        return type;
    }

    public String getSdp() {
        return sdp;
    }

    /**
     * The synchronisation source named by the first "a=ssrc:" line, or 0 without one.
     */
    public long getSsrc() {
        if (null != sdp) {
            for (String line : sdp.split("\\r?\\n")) {
                if (line.startsWith("a=ssrc:")) {
                    return Long.parseLong(line.substring(7).split(" ")[0].trim());
                }
            }
        }
        return 0;
    }
}
