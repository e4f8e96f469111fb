/*
 * Adds nothing to ConferenceIdEvent; it is the type that ConferenceEndedEvent,
 * OwnConferenceStarted and DefaultConference refer to.
 */
package calvofen.com.sdk.json;

import calvofen.com.sdk.events.ConferenceIdEvent;

/**
 * A conference's id and alias, as the server pushes them.
 */
public class ConferenceInfos extends ConferenceIdEvent {
    public ConferenceInfos(String conferenceId, String conferenceAlias) {
        super(conferenceId, conferenceAlias);
    }
}
