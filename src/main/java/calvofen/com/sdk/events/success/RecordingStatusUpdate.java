/*
 * A PushEvent carrying a RecordingStatusUpdateEvent: user, status text and timestamp.
 */
package calvofen.com.sdk.events.success;

import calvofen.com.sdk.events.PushEvent;
import calvofen.com.sdk.json.RecordingStatusUpdateEvent;

public class RecordingStatusUpdate extends PushEvent<RecordingStatusUpdateEvent> {
}
