/*
 * An invitation payload: the invited user id, the full DefaultConference, and the inviter's
 * details.
 */
package calvofen.com.sdk.json;

import calvofen.com.sdk.models.impl.DefaultConference;

public class InvitationReceivedEvent {
    private String userId;
    private DefaultConference conference;
    private UserInviter inviter;

    public String getUserId() {
        return userId;
    }

    public DefaultConference getConference() {
        return conference;
    }

    public UserInviter getInviter() {
        return inviter;
    }

    /**
     * Inviter details as public fields with no accessors; any field left unassigned stays null.
     */
    public static class UserInviter {
        public String userId;
        public String externalId;
        public String externalAvatarUrl;
        public String nickName;
    }
}
