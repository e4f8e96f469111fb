/*
 * Bus event carrying the error text of a failed conference creation.
 */
package calvofen.com.sdk.events.error;

import calvofen.com.sdk.events.MessageEvent;

public class ConferenceCreatedError extends MessageEvent {
    public ConferenceCreatedError(String message) {
        super(message);
    }
}
