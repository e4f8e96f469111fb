/*
 * Bus event carrying the error text of a failed conference history request.
 */
package calvofen.com.sdk.events.error;

import calvofen.com.sdk.events.MessageEvent;

public class GetConferenceHistoryErrorEvent extends MessageEvent {
    public GetConferenceHistoryErrorEvent(String message) {
        super(message);
    }
}
