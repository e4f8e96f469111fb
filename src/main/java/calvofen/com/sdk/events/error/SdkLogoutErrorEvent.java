/*
 * Bus event carrying the error text of a failed SDK logout.
 */
package calvofen.com.sdk.events.error;

import calvofen.com.sdk.events.MessageEvent;

public class SdkLogoutErrorEvent extends MessageEvent {
    public SdkLogoutErrorEvent(String message) {
        super(message);
    }
}
