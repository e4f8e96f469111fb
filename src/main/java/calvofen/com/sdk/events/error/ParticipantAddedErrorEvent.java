/*
 * Bus event carrying the error text of a failed attempt to add a participant.
 */
package calvofen.com.sdk.events.error;

import calvofen.com.sdk.events.MessageEvent;

public class ParticipantAddedErrorEvent extends MessageEvent {
    public ParticipantAddedErrorEvent(String message) {
        super(message);
    }
}
