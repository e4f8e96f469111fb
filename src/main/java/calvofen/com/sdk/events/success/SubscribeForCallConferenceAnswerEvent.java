/*
 * A ConferenceIdEvent built from the id alone, through the parent's single-argument constructor.
 */
package calvofen.com.sdk.events.success;

import calvofen.com.sdk.events.ConferenceIdEvent;

public class SubscribeForCallConferenceAnswerEvent extends ConferenceIdEvent {
    public SubscribeForCallConferenceAnswerEvent(String conferenceId) {
        super(conferenceId);
    }
}
