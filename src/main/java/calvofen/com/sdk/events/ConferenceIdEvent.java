/*
 * Immutable base holding a conference id and an optional alias for events that refer to one
 * conference.
 */
package calvofen.com.sdk.events;

/**
 * Base of the events that name a conference, by id and alias.
 */
public abstract class ConferenceIdEvent {
    private final String conferenceId;
    private final String conferenceAlias;

    protected ConferenceIdEvent(String conferenceId, String conferenceAlias) {
        this.conferenceId = conferenceId;
        this.conferenceAlias = conferenceAlias;
    }

    /**
     * The alias is null for events built from an id alone.
     */
    protected ConferenceIdEvent(String conferenceId) {
        this(conferenceId, null);
    }

    public String getConferenceId() {
        return conferenceId;
    }

    public String getConferenceAlias() {
        return conferenceAlias;
    }
}
