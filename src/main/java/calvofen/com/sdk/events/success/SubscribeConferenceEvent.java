/*
 * Wraps a SubscribeConference model, which holds just a conference id; the model is stored as
 * given and returned by the getter.
 */
package calvofen.com.sdk.events.success;

import calvofen.com.sdk.models.SubscribeConference;

public class SubscribeConferenceEvent {
    private final SubscribeConference subscribeConference;

    public SubscribeConferenceEvent(SubscribeConference subscribeConference) {
        this.subscribeConference = subscribeConference;
    }

    public SubscribeConference getSubscribeConference() {
        return subscribeConference;
    }
}
