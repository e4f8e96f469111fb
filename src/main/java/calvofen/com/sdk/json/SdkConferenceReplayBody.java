/*
 * Holds a single long offset, set once at construction.
 */
package calvofen.com.sdk.json;

public class SdkConferenceReplayBody {
    private final long offset;

    public SdkConferenceReplayBody(long offset) {
        this.offset = offset;
    }
}
