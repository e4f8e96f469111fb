/*
 * A PushEvent whose payload is QualityUpdated, a list of users.
 */
package calvofen.com.sdk.events.success;

import calvofen.com.sdk.events.PushEvent;
import calvofen.com.sdk.json.QualityUpdated;

public class QualityUpdatedEvent extends PushEvent<QualityUpdated> {
}
