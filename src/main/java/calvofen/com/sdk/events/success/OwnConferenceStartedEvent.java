/*
 * Wraps an OwnConferenceStarted payload, exposed through the event accessor.
 */
package calvofen.com.sdk.events.success;

import calvofen.com.sdk.json.OwnConferenceStarted;

public class OwnConferenceStartedEvent {
    private OwnConferenceStarted event;

    public OwnConferenceStarted event() {
        return event;
    }
}
