/*
 * Carries a DeclineConferenceResultEvent inside a checked exception; it sets no message or cause,
 * so getMessage returns null and a catcher must read the event.
 */
package calvofen.com.sdk.events.promises;

import calvofen.com.sdk.events.success.DeclineConferenceResultEvent;

public class PromiseDeclineConferenceResultEventException extends Exception {
    private final DeclineConferenceResultEvent event;

    public PromiseDeclineConferenceResultEventException(DeclineConferenceResultEvent event) {
        this.event = event;
    }

    public DeclineConferenceResultEvent getEvent() {
        return event;
    }
}
