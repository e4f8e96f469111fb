/*
 * Outcome of starting a recording; ResultEvent keeps the flag, and the two-argument form also
 * keeps the error text.
 */
package calvofen.com.sdk.events.success;

import calvofen.com.sdk.events.ResultEvent;

public class StartRecordingResultEvent extends ResultEvent {
    public StartRecordingResultEvent(String error, boolean success) {
        super(error, success);
    }

    public StartRecordingResultEvent(boolean success) {
        super(success);
    }
}
