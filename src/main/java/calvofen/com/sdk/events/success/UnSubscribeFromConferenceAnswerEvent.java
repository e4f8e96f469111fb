/*
 * A ConferenceIdEvent carrying only a conference id, through the single-argument parent
 * constructor.
 */
package calvofen.com.sdk.events.success;

import calvofen.com.sdk.events.ConferenceIdEvent;

public class UnSubscribeFromConferenceAnswerEvent extends ConferenceIdEvent {
    public UnSubscribeFromConferenceAnswerEvent(String conferenceId) {
        super(conferenceId);
    }
}
