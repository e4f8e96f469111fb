/*
 * A ParticipantStatusEvent for a declined call, passing conference id, user id and status to the
 * parent unchanged.
 */
package calvofen.com.sdk.events.success;

import calvofen.com.sdk.events.ParticipantStatusEvent;

public class ConferenceUserCallDeclinedEvent extends ParticipantStatusEvent {
    public ConferenceUserCallDeclinedEvent(String confId, String userId, String status) {
        super(confId, userId, status);
    }
}
