/*
 * Result of declining a conference: a success flag with an optional error text, both held by
 * ResultEvent.
 */
package calvofen.com.sdk.events.success;

import calvofen.com.sdk.events.ResultEvent;

public class DeclineConferenceResultEvent extends ResultEvent {
    public DeclineConferenceResultEvent(String error, boolean success) {
        super(error, success);
    }

    public DeclineConferenceResultEvent(boolean success) {
        super(success);
    }
}
