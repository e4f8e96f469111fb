/*
 * Carries one conference id, exposed read-only through its getter.
 */
package calvofen.com.sdk.events.success;

public class ConferenceDestroyedPushEvent {
    private String conferenceId;

    public String getConferenceId() {
        return conferenceId;
    }
}
