/*
 * Another ConferenceIdEvent, built from an id and an alias, for the pre-joined stage.
 */
package calvofen.com.sdk.events.success;

import calvofen.com.sdk.events.ConferenceIdEvent;

public class ConferencePreJoinedEvent extends ConferenceIdEvent {
    public ConferencePreJoinedEvent(String conferenceId, String conferenceAlias) {
        super(conferenceId, conferenceAlias);
    }
}
