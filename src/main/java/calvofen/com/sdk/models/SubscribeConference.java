/*
 * Holds a conference id, exposed through its getter only.
 */
package calvofen.com.sdk.models;

public class SubscribeConference {
    private String conferenceId;

    public String getConferenceId() {
        return conferenceId;
    }
}
