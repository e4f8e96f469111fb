/*
 * Lists the invited users as an Iterable that is stored and returned as given, so its contents are
 * whatever the creator passed.
 */
package calvofen.com.sdk.events.success;

import calvofen.com.sdk.models.impl.DefaultConferenceUser;

public class ConferenceUsersInvitedEvent {
    private final Iterable<DefaultConferenceUser> users;

    public ConferenceUsersInvitedEvent(Iterable<DefaultConferenceUser> users) {
        this.users = users;
    }

    public Iterable<DefaultConferenceUser> getUsers() {
        return users;
    }
}
