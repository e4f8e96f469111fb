/*
 * A PushEvent whose payload is an InvitationReceivedEvent: invitee, conference and inviter.
 */
package calvofen.com.sdk.events.success;

import calvofen.com.sdk.events.PushEvent;
import calvofen.com.sdk.json.InvitationReceivedEvent;

public class InvitationReceived extends PushEvent<InvitationReceivedEvent> {
}
