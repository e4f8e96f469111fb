/*
 * Immutable base pairing a default conference user with that user's media stream, for events about
 * one user.
 */
package calvofen.com.sdk.events;

import com.calvofen.android.media.MediaStream;

import calvofen.com.sdk.models.impl.DefaultConferenceUser;

/**
 * Base of the events about one conference user, with the user's stream when there is one.
 */
public abstract class ConferenceUserEvent {
    private final DefaultConferenceUser user;
    private final MediaStream stream;

    protected ConferenceUserEvent(DefaultConferenceUser user, MediaStream stream) {
        this.user = user;
        this.stream = stream;
    }

    /**
     * Leaves the stream null, so subscribers must check getStream before using it.
     */
    protected ConferenceUserEvent(DefaultConferenceUser user) {
        this(user, null);
    }

    public DefaultConferenceUser getUser() {
        return user;
    }

    public MediaStream getStream() {
        return stream;
    }
}
