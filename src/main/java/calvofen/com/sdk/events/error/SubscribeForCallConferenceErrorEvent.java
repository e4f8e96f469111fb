/*
 * An error event for a conference subscription: MessageEvent holds the error text, and this class
 * keeps the id of the conference it concerned.
 */
package calvofen.com.sdk.events.error;

import calvofen.com.sdk.events.MessageEvent;

public class SubscribeForCallConferenceErrorEvent extends MessageEvent {
    private final String conferenceId;

    public SubscribeForCallConferenceErrorEvent(String conferenceId, String error) {
        super(error);
        this.conferenceId = conferenceId;
    }

    public String getConferenceId() {
        return conferenceId;
    }
}
