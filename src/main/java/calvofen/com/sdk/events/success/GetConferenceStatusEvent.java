/*
 * Status answer for a conference: its id, a type string and the users in it. The fields have no
 * setters, so the getters return them as stored, null until assigned.
 */
package calvofen.com.sdk.events.success;

import java.util.List;

import calvofen.com.sdk.models.impl.DefaultConferenceUser;

public class GetConferenceStatusEvent {
    private String conferenceId;
    private String type;
    private List<DefaultConferenceUser> conferenceUsers;

    public String getConferenceId() {
        return conferenceId;
    }

    public String getType() {
        return type;
    }

    public List<DefaultConferenceUser> getConferenceUsers() {
        return conferenceUsers;
    }
}
