/*
 * Checks how the SDK service reacts to what the in-memory ConferenceServer pushes: invitations,
 * peer offers, declines, stats and quality scores, the start of a subscribed call, and the answer
 * to an upload token request. Each test acts either through the service or, as another user,
 * through call(), which the server turns into pushes on its push socket. It then waits for the
 * event the SDK posts for that push and steps before asserting. Settings and subscriptions are
 * always made before the action whose push they must catch.
 */
package calvofen.com.sdk.core.services;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;

import calvofen.com.sdk.SdkTestCase;
import calvofen.com.sdk.core.preferences.CalvofenPreferences;
import calvofen.com.sdk.events.error.GetUploadTokenErrorEvent;
import calvofen.com.sdk.events.error.NewLoginRequiredEvent;
import calvofen.com.sdk.events.success.ConferenceLeftSuccessEvent;
import calvofen.com.sdk.events.success.ConferenceStatsEvent;
import calvofen.com.sdk.events.success.ConferenceUserCallDeclinedEvent;
import calvofen.com.sdk.events.success.ConferenceUserJoinedEvent;
import calvofen.com.sdk.events.success.ConferenceUserQualityUpdatedEvent;
import calvofen.com.sdk.events.success.GetConferenceStatusEvent;
import calvofen.com.sdk.events.success.GetTokenUploadSuccessEvent;
import calvofen.com.sdk.events.success.InvitationReceived;
import calvofen.com.sdk.events.success.ParticipantUpdatedEvent;
import calvofen.com.sdk.events.success.QualityIndicators;
import calvofen.com.sdk.json.UserInfo;
import calvofen.com.sdk.models.impl.DefaultConferenceUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServerPushTest extends SdkTestCase {

    /**
     * The server refuses an invite with 403 unless the caller has joined the conference, so `from`
     * must be in it; each id in externalIds then gets an InvitationReceived push.
     */
    private String invite(String from, String id, String to) throws Exception {
        return call(from, "POST", "conferences/" + id + "/invite", "{\"externalIds\":[\"" + to + "\"]}");
    }

    @Test
    public void invitationStartsTheDefaultIncomingActivity() throws Throwable {
        // Set before the invite, so an activity is known when the invitation arrives.
        CalvofenPreferences.setDefaultActivity("com.example.Incoming");
        String id = otherUsersConference("bob");
        invite("bob", id, ME);

        awaitEvent(GetConferenceStatusEvent.class);
        step();
        Intent intent = shadowOf(application).getNextStartedActivity();
        assertEquals("com.example.Incoming", intent.getComponent().getClassName());
        // The server's inviter map sets userId, externalId and nickName all to the inviting user
        // and has no avatar, so every name extra is "bob" and AvatarUrl is null; NotifType is the
        // server's default conference type.
        assertEquals("bob", intent.getStringExtra("UserId"));
        assertEquals("bob", intent.getStringExtra("DisplayName"));
        assertEquals("conference", intent.getStringExtra("NotifType"));
        assertEquals("bob", intent.getStringExtra("ExternalId"));
        assertNull(intent.getStringExtra("AvatarUrl"));
        assertEquals(id, intent.getStringExtra("ConfId"));
        assertEquals("bob", service.getLastInvitationUsers().get(0).getUserId());
    }

    @Test
    public void invitationWithoutDefaultActivityStartsNothing() throws Throwable {
        String id = otherUsersConference("bob");
        invite("bob", id, ME);

        awaitEvent(GetConferenceStatusEvent.class);
        step();
        assertNull(shadowOf(application).getNextStartedActivity());
    }

    @Test
    public void ownInvitationToAnUnscheduledConferenceIsIgnored() throws Throwable {
        // The local user invites itself into a conference it has already joined: the server adds
        // no user but still pushes InvitationReceived back to it, which the SDK must drop.
        String id = createAndJoin();
        await(service.invite(Arrays.asList(ME)));
        awaitEvent(InvitationReceived.class);
        requestPaths();
        step();

        assertNull(service.getLastInvitationUsers());
        // No status request means the invitation was not handled the way the first test handles
        // bob's.
        assertFalse(requestPaths().contains("/conferences/" + id + "/status"));
    }

    @Test
    public void offersAddUnknownPeersAndRefreshKnownOnes() throws Throwable {
        String id = createAndJoin();
        // The server collects invitees in a LinkedHashSet, so the duplicate "bob" becomes one
        // invitee, and the SDK holds two users: the local one and bob.
        await(service.invite(Arrays.asList("bob", "bob")));
        DefaultConferenceUser invited = awaitUser("bob");
        UserInfo info = invited.getUserInfo();
        assertEquals(2, service.getConferenceUsers().size());

        call("bob", "POST", "conferences/" + id + "/join", "{\"listenerMode\":false}");
        awaitEvent(ParticipantUpdatedEvent.class);
        // Bounded at 50 steps, so a missing event fails the count assertion instead of hanging.
        for (int i = 0; i < 50 && count(ConferenceUserJoinedEvent.class) < 3; i++) step();
        // Bob's join replaces the user info of the existing user object rather than adding a
        // second user.
        assertSame(invited, service.findUserById("bob"));
        assertNotSame(info, invited.getUserInfo());
        assertEquals(2, service.getConferenceUsers().size());
        // the stream and the participant push both tell that bob joined, with bob's stream
        assertEquals(3, count(ConferenceUserJoinedEvent.class));
        // The event carries the very stream instance held in the stream map, not a copy.
        assertSame(service.getMapOfStreams().get("bob"), lastEvent(ConferenceUserJoinedEvent.class).getStream());
    }

    @Test
    public void declineIsReportedUntilTheTimeoutFired() throws Throwable {
        service.setTimeOut(30000);
        String id = createAndJoin();
        // Subscribing keeps the local user among the server's followers after it leaves, so
        // carol's later decline still reaches it as a ParticipantUpdatedEvent.
        await(service.subscribe(id));
        await(service.invite(Arrays.asList("bob", "carol")));

        call("bob", "POST", "conferences/" + id + "/decline", null);
        ConferenceUserCallDeclinedEvent declined = awaitEvent(ConferenceUserCallDeclinedEvent.class);
        assertEquals("bob", declined.getUserId());
        assertEquals(id, declined.getConfId());
        assertEquals("DECLINE", declined.getStatus());

        // Idles for the full 30000 ms set above, so the timeout fires and the service leaves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30000));
        awaitEvent(ConferenceLeftSuccessEvent.class);
        // Cleared so that lastEvent below sees only what carol's decline produced.
        clearEvents();
        call("carol", "POST", "conferences/" + id + "/decline", null);
        awaitEvent(ParticipantUpdatedEvent.class);
        step();
        assertNull(lastEvent(ConferenceUserCallDeclinedEvent.class));
    }

    @Test
    public void statsAndQualityOfTheCurrentConferenceAreReported() throws Throwable {
        service.setStatEnabled(true);
        createAndJoin();
        // With only the local user joined, the server's score is max(1, 5 - 0.5 × 0) = 5.0, and
        // any score of at least 4 is reported as ULTRA_HIGH.
        assertEquals(5.0f, awaitEvent(QualityIndicators.class).getScore(), 0);
        assertEquals("ULTRA_HIGH", awaitEvent(ConferenceUserQualityUpdatedEvent.class).getUser().getQuality());

        clearEvents();
        // The server answers {"confId":"conf-N","confAlias":...}; splitting on quotes gives "{",
        // "confId", ":", "conf-N", …, so index 3 is the id.
        String other = call("bob", "POST", "conferences", "{\"stats\":true}").split("\"")[3];
        await(service.subscribe(other));
        call("bob", "POST", "conferences/" + other + "/join", "{\"listenerMode\":false}");
        // The other conference's stats still arrive because of the subscription, but they yield no
        // QualityIndicators, which are only made for the current conference.
        awaitEvent(ConferenceStatsEvent.class);
        step();
        assertNull(lastEvent(QualityIndicators.class));
    }

    @Test
    public void ownConferenceStartedCreatesTheConference() throws Throwable {
        String id = call("bob", "POST", "conferences", "{}").split("\"")[3];
        // A call subscriber receives OwnConferenceStartedEvent when the first user joins, just as
        // the owner does.
        await(service.subscribeForCall(id));
        assertFalse(service.isLive());

        call("bob", "POST", "conferences/" + id + "/join", "{\"listenerMode\":false}");
        // Bounded at 100 steps; being live shows the pushed conference was created on the service.
        for (int i = 0; i < 100 && !service.isLive(); i++) step();
        assertEquals(id, service.getConference().getConferenceInfos().getConferenceId());
    }

    @Test
    public void uploadTokenIsStoredAndARefusalAsksForALogin() throws Throwable {
        UserService users = new UserService(sdk);
        users.getUploadToken();
        String token = awaitEvent(GetTokenUploadSuccessEvent.class).getUploadToken();
        // The suffix is a counter shared with conference ids, so only the prefix can be checked.
        assertTrue(token.startsWith("upload-" + ME));
        step();
        assertEquals(token, CalvofenPreferences.uploadToken());

        // The server returns 403 only when the X-User-Id header is missing or empty, so clearing
        // the id leaves the request without a user; the SDK reports that 403 as both events below.
        CalvofenPreferences.setId("");
        users.getUploadToken();
        assertEquals("New login required", awaitEvent(NewLoginRequiredEvent.class).getMessage());
        assertEquals("403", awaitEvent(GetUploadTokenErrorEvent.class).getMessage());
    }
}
