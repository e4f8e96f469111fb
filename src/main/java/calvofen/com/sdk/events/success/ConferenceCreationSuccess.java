/*
 * Success of creating a conference, holding its id and alias through ConferenceIdEvent.
 */
package calvofen.com.sdk.events.success;

import calvofen.com.sdk.events.ConferenceIdEvent;

public class ConferenceCreationSuccess extends ConferenceIdEvent {
    public ConferenceCreationSuccess(String conferenceId, String conferenceAlias) {
        super(conferenceId, conferenceAlias);
    }
}
