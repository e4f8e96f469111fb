/*
 * Tests what ConferenceService does during a call: recording, video and camera, muting against
 * permissions, peer placement and audio routes, listener mode, peer and screen streams, status and
 * history, subscriptions, broadcasts and conference state. joinWithBob puts a second user into the
 * local conference over HTTP, so calls that need a peer have one. Results are read from awaited
 * promises, from the events SdkTestCase records and from the service's own state. Several tests
 * clear events after joining, so later lookups only see what the action under test posted.
 */
package calvofen.com.sdk.core.services;

import android.Manifest;

import com.calvofen.android.media.Media;
import com.calvofen.android.media.MediaStream;
import com.calvofen.android.media.VideoRenderer;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import calvofen.com.sdk.SdkTestCase;
import calvofen.com.sdk.core.ConferenceSimpleState;
import calvofen.com.sdk.core.preferences.CalvofenPreferences;
import calvofen.com.sdk.events.error.GetConferenceHistoryErrorEvent;
import calvofen.com.sdk.events.error.GetConferenceStatusErrorEvent;
import calvofen.com.sdk.events.error.PermissionRefusedEvent;
import calvofen.com.sdk.events.error.SubscribeForCallConferenceErrorEvent;
import calvofen.com.sdk.events.promises.NotInConferenceException;
import calvofen.com.sdk.events.promises.PromiseGetConferenceStatusErrorEventException;
import calvofen.com.sdk.events.promises.PromisePermissionRefusedEventException;
import calvofen.com.sdk.events.success.CameraSwitchSuccessEvent;
import calvofen.com.sdk.events.success.ConferenceUserJoinedEvent;
import calvofen.com.sdk.events.success.ConferenceUserLeftEvent;
import calvofen.com.sdk.events.success.ConferenceUserUpdatedEvent;
import calvofen.com.sdk.events.success.ConferenceUsersInvitedEvent;
import calvofen.com.sdk.events.success.GetConferenceStatusEvent;
import calvofen.com.sdk.events.success.ScreenStreamAddedEvent;
import calvofen.com.sdk.events.success.ScreenStreamRemovedEvent;
import calvofen.com.sdk.events.success.SendBroadcastResultEvent;
import calvofen.com.sdk.events.success.StartRecordingResultEvent;
import calvofen.com.sdk.events.success.StartVideoAnswerEvent;
import calvofen.com.sdk.events.success.StopRecordingResultEvent;
import calvofen.com.sdk.events.success.StopVideoAnswerEvent;
import calvofen.com.sdk.events.success.SubscribeConferenceEvent;
import calvofen.com.sdk.events.success.SubscribeForCallConferenceAnswerEvent;
import calvofen.com.sdk.events.success.UnSubscribeConferenceAnswerEvent;
import calvofen.com.sdk.events.success.UnSubscribeFromConferenceAnswerEvent;
import calvofen.com.sdk.json.ConferenceInfos;
import calvofen.com.sdk.json.RecordingStatusUpdateEvent;
import calvofen.com.sdk.models.HistoryConference;
import calvofen.com.sdk.models.RecordingStatus;
import calvofen.com.sdk.models.impl.DefaultConferenceUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class InCallTest extends SdkTestCase {
    /**
     * An empty implementation, passed only so attach and unattach have a renderer argument.
     */
    private final VideoRenderer.Callbacks mRenderer = new VideoRenderer.Callbacks() {
    };

    /**
     * Creates and joins, adds a second user over HTTP and waits until the service lists them. It
     * then steps once more so work queued by that join also runs, and returns the conference id.
     */
    private String joinWithBob() throws Throwable {
        String id = createAndJoin();
        call("bob", "POST", "conferences/" + id + "/join", "{\"listenerMode\":false}");
        awaitUser("bob");
        step();
        return id;
    }

    @Test
    public void recordingFollowsTheServersStatusPush() throws Throwable {
        createAndJoin();

        // Nothing is recording yet, so the toggle starts. The result event and the server's status
        // push arrive separately, so both are awaited.
        service.toggleRecording();
        assertTrue(awaitEvent(StartRecordingResultEvent.class).isSuccess());
        assertEquals("RECORDING", awaitEvent(RecordingStatusUpdateEvent.class).getRecordingStatus());
        assertEquals(RecordingStatus.RECORDING, service.getConference().getRecordingStatus());
        assertEquals(ME, service.getConference().getRecordingUser());
        // The user who started the recording, here ME, is marked as its owner.
        assertTrue(service.findUserById(ME).isRecordingOwner());

        // the server refuses a second start: false, and the result is posted once
        clearEvents();
        // Events were just cleared, so count sees exactly the one result posted for this refused
        // start.
        assertFalse(await(service.startRecording()));
        assertEquals(1, count(StartRecordingResultEvent.class));
        assertFalse(lastEvent(StartRecordingResultEvent.class).isSuccess());

        clearEvents();
        // The status is now RECORDING, so the same toggle stops.
        service.toggleRecording();
        assertTrue(awaitEvent(StopRecordingResultEvent.class).isSuccess());
        assertEquals("NOT_RECORDING", awaitEvent(RecordingStatusUpdateEvent.class).getRecordingStatus());
        // Stopping clears both the conference's recording user and the owner flag.
        assertNull(service.getConference().getRecordingUser());
        assertFalse(service.findUserById(ME).isRecordingOwner());
    }

    @Test
    public void videoNeedsTheCamera() throws Throwable {
        // The camera is denied before joining; startVideo then rejects with a permission event
        // naming the camera, and video stays off.
        shadowOf(application).denyPermissions(Manifest.permission.CAMERA);
        createAndJoin();
        try {
            await(service.startVideo());
            fail("video must need the camera");
        } catch (PromisePermissionRefusedEventException expected) {
            assertEquals(PermissionRefusedEvent.Permission.CAMERA, expected.getEvent().getPermission());
        }
        assertFalse(service.isVideoOn());
    }

    @Test
    public void videoStartsSwitchesCameraAndStops() throws Throwable {
        createAndJoin();
        // Cleared after the join, so the ConferenceUserUpdatedEvent awaited below comes from the
        // video start, not from joining.
        clearEvents();

        assertTrue(await(service.startVideo()));
        assertTrue(awaitEvent(StartVideoAnswerEvent.class).isSuccess());
        assertTrue(service.isVideoOn());
        // the server's new offer for the local user is answered
        assertEquals(ME, awaitEvent(ConferenceUserUpdatedEvent.class).getUser().getUserId());

        assertTrue(await(service.switchCamera()));
        // After one switch the answer reports a camera that is not front-facing.
        assertFalse(awaitEvent(CameraSwitchSuccessEvent.class).isFrontCamera());

        // Video is on, so toggleVideo stops it.
        service.toggleVideo();
        assertTrue(awaitEvent(StopVideoAnswerEvent.class).isSuccess());
        assertFalse(service.isVideoOn());
    }

    @Test(expected = NotInConferenceException.class)
    public void stopVideoOutsideAConferenceRejects() throws Throwable {
        // Outside a conference stopVideo rejects with NotInConferenceException, which await
        // rethrows to satisfy the expected exception.
        await(service.stopVideo());
    }

    @Test
    public void unmutingNeedsTheMicrophone() throws Throwable {
        shadowOf(application).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // Before any conference, unmuting returns true even without the microphone, yet joining
        // without it leaves the service muted.
        assertTrue(service.muteConference(false));
        createAndJoin();
        assertTrue(service.isMuted());
        clearEvents();

        // Inside the conference, unmuting without the microphone returns false, posts the refusal
        // and keeps the mute.
        assertFalse(service.muteConference(false));
        assertEquals(PermissionRefusedEvent.Permission.MICROPHONE, awaitEvent(PermissionRefusedEvent.class).getPermission());
        assertTrue(service.isMuted());

        shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // After granting the microphone, unmuting and muting both succeed and take effect.
        assertTrue(service.muteConference(false));
        assertFalse(service.isMuted());
        assertTrue(service.muteConference(true));
        assertTrue(service.isMuted());
    }

    @Test
    public void peersAreMutedPlacedAndHeard() throws Throwable {
        // Before joining, ME is the current speaker, no peer can be placed and no audio route can
        // be chosen.
        assertEquals(ME, service.currentSpeaker());
        assertFalse(service.changePeerPosition("bob", 1, 0.5));
        assertTrue(service.getAvailableRoutes().isEmpty());
        assertFalse(service.setAudioRoute(Media.AudioRoute.ROUTE_PHONE));

        joinWithBob();
        assertEquals(ME, service.currentSpeaker());
        // Once the peer is placed, the test expects its meter at 150 and the peer as current
        // speaker.
        assertTrue(service.changePeerPosition("bob", 0.5, 0.5));
        assertEquals(150, service.getSdkPeerVuMeter("bob"));
        assertEquals("bob", service.currentSpeaker());

        // Muting the peer returns the speaker role to ME; an unknown id is refused and reports as
        // not muted.
        assertTrue(service.muteUser("bob", true));
        assertTrue(service.isUserMuted("bob"));
        assertEquals(ME, service.currentSpeaker());
        assertFalse(service.muteUser("nobody", true));
        assertFalse(service.isUserMuted("nobody"));

        // Once joined, the phone is the only route offered, and choosing it makes it the current
        // route.
        assertEquals(Collections.singletonList(Media.AudioRoute.ROUTE_PHONE), service.getAvailableRoutes());
        assertTrue(service.setAudioRoute(Media.AudioRoute.ROUTE_PHONE));
        assertEquals(Media.AudioRoute.ROUTE_PHONE, service.currentRoute());
    }

    @Test
    public void listenerModeAppliesToMediaCreatedAfterwards() throws Throwable {
        String id = createAndJoin();
        // Turned on during a call, listener mode leaves the live media unmuted. Turned on before
        // the next join, it makes the new media start muted.
        service.setListenerMode(true);
        assertFalse(service.isMuted());
        assertTrue(await(service.leave()));

        service.setListenerMode(true);
        assertTrue(await(service.joinCalvofenConference(id)));
        assertTrue(service.isMuted());
    }

    @Test
    public void streamsFollowThePeers() throws Throwable {
        // Attaching fails before any conference exists.
        assertFalse(service.attachMediaStream(new MediaStream(ME), mRenderer));
        String id = joinWithBob();
        // The stream in the peer's join event is the same one the service keeps under the peer's
        // id.
        MediaStream stream = awaitEvent(ConferenceUserJoinedEvent.class).getStream();
        assertEquals(stream, service.getMapOfStreams().get("bob"));
        assertTrue(service.attachMediaStream(stream, mRenderer));
        assertTrue(service.unAttachMediaStream(stream, mRenderer));

        // A screen share started by the peer over HTTP posts ScreenStreamAddedEvent with its id.
        call("bob", "POST", "conferences/" + id + "/screen", null);
        assertEquals("bob", awaitEvent(ScreenStreamAddedEvent.class).getUserId());

        // The peer's leave removes its screen stream and reports it with status LEFT. The peer is
        // also dropped from the users and from the stream map.
        call("bob", "POST", "conferences/" + id + "/leave", null);
        assertEquals("bob", awaitEvent(ScreenStreamRemovedEvent.class).getUserId());
        DefaultConferenceUser left = awaitEvent(ConferenceUserLeftEvent.class).getUser();
        assertEquals("bob", left.getUserId());
        assertEquals("LEFT", left.getStatus());
        assertNull(service.findUserById("bob"));
        assertFalse(service.getMapOfStreams().containsKey("bob"));
    }

    @Test
    public void statusInvitedUsersAndHistoryComeFromTheServer() throws Throwable {
        String id = createAndJoin();
        await(service.invite(Arrays.asList("bob")));

        // After the invite, the status lists two users, with the invited one second and still
        // CONNECTING.
        List<DefaultConferenceUser> users = await(service.getConferenceStatus(id)).getConferenceUsers();
        assertEquals(2, users.size());
        assertEquals("CONNECTING", users.get(1).getStatus());
        Iterator<DefaultConferenceUser> invited = await(service.getInvitedUsers()).getUsers().iterator();
        assertEquals("bob", invited.next().getUserId());
        assertFalse(invited.hasNext());
        List<HistoryConference> history = await(service.conferenceHistory(id)).getHistory();
        // The history's last entry names who invited and which user was invited.
        assertEquals("invited by " + ME, history.get(history.size() - 1).getType());
        assertEquals("bob", history.get(history.size() - 1).getUserId());
    }

    @Test
    public void statusInvitedUsersAndHistoryPostTheirErrors() throws Throwable {
        try {
            // For an unknown conference, status rejects with its typed exception and history
            // rejects with some exception; each one posts a 404 event first.
            await(service.getConferenceStatus("conf-unknown"));
            fail("an unknown conference has no status");
        } catch (PromiseGetConferenceStatusErrorEventException expected) {
            assertEquals("404", awaitEvent(GetConferenceStatusErrorEvent.class).getMessage());
        }
        try {
            await(service.conferenceHistory("conf-unknown"));
            fail("an unknown conference has no history");
        } catch (Exception expected) {
            assertEquals("404", awaitEvent(GetConferenceHistoryErrorEvent.class).getMessage());
        }
        createAndJoin();
        // With the stored id emptied, the invited-users request is refused, and the posted event
        // carries null instead of a user list.
        CalvofenPreferences.setId("");
        try {
            await(service.getInvitedUsers());
            fail("the server refuses an unknown caller");
        } catch (Exception expected) {
            assertNull(awaitEvent(ConferenceUsersInvitedEvent.class).getUsers());
        }
    }

    @Test
    public void subscribersReceiveTheConferencesEndWhichClosesMedia() throws Throwable {
        createAndJoin();
        // ME stays in its own conference while subscribing to another user's conference.
        String id = otherUsersConference("bob");
        assertTrue(await(service.subscribe(id)));
        assertEquals(id, awaitEvent(SubscribeConferenceEvent.class).getSubscribeConference().getConferenceId());

        // When that conference's owner leaves, the subscription delivers ConferenceInfos for it.
        // The service then reports no conference and no streams, so the notice also closes the
        // local call.
        call("bob", "POST", "conferences/" + id + "/leave", null);
        assertEquals(id, awaitEvent(ConferenceInfos.class).getConferenceId());
        assertFalse(service.isInConference());
        assertTrue(service.getMapOfStreams().isEmpty());
    }

    @Test
    public void unsubscribeLeavesTheCurrentConference() throws Throwable {
        String id = createAndJoin();
        await(service.subscribe(id));

        // The first unsubscribe succeeds. A second one still resolves true, but its posted answer
        // reports failure, so success has to be read from the event.
        assertTrue(await(service.unSubscribe()));
        assertTrue(awaitEvent(UnSubscribeConferenceAnswerEvent.class).isSuccess());
        clearEvents();
        assertTrue(await(service.unSubscribe()));
        assertFalse(awaitEvent(UnSubscribeConferenceAnswerEvent.class).isSuccess());
    }

    @Test
    public void subscribesForACall() throws Throwable {
        String id = otherUsersConference("bob");
        // Subscribing and unsubscribing for a call each echo the conference id in their answer
        // events.
        assertTrue(await(service.subscribeForCall(id)));
        assertEquals(id, awaitEvent(SubscribeForCallConferenceAnswerEvent.class).getConferenceId());
        assertTrue(await(service.unSubscribeFromCall(id)));
        assertEquals(id, awaitEvent(UnSubscribeFromConferenceAnswerEvent.class).getConferenceId());

        try {
            // An unknown id rejects, and the posted error carries both the id and 404.
            await(service.subscribeForCall("conf-unknown"));
            fail("an unknown conference cannot be followed");
        } catch (Exception expected) {
            SubscribeForCallConferenceErrorEvent error = awaitEvent(SubscribeForCallConferenceErrorEvent.class);
            assertEquals("conf-unknown", error.getConferenceId());
            assertEquals("404", error.getMessage());
        }
    }

    @Test
    public void broadcastsInTheConference() throws Throwable {
        try {
            // Outside a conference the broadcast rejects before any result event is posted.
            await(service.sendBroadcastMessage("hello"));
            fail("a broadcast needs a conference");
        } catch (NotInConferenceException expected) {
            assertNull(lastEvent(SendBroadcastResultEvent.class));
        }
        String id = createAndJoin();

        assertTrue(await(service.sendBroadcastMessage("hello")));
        assertTrue(awaitEvent(SendBroadcastResultEvent.class).isSuccess());
        List<HistoryConference> history = await(service.conferenceHistory(id)).getHistory();
        // The server records the broadcast in history as "broadcast " followed by the message.
        assertEquals("broadcast hello", history.get(history.size() - 1).getType());
    }

    @Test
    public void conferenceStateFollowsTheJoin() throws Throwable {
        // Before joining: type NONE, not live, room size 0 and no user entry for ME.
        assertEquals(ConferenceSimpleState.NONE, service.getConferenceType());
        assertFalse(service.isLive());
        assertEquals(0, service.getConferenceRoomSize());
        assertNull(service.getUser(ME));

        joinWithBob();
        assertEquals(ConferenceSimpleState.CONFERENCE, service.getConferenceType());
        assertTrue(service.isLive());
        // The room size counts both users, ME and the joined peer.
        assertEquals(2, service.getConferenceRoomSize());
        // The test expects findUserById to match ME in upper case while getUser does not, so only
        // getUser compares case exactly.
        assertNotNull(service.findUserById("ALICE"));
        assertNull(service.getUser("ALICE"));
        assertEquals(ME, service.getUser(ME).getUserId());
        // Once joined, both conference id getters return the same id.
        assertEquals(service.getConferenceId(), service.getCurrentConferenceId());
    }
}
