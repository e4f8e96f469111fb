/*
 * Carries the DefaultConferenceUser that was added, read through getUser.
 */
package calvofen.com.sdk.events.success;

import calvofen.com.sdk.models.impl.DefaultConferenceUser;

public class ParticipantAddedEvent {
    private DefaultConferenceUser user;

    public DefaultConferenceUser getUser() {
        return user;
    }
}
