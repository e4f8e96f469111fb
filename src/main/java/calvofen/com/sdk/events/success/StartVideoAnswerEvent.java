/*
 * A ResultEvent with only a success flag; it has no error-text constructor.
 */
package calvofen.com.sdk.events.success;

import calvofen.com.sdk.events.ResultEvent;

public class StartVideoAnswerEvent extends ResultEvent {
    public StartVideoAnswerEvent(boolean success) {
        super(success);
    }
}
