/*
 * Immutable single-text base that every error event in the error package extends.
 */
package calvofen.com.sdk.events;

/**
 * Base of the events that carry one message: an error text or an HTTP code as text.
 */
public abstract class MessageEvent {
    private final String message;

    protected MessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
