/*
 * Bus event carrying the message text of a failed camera switch.
 */
package calvofen.com.sdk.events.error;

import calvofen.com.sdk.events.MessageEvent;

public class CameraSwitchErrorEvent extends MessageEvent {
    public CameraSwitchErrorEvent(String message) {
        super(message);
    }
}
