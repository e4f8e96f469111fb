/*
 * Passes conference id, user id and status straight to ParticipantStatusEvent; the class adds no
 * state of its own.
 */
package calvofen.com.sdk.events.success;

import calvofen.com.sdk.events.ParticipantStatusEvent;

/**
 * Server push: a participant's status changed.
 */
public class ParticipantUpdatedEvent extends ParticipantStatusEvent {
    public ParticipantUpdatedEvent(String confId, String userId, String status) {
        super(confId, userId, status);
    }
}
