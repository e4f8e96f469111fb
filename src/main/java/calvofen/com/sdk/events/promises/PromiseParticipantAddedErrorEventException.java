/*
 * Holds a ParticipantAddedErrorEvent in a checked exception without message or cause, so the event
 * is the only detail a catcher gets.
 */
package calvofen.com.sdk.events.promises;

import calvofen.com.sdk.events.error.ParticipantAddedErrorEvent;

public class PromiseParticipantAddedErrorEventException extends Exception {
    private final ParticipantAddedErrorEvent event;

    public PromiseParticipantAddedErrorEventException(ParticipantAddedErrorEvent event) {
        this.event = event;
    }

    public ParticipantAddedErrorEvent getEvent() {
        return event;
    }
}
