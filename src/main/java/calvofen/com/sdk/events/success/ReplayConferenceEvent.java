/*
 * Carries the id of a conference to replay, read-only through its getter.
 */
package calvofen.com.sdk.events.success;

public class ReplayConferenceEvent {
    private String conferenceId;

    public String getConferenceId() {
        return conferenceId;
    }
}
