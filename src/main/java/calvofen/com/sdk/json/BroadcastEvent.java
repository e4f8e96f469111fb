/*
 * Holds one broadcast message string, set once at construction.
 */
package calvofen.com.sdk.json;

public class BroadcastEvent {
    private final String message;

    public BroadcastEvent(String message) {
        this.message = message;
    }
}
