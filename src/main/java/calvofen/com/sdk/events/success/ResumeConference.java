/*
 * A ConferenceIdEvent built from an id and an alias, with no state beyond those.
 */
package calvofen.com.sdk.events.success;

import calvofen.com.sdk.events.ConferenceIdEvent;

public class ResumeConference extends ConferenceIdEvent {
    public ResumeConference(String conferenceId, String conferenceAlias) {
        super(conferenceId, conferenceAlias);
    }
}
