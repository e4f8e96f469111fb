/*
 * The same shape for a failed unsubscribe: the error text goes to MessageEvent, and the conference
 * id is kept beside it and returned unchanged.
 */
package calvofen.com.sdk.events.error;

import calvofen.com.sdk.events.MessageEvent;

public class UnsubscribeFromCallConferenceErrorEvent extends MessageEvent {
    private final String conferenceId;

    public UnsubscribeFromCallConferenceErrorEvent(String conferenceId, String error) {
        super(error);
        this.conferenceId = conferenceId;
    }

    public String getConferenceId() {
        return conferenceId;
    }
}
