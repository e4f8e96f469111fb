/*
 * Extends StartVideoResponse, so it carries the user id, session description and candidates, and
 * adds the peer's external id, name, avatar, device string and master flag.
 */
package calvofen.com.sdk.json;

/**
 * The server's offer for a peer, with the peer's profile.
 */
public class OfferCreated extends StartVideoResponse {
    private String externalId;
    private String name;
    private String avatarUrl;
    private String device;
    private boolean master;

    public String getExternalId() {
        return externalId;
    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getDevice() {
        return device;
    }

    public boolean isMaster() {
        return master;
    }
}
