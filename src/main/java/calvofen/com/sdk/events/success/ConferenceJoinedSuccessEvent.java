/*
 * Success of joining a conference; ConferenceIdEvent stores the id and alias passed in.
 */
package calvofen.com.sdk.events.success;

import calvofen.com.sdk.events.ConferenceIdEvent;

public class ConferenceJoinedSuccessEvent extends ConferenceIdEvent {
    public ConferenceJoinedSuccessEvent(String conferenceId, String conferenceAlias) {
        super(conferenceId, conferenceAlias);
    }
}
