/*
 * Drives ConferenceService through a conference's lifecycle against the local server: join and
 * listen, leave, demo, replay, invite timeouts, decline and logout. Each test awaits a service
 * promise, then checks the posted event and the service state. Failures show up in two ways: a
 * rejected promise whose exception carries the error event, or a promise resolving false while an
 * error event is posted. Server refusals appear as their HTTP status code in text. Timeouts are
 * driven by advancing the main looper's clock by the full 30000 ms.
 */
package calvofen.com.sdk.core.services;

import android.os.Looper;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import eu.codlab.simplepromise.Promise;
import eu.codlab.simplepromise.solve.PromiseSolver;
import eu.codlab.simplepromise.solve.Solver;
import okhttp3.mockwebserver.RecordedRequest;

import calvofen.com.sdk.SdkTestCase;
import calvofen.com.sdk.core.ConferenceSimpleState;
import calvofen.com.sdk.core.preferences.CalvofenPreferences;
import calvofen.com.sdk.events.error.ConferenceJoinedError;
import calvofen.com.sdk.events.error.ConferenceLeftError;
import calvofen.com.sdk.events.error.ReplayConferenceErrorEvent;
import calvofen.com.sdk.events.promises.InConferenceException;
import calvofen.com.sdk.events.promises.PromiseConferenceJoinedErrorException;
import calvofen.com.sdk.events.promises.PromiseDeclineConferenceResultEventException;
import calvofen.com.sdk.events.success.AddConferenceParticipantResultEvent;
import calvofen.com.sdk.events.success.ConferenceLeftSuccessEvent;
import calvofen.com.sdk.events.success.ConferenceRefreshedEvent;
import calvofen.com.sdk.events.success.DeclineConferenceResultEvent;
import calvofen.com.sdk.events.success.ParticipantUpdatedEvent;
import calvofen.com.sdk.events.success.SdkLogoutSuccessEvent;
import calvofen.com.sdk.models.ConferenceResponse;
import calvofen.com.sdk.models.HistoryConference;
import calvofen.com.sdk.server.ConferenceServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class ConferenceLifecycleTest extends SdkTestCase {

    @Test
    public void listensByIdAndRefusesASecondJoin() throws Throwable {
        String id = createAndJoin();
        assertTrue(await(service.leave()));

        // Listening by id puts the service in listener mode, and the server's history records a
        // "listening" entry last.
        assertTrue(await(service.listenConference(id)));
        assertTrue(service.isListenerMode());
        List<HistoryConference> history = await(service.conferenceHistory(id)).getHistory();
        assertEquals("listening", history.get(history.size() - 1).getType());

        // Drains the requests recorded so far, so the check below sees only what the refused join
        // sent.
        requestPaths();
        try {
            await(service.joinCalvofenConference(id));
            fail("a second join must be refused");
        } catch (InConferenceException expected) {
            // The refusal comes before any request, so the server receives nothing for the second
            // join.
            assertTrue(requestPaths().isEmpty());
        }
    }

    @Test
    public void failedJoinPostsTheErrorAndLeavesNoConference() throws Throwable {
        try {
            // The server does not know this id; the test expects 404 both in the rejected
            // promise's event and in the posted ConferenceJoinedError.
            await(service.joinCalvofenConference("conf-unknown"));
            fail("an unknown conference must be refused");
        } catch (PromiseConferenceJoinedErrorException expected) {
            assertEquals("404", expected.getEvent().getMessage());
        }
        assertEquals("404", awaitEvent(ConferenceJoinedError.class).getMessage());
        assertFalse(service.isLive());
        assertFalse(service.isInConference());
    }

    @Test
    public void leaveReportsTheOthersAndClosesMedia() throws Throwable {
        String id = createAndJoin();
        // Another user joins over HTTP as a speaker, and awaitUser waits until the service lists
        // them.
        call("bob", "POST", "conferences/" + id + "/join", "{\"listenerMode\":false}");
        awaitUser("bob");

        assertTrue(await(service.leave()));
        // With one other user still joined, the leave reports 1. Leaving also empties the stream
        // map and sets the user list to null.
        assertEquals(1, awaitEvent(ConferenceLeftSuccessEvent.class).getNumberOfUsers());
        assertTrue(service.getMapOfStreams().isEmpty());
        assertFalse(service.isInConference());
        assertNull(service.getConferenceUsers());
    }

    @Test
    public void leaveRefusedByTheServerPostsItsCode() throws Throwable {
        createAndJoin();
        // With the stored id emptied, the server refuses the leave with 403; the promise resolves
        // false rather than rejecting.
        CalvofenPreferences.setId("");

        assertFalse(await(service.leave()));
        assertEquals("403", awaitEvent(ConferenceLeftError.class).getMessage());
    }

    @Test
    public void demoJoinsTheServersDemoConference() throws Throwable {
        assertTrue(await(service.demo()));

        // The demo conference comes with a participant from the server, whose name the test checks
        // once the service lists them.
        assertEquals("Julie", awaitUser("demo-11111").getUserInfo().getName());
        assertEquals(ConferenceSimpleState.CONFERENCE, service.getConferenceType());
    }

    @Test
    public void demoResolvesWithTheSubclassResult() throws Throwable {
        // The default service stops listening before it is replaced, so only the subclass reacts
        // to events; stopSdk later unregisters the subclass.
        service.unregister();
        // Overrides the hook that runs after the demo is created. demo() resolves with whatever
        // this promise gives, here false, even though creation succeeded.
        service = new ConferenceService(sdk, -1) {
            @Override
            protected Promise<Boolean> onCreateDemoSuccess(ConferenceResponse event) {
                return new Promise<>(new PromiseSolver<Boolean>() {
                    @Override
                    public void onCall(Solver<Boolean> solver) {
                        solver.resolve(false);
                    }
                });
            }
        };

        assertFalse(await(service.demo()));
    }

    @Test
    public void replayJoinsTheConferenceTheServerNames() throws Throwable {
        String id = createAndJoin();
        assertTrue(await(service.leave()));

        // Replaying at 42 joins a conference with a new id, and its alias is the original id plus
        // "@42". For example, id "conf-1" gives alias "conf-1@42".
        assertTrue(await(service.replay(id, 42)));
        assertNotEquals(id, service.getConferenceId());
        assertEquals(id + "@42", service.getAliasId());
        assertEquals(ConferenceSimpleState.REPLAY, service.getConferenceType());
    }

    @Test
    public void failedReplayPostsTheErrorAndResolvesFalse() throws Throwable {
        // A failed replay resolves false instead of rejecting, and posts the 404 separately.
        assertFalse(await(service.replay("conf-unknown", 0)));
        assertEquals("404", awaitEvent(ReplayConferenceErrorEvent.class).getMessage());
    }

    @Test
    public void inviteLeavesWhenNobodyAnswersInTime() throws Throwable {
        // The 30000 ms timeout is set before joining; the invite below is what starts it.
        service.setTimeOut(30000);
        createAndJoin();

        // ME is invited along with another user, but only one refresh event comes back, for the
        // other user, so the caller is left out of its own invitation.
        List<ConferenceRefreshedEvent> invited = await(service.invite(Arrays.asList("bob", ME)));
        assertTrue(awaitEvent(AddConferenceParticipantResultEvent.class).isSuccess());
        assertEquals(1, invited.size());
        assertEquals("bob", invited.get(0).getUserId());

        // Advancing the fake clock by the whole timeout runs the delayed leave, since nobody
        // joined in the meantime.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30000));
        awaitEvent(ConferenceLeftSuccessEvent.class);
        assertFalse(service.isInConference());
    }

    @Test
    public void timeoutIsCanceledByAConnectingUserByCancelAndByMinusOne() throws Throwable {
        service.setTimeOut(30000);
        String id = createAndJoin();
        await(service.invite(Arrays.asList("bob")));
        call("bob", "POST", "conferences/" + id + "/join", "{\"listenerMode\":false}");
        assertEquals("CONNECTING", awaitEvent(ParticipantUpdatedEvent.class).getStatus());
        // One more step lets the service finish handling the CONNECTING update before the clock
        // jumps.
        step();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30000));

        await(service.invite(Arrays.asList("carol")));
        service.cancelTimeout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30000));

        service.setTimeOut(-1);
        await(service.invite(Arrays.asList("dave")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30000));

        step();
        // lastEvent is used because awaitEvent would fail after 1000 steps waiting for an event
        // that must not come.
        assertNull(lastEvent(ConferenceLeftSuccessEvent.class));
        assertTrue(service.isInConference());
    }

    @Test
    public void declineAnswersTheServer() throws Throwable {
        String id = otherUsersConference("bob");

        // Declining another user's conference succeeds both in the resolved event and in the
        // posted one.
        assertTrue(await(service.decline(id)).isSuccess());
        assertTrue(awaitEvent(DeclineConferenceResultEvent.class).isSuccess());

        // With the server stopped the request fails, and decline rejects with an exception whose
        // event reports no success.
        server.stop();
        try {
            await(service.decline(id));
            fail("decline must fail without a server");
        } catch (PromiseDeclineConferenceResultEventException expected) {
            assertFalse(expected.getEvent().isSuccess());
        }
    }

    @Test
    public void logoutSendsTheTokenAndClearsTheSession() throws Throwable {
        // The access token is written straight under the ACCESS_TOKEN key, and logout is expected
        // to send it as the Authorization header.
        application.getSharedPreferences("main", 0).edit().putString(CalvofenPreferences.ACCESS_TOKEN, "token-1").apply();

        assertTrue(await(service.logout()));
        assertEquals("Logout success", awaitEvent(SdkLogoutSuccessEvent.class).getMessage());
        assertEquals("", CalvofenPreferences.id());
        // takeRequest without a timeout blocks until a request arrives; the loop skips earlier
        // requests until the one for /logout.
        RecordedRequest request = server.getServer().takeRequest();
        while (!request.getPath().equals("/logout")) request = server.getServer().takeRequest();
        assertEquals("token-1", request.getHeader("Authorization"));
        assertEquals(ME, request.getHeader(ConferenceServer.USER_HEADER));
    }

    @Test
    public void logoutWithoutAStoredUserMakesNoRequest() throws Throwable {
        // With no stored id, logout resolves true at once, posts "Already logged out" and sends no
        // /logout request.
        CalvofenPreferences.setId(null);

        assertTrue(await(service.logout()));
        assertEquals("Already logged out", awaitEvent(SdkLogoutSuccessEvent.class).getMessage());
        assertFalse(requestPaths().contains("/logout"));
    }
}
