/*
 * Bus event carrying the error text of a failed conference leave.
 */
package calvofen.com.sdk.events.error;

import calvofen.com.sdk.events.MessageEvent;

public class ConferenceLeftError extends MessageEvent {
    public ConferenceLeftError(String message) {
        super(message);
    }
}
