/*
 * Names the user whose screen stream was removed; no stream is kept.
 */
package calvofen.com.sdk.events.success;

public class ScreenStreamRemovedEvent {
    private final String userId;

    public ScreenStreamRemovedEvent(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
