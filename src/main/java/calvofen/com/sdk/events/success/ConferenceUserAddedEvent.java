/*
 * A PushEvent whose payload is ConferenceUserAdded: a user id plus a profile.
 */
package calvofen.com.sdk.events.success;

import calvofen.com.sdk.events.PushEvent;
import calvofen.com.sdk.json.ConferenceUserAdded;

public class ConferenceUserAddedEvent extends PushEvent<ConferenceUserAdded> {
}
