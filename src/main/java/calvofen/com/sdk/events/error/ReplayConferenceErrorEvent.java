/*
 * Bus event carrying the error text of a failed conference replay request.
 */
package calvofen.com.sdk.events.error;

import calvofen.com.sdk.events.MessageEvent;

public class ReplayConferenceErrorEvent extends MessageEvent {
    public ReplayConferenceErrorEvent(String message) {
        super(message);
    }
}
