/*
 * Signals a departed user through the ConferenceUserEvent constructor that takes no stream.
 */
package calvofen.com.sdk.events.success;

import calvofen.com.sdk.events.ConferenceUserEvent;
import calvofen.com.sdk.models.impl.DefaultConferenceUser;

public class ConferenceUserLeftEvent extends ConferenceUserEvent {
    public ConferenceUserLeftEvent(DefaultConferenceUser user) {
        super(user);
    }
}
