/*
 * A PushEvent whose payload type is ConferenceInfos, a conference id and alias.
 */
package calvofen.com.sdk.events.success;

import calvofen.com.sdk.events.PushEvent;
import calvofen.com.sdk.json.ConferenceInfos;

public class ConferenceEndedEvent extends PushEvent<ConferenceInfos> {
}
