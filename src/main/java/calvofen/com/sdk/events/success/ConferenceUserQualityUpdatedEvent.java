/*
 * Reports a user whose quality changed, built on ConferenceUserEvent with the user alone and no
 * stream.
 */
package calvofen.com.sdk.events.success;

import calvofen.com.sdk.events.ConferenceUserEvent;
import calvofen.com.sdk.models.impl.DefaultConferenceUser;

public class ConferenceUserQualityUpdatedEvent extends ConferenceUserEvent {
    public ConferenceUserQualityUpdatedEvent(DefaultConferenceUser user) {
        super(user);
    }
}
