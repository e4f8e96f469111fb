/*
 * Two recording states; DefaultConference starts at NOT_RECORDING.
 */
package calvofen.com.sdk.models;

public enum RecordingStatus {
    RECORDING,
    NOT_RECORDING
}
