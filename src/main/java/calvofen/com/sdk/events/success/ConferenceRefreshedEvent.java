/*
 * Pairs a user id with a DefaultConferenceUser, both final and stored as given; the id is not
 * compared with the user's own getUserId, so the two can differ.
 */
package calvofen.com.sdk.events.success;

import calvofen.com.sdk.models.impl.DefaultConferenceUser;

public class ConferenceRefreshedEvent {
    private final String userId;
    private final DefaultConferenceUser user;

    public ConferenceRefreshedEvent(String userId, DefaultConferenceUser user) {
        this.userId = userId;
        this.user = user;
    }

    public String getUserId() {
        return userId;
    }

    public DefaultConferenceUser getUser() {
        return user;
    }
}
