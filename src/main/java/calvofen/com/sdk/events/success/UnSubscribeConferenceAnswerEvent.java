/*
 * Unsubscribe answer as a ResultEvent; its two-argument constructor takes the flag first and the
 * error second, the reverse of ResultEvent's order, and swaps them when calling super.
 */
package calvofen.com.sdk.events.success;

import calvofen.com.sdk.events.ResultEvent;

public class UnSubscribeConferenceAnswerEvent extends ResultEvent {
    public UnSubscribeConferenceAnswerEvent(boolean success, String error) {
        super(error, success);
    }

    public UnSubscribeConferenceAnswerEvent(boolean success) {
        super(success);
    }
}
