/*
 * Participant states; DefaultConferenceUser stores their names as its status string.
 */
package calvofen.com.sdk.models;

public enum ConferenceUserStatus {
    IN_PROGRESS,
    CONNECTING,
    ON_AIR,
    LEFT,
    DECLINE
}
