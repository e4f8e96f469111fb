/*
 * Exposes the user id and the type through getters, alongside a long timestamp.
 */
package calvofen.com.sdk.models;

/**
 * One entry of a conference's history: what a user did, and when.
 */
public class HistoryConference {
    private String userId;
    private String type;
    private long timestamp;

    public String getUserId() {
        return userId;
    }

    public String getType() {
        return type;
    }
}
