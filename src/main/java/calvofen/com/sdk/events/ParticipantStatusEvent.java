/*
 * Immutable base naming a participant by conference id and user id, with the status kept as a raw
 * string that subscribers read as they need.
 */
package calvofen.com.sdk.events;

/**
 * Base of the events about a participant's status in a conference.
 */
public abstract class ParticipantStatusEvent {
    private final String confId;
    private final String userId;
    private final String status;

    protected ParticipantStatusEvent(String confId, String userId, String status) {
        this.confId = confId;
        this.userId = userId;
        this.status = status;
    }

    public String getConfId() {
        return confId;
    }

    public String getUserId() {
        return userId;
    }

    public String getStatus() {
        return status;
    }
}
