/*
 * A description of an offer: a type string and the SDP text.
 */
package calvofen.com.sdk.models;

public class OfferDescription {
    private String type;
    private String sdp;

    public String getType() {
        return type;
    }

    public String getSdp() {
        return sdp;
    }
}
