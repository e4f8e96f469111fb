/*
 * Signals that a user joined, carrying the DefaultConferenceUser and its MediaStream; both go to
 * the ConferenceUserEvent constructor that takes a stream.
 */
package calvofen.com.sdk.events.success;

import com.calvofen.android.media.MediaStream;

import calvofen.com.sdk.events.ConferenceUserEvent;
import calvofen.com.sdk.models.impl.DefaultConferenceUser;

public class ConferenceUserJoinedEvent extends ConferenceUserEvent {
    public ConferenceUserJoinedEvent(DefaultConferenceUser user, MediaStream stream) {
        super(user, stream);
    }
}
