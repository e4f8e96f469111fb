/*
 * Reports leaving a conference with a count of users, fixed at construction and read back
 * unchanged.
 */
package calvofen.com.sdk.events.success;

public class ConferenceLeftSuccessEvent {
    private final int numberOfUsers;

    public ConferenceLeftSuccessEvent(int numberOfUsers) {
        this.numberOfUsers = numberOfUsers;
    }

    public int getNumberOfUsers() {
        return numberOfUsers;
    }
}
