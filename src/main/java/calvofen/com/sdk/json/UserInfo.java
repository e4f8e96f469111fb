/*
 * A mutable profile of name, external id and avatar URL, used by DefaultConferenceUser and
 * extended by ConferenceUserAdded.
 */
package calvofen.com.sdk.json;

public class UserInfo {
    private String name;
    private String externalId;
    private String avatarUrl;

    /**
     * Leaves all three fields null; DefaultConferenceUser's two-argument constructor uses it for
     * an empty profile.
     */
    public UserInfo() {
    }

    public UserInfo(String name, String externalId, String avatarUrl) {
        this.name = name;
        this.externalId = externalId;
        this.avatarUrl = avatarUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
