/*
 * Bus event carrying the error text of a failed conference join.
 */
package calvofen.com.sdk.events.error;

import calvofen.com.sdk.events.MessageEvent;

public class ConferenceJoinedError extends MessageEvent {
    public ConferenceJoinedError(String message) {
        super(message);
    }
}
