/*
 * Delivers a conference history as a list of HistoryConference entries; the getter returns the
 * stored list itself, so changes to it show through the event.
 */
package calvofen.com.sdk.events.success;

import java.util.List;

import calvofen.com.sdk.models.HistoryConference;

public class GetConferenceHistoryEvent {
    private final List<HistoryConference> history;

    public GetConferenceHistoryEvent(List<HistoryConference> history) {
        this.history = history;
    }

    public List<HistoryConference> getHistory() {
        return history;
    }
}
