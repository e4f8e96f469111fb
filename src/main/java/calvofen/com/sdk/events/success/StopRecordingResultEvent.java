/*
 * Outcome of stopping a recording, with the same two constructors as the start result.
 */
package calvofen.com.sdk.events.success;

import calvofen.com.sdk.events.ResultEvent;

public class StopRecordingResultEvent extends ResultEvent {
    public StopRecordingResultEvent(String error, boolean success) {
        super(error, success);
    }

    public StopRecordingResultEvent(boolean success) {
        super(success);
    }
}
