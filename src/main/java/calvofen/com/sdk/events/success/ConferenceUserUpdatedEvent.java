/*
 * Signals an updated user together with its MediaStream, both handed to ConferenceUserEvent as in
 * the joined event.
 */
package calvofen.com.sdk.events.success;

import com.calvofen.android.media.MediaStream;

import calvofen.com.sdk.events.ConferenceUserEvent;
import calvofen.com.sdk.models.impl.DefaultConferenceUser;

public class ConferenceUserUpdatedEvent extends ConferenceUserEvent {
    public ConferenceUserUpdatedEvent(DefaultConferenceUser user, MediaStream stream) {
        super(user, stream);
    }
}
