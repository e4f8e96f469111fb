/*
 * Bus event carrying the error text of a failed conference status request.
 */
package calvofen.com.sdk.events.error;

import calvofen.com.sdk.events.MessageEvent;

public class GetConferenceStatusErrorEvent extends MessageEvent {
    public GetConferenceStatusErrorEvent(String message) {
        super(message);
    }
}
