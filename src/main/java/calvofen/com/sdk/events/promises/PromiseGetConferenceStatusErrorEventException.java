/*
 * Turns a GetConferenceStatusErrorEvent into a checked exception with the event's message and a
 * cause; the event stays reachable through the getter and must be non-null, since its message is
 * read in the constructor.
 */
package calvofen.com.sdk.events.promises;

import calvofen.com.sdk.events.error.GetConferenceStatusErrorEvent;

public class PromiseGetConferenceStatusErrorEventException extends Exception {
    private final GetConferenceStatusErrorEvent event;

    public PromiseGetConferenceStatusErrorEventException(GetConferenceStatusErrorEvent event, Throwable cause) {
        super(event.getMessage(), cause);
        this.event = event;
    }

    public GetConferenceStatusErrorEvent getEvent() {
        return event;
    }
}
