/*
 * Declares the conference operations the SDK offers callers: joining, creating, listening to and
 * leaving rooms, mute and volume control, audio routes, camera and video rendering, invitations
 * and conference history and status. Operations that reach the server or media stack return a
 * Promise that resolves later, while state queries such as isMuted or getCurrentConferenceId
 * answer at once. Implementations hold the current conference state that these queries read.
 */
package calvofen.com.sdk.core.services;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.calvofen.android.media.Media;
import com.calvofen.android.media.MediaStream;
import com.calvofen.android.media.VideoRenderer;
import com.calvofen.android.media.video.EglBase;

import eu.codlab.simplepromise.Promise;

import java.util.List;

import calvofen.com.sdk.events.success.ConferenceRefreshedEvent;
import calvofen.com.sdk.events.success.ConferenceUsersInvitedEvent;
import calvofen.com.sdk.events.success.DeclineConferenceResultEvent;
import calvofen.com.sdk.events.success.GetConferenceHistoryEvent;
import calvofen.com.sdk.events.success.GetConferenceStatusEvent;
import calvofen.com.sdk.models.abs.ConferenceUser;
import calvofen.com.sdk.models.impl.DefaultConferenceUser;

public interface SdkConferenceService {
    /**
     * Two shared integer constants that any implementation or caller can read through the
     * interface.
     */
    int MUTE_FACTOR = 10_000;
    int UNMUTE_FACTOR = 1;


    void setListenerMode(boolean ignore);

    Promise<Boolean> listenConference(String conferenceId);


    int getSdkPeerVuMeter(String userId);

    /**
     * returns current join conference id
     */
    String getCurrentConferenceId();


    /**
     * returns the size of the conference room
     */
    int getConferenceRoomSize();

    /**
     * server http promise for conference history
     *
     * @param conferenceId
     */
    Promise<GetConferenceHistoryEvent> conferenceHistory(String conferenceId);

    /**
     * returns the current speaker
     */
    String currentSpeaker();

    ConferenceUser findUserById(String userId);

    Promise<Boolean> sendBroadcastMessage(String message);

    Promise<Boolean> leave();

    Promise<Boolean> join(String conferenceId);

    Promise<Boolean> joinCalvofenConference(String url);

    void register();

    void unregister();

    Promise<Boolean> create();

    Promise<Boolean> demo();

    Promise<Boolean> logout();

    Promise<Boolean> replay(String roomName, long replayAt);

    boolean muteConference(boolean mute);

    boolean isMuted();

    boolean isUserMuted(String id);

    Promise<GetConferenceStatusEvent> getConferenceStatus(String conferenceId);

    boolean muteUser(String userId, boolean mute);

    String getAliasId();

    Promise<Boolean> switchCamera();

    String getConferenceId();

    List<Media.AudioRoute> getAvailableRoutes();

    Media.AudioRoute currentRoute();

    boolean setAudioRoute(Media.AudioRoute route);

    void toggleRecording();

    boolean changePeerPosition(String userId, double x, double y);

    /**
     * May return null, so callers must check before iterating.
     */
    @Nullable
    List<DefaultConferenceUser> getConferenceUsers();

    void toggleVideo();

    boolean isLive();

    boolean isListenerMode();

    Promise<Boolean> subscribe(String conferenceId);

    Promise<Boolean> unSubscribe();

    Promise<Boolean> subscribeForCall(String userId);

    Promise<Boolean> unSubscribeFromCall(String userId);

    /**
     * The same stream and listener pair is meant to be passed back to unAttachMediaStream to
     * detach it.
     */
    boolean attachMediaStream(MediaStream stream, VideoRenderer.Callbacks listener);

    boolean unAttachMediaStream(MediaStream stream, VideoRenderer.Callbacks listener);

    Promise<DeclineConferenceResultEvent> decline(String conferenceId);

    /**
     * Resolves to a list of refresh events for the given user IDs; the list argument must not be
     * null.
     */
    Promise<List<ConferenceRefreshedEvent>> invite(@NonNull List<String> users);

    EglBase.Context getEglContext();

    boolean setTimeOut(long milliseconds);

    /**
     * Get the timeout
     * @return the timeout time in milliseconds
     */
    long getTimeout();

    Promise<ConferenceUsersInvitedEvent> getInvitedUsers();
}
