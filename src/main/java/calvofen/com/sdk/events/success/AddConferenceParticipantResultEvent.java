/*
 * The result of adding a participant, as a ResultEvent built either from an error text and a flag
 * or from the flag alone.
 */
package calvofen.com.sdk.events.success;

import calvofen.com.sdk.events.ResultEvent;

public class AddConferenceParticipantResultEvent extends ResultEvent {
    public AddConferenceParticipantResultEvent(String error, boolean success) {
        super(error, success);
    }

    public AddConferenceParticipantResultEvent(boolean success) {
        super(success);
    }
}
