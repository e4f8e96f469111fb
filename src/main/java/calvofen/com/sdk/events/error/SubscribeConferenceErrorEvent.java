/*
 * Bus event carrying the error text of a failed conference subscription.
 */
package calvofen.com.sdk.events.error;

import calvofen.com.sdk.events.MessageEvent;

public class SubscribeConferenceErrorEvent extends MessageEvent {
    public SubscribeConferenceErrorEvent(String message) {
        super(message);
    }
}
