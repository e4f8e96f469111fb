/*
 * Bus event signalling, with a message, that a new login is needed.
 */
package calvofen.com.sdk.events.error;

import calvofen.com.sdk.events.MessageEvent;

public class NewLoginRequiredEvent extends MessageEvent {
    public NewLoginRequiredEvent(String message) {
        super(message);
    }
}
