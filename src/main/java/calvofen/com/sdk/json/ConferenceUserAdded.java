/*
 * A UserInfo profile with the added user's id attached.
 */
package calvofen.com.sdk.json;

public class ConferenceUserAdded extends UserInfo {
    private String userId;

    public String getUserId() {
        return userId;
    }
}
