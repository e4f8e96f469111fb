/*
 * Announces a screen stream for a user: the user id and the MediaStream, both final and returned
 * as given, whereas ScreenStreamRemovedEvent carries only the id.
 */
package calvofen.com.sdk.events.success;

import com.calvofen.android.media.MediaStream;

public class ScreenStreamAddedEvent {
    private final String userId;
    private final MediaStream stream;

    public ScreenStreamAddedEvent(String userId, MediaStream stream) {
        this.userId = userId;
        this.stream = stream;
    }

    public String getUserId() {
        return userId;
    }

    public MediaStream getStream() {
        return stream;
    }
}
