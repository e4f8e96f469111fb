/*
 * Outcome of sending a broadcast, as a ResultEvent with a success flag and optional error text.
 */
package calvofen.com.sdk.events.success;

import calvofen.com.sdk.events.ResultEvent;

public class SendBroadcastResultEvent extends ResultEvent {
    public SendBroadcastResultEvent(String error, boolean success) {
        super(error, success);
    }

    public SendBroadcastResultEvent(boolean success) {
        super(success);
    }
}
