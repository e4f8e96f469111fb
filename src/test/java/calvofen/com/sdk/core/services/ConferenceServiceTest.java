/*
 * Follows create() from its promise through the events it posts. It checks that the creation,
 * pre-join and joined events all carry the server's conference id, and that the local user is on
 * air once the server's offer is answered.
 */
package calvofen.com.sdk.core.services;

import org.junit.Test;

import calvofen.com.sdk.SdkTestCase;
import calvofen.com.sdk.events.success.ConferenceCreationSuccess;
import calvofen.com.sdk.events.success.ConferenceJoinedSuccessEvent;
import calvofen.com.sdk.events.success.ConferencePreJoinedEvent;
import calvofen.com.sdk.events.success.ConferenceUserJoinedEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class ConferenceServiceTest extends SdkTestCase {

    @Test
    public void createsAndJoinsTheServersConference() throws Throwable {
        assertTrue(await(service.create()));

        ConferenceCreationSuccess created = awaitEvent(ConferenceCreationSuccess.class);
        // Server ids start with "conf-", and the same id must reach the pre-join event, the joined
        // event and the service.
        assertTrue(created.getConferenceId().startsWith("conf-"));
        assertEquals(created.getConferenceId(), awaitEvent(ConferencePreJoinedEvent.class).getConferenceId());
        assertEquals(created.getConferenceId(), awaitEvent(ConferenceJoinedSuccessEvent.class).getConferenceId());
        assertEquals(created.getConferenceId(), service.getConferenceId());

        // the server's offer for the local user is answered, and the user is on air
        assertEquals(ME, awaitEvent(ConferenceUserJoinedEvent.class).getUser().getUserId());
        assertNotNull(service.findUserById(ME));
        // Index 0 holds ME because the local user is the only participant at this point.
        assertEquals("ON_AIR", service.getConferenceUsers().get(0).getStatus());
        assertTrue(service.isInConference());
    }
}
