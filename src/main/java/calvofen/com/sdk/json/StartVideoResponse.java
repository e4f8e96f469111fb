/*
 * An offer as a session description plus a list of candidates for one user id; OfferCreated and
 * StopVideoResponse extend it, so they share these three fields.
 */
package calvofen.com.sdk.json;

import java.util.List;

import calvofen.com.sdk.models.OfferCandidate;
import calvofen.com.sdk.models.OfferDescription;

/**
 * The server's offer for the local user once its video changed.
 */
public class StartVideoResponse {
    private String userId;
    private OfferDescription description;
    private List<OfferCandidate> candidates;

    public String getUserId() {
        return userId;
    }

    public OfferDescription getDescription() {
        return description;
    }

    public List<OfferCandidate> getCandidates() {
        return candidates;
    }
}
