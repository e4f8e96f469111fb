/*
 * A MessageEvent for a completed logout, carrying only its message.
 */
package calvofen.com.sdk.events.success;

import calvofen.com.sdk.events.MessageEvent;

public class SdkLogoutSuccessEvent extends MessageEvent {
    public SdkLogoutSuccessEvent(String message) {
        super(message);
    }
}
