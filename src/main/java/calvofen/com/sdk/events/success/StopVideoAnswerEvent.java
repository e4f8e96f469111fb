/*
 * Mirrors the start-video answer: a ResultEvent built from a flag alone.
 */
package calvofen.com.sdk.events.success;

import calvofen.com.sdk.events.ResultEvent;

public class StopVideoAnswerEvent extends ResultEvent {
    public StopVideoAnswerEvent(boolean success) {
        super(success);
    }
}
