/*
 * A recording change: which user, the status as a string rather than the RecordingStatus enum, and
 * a long timestamp.
 */
package calvofen.com.sdk.json;

public class RecordingStatusUpdateEvent {
    private String userId;
    private String recordingStatus;
    private long timeStamp;

    public String getUserId() {
        return userId;
    }

    public String getRecordingStatus() {
        return recordingStatus;
    }

    public long getTimeStamp() {
        return timeStamp;
    }
}
