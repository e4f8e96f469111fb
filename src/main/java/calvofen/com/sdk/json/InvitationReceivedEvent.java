package calvofen.com.sdk.json;

import java.util.List;

import calvofen.com.sdk.models.impl.DefaultConference;

public class InvitationReceivedEvent {
    private String userId;
    private DefaultConference conference;
    private UserInviter inviter;
    private List<String> invitations;

    public String getUserId() {
        return userId;
    }

    public DefaultConference getConference() {
        return conference;
    }

    public UserInviter getInviter() {
        return inviter;
    }

    public List<String> getInvitations() {
        return invitations;
    }

    public static class UserInviter {
        public String userId;
        public String externalId;
        public String externalAvatarUrl;
        public String nickName;
    }
}
