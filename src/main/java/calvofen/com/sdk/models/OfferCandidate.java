/*
 * One candidate of an offer as mid, mLine and sdp strings; the mLine getter is spelled getmLine.
 */
package calvofen.com.sdk.models;

public class OfferCandidate {
    private String mid;
    private String mLine;
    private String sdp;

    public String getMid() {
        return mid;
    }

    public String getmLine() {
        return mLine;
    }

    public String getSdp() {
        return sdp;
    }
}
