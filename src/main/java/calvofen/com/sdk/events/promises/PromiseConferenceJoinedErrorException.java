/*
 * Wraps a ConferenceJoinedError in a checked exception so a promise can reject with it; the
 * event's message becomes the exception message and the cause is kept, so a null event fails in
 * the constructor.
 */
package calvofen.com.sdk.events.promises;

import calvofen.com.sdk.events.error.ConferenceJoinedError;

public class PromiseConferenceJoinedErrorException extends Exception {
    private final ConferenceJoinedError event;

    public PromiseConferenceJoinedErrorException(ConferenceJoinedError event, Throwable cause) {
        super(event.getMessage(), cause);
        this.event = event;
    }

    public ConferenceJoinedError getEvent() {
        return event;
    }
}
