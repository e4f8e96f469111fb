/*
 * A PushEvent carrying ConferenceStats, the per-user scores of a conference.
 */
package calvofen.com.sdk.events.success;

import calvofen.com.sdk.events.PushEvent;
import calvofen.com.sdk.json.ConferenceStats;

public class ConferenceStatsEvent extends PushEvent<ConferenceStats> {
}
