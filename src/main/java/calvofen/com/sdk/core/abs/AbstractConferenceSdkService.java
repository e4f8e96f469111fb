/*
 * Drives a client's conference lifecycle. Each public operation asks the observable provider for
 * an Rx observable, runs it on a background scheduler, observes it on the Android main thread,
 * settles a Promise and mirrors the outcome as an EventBus event. Shared state (the current
 * DefaultConference, conference id and alias, the Media engine and the video, microphone, listener
 * and in-conference flags) is built by joinCalvofenConference through initMedia and torn down by
 * closeMedia, which leave, conference-end events and a failed join call. Bus handlers for SDP
 * offers, participant updates, invitations, quality and recording changes edit the participant
 * list inside the subclass's start/commit transaction pair and send SDP answers back through
 * answer. invite schedules a TimeoutRunnable that a remote user connecting or streaming cancels,
 * and subclasses supply the conference and user factories, the transaction hooks, the SDK flag and
 * the demo handling.
 */
package calvofen.com.sdk.core.abs;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.calvofen.android.media.Media;
import com.calvofen.android.media.MediaException;
import com.calvofen.android.media.MediaStream;
import com.calvofen.android.media.VideoRenderer;
import com.calvofen.android.media.peer.PendingPeerCallback;
import com.calvofen.android.media.peer.SdpCandidate;
import com.calvofen.android.media.peer.SdpDescription;
import com.calvofen.android.media.peer.SdpMessage;
import com.calvofen.android.media.settings.AudioSettings;
import com.calvofen.android.media.video.CameraEnumerationAndroid;
import com.calvofen.android.media.video.EglBase;
import com.calvofen.android.media.video.VideoCapturerAndroid;
import com.calvofen.kernel.R;

import eu.codlab.simplepromise.Promise;
import eu.codlab.simplepromise.solve.ErrorPromise;
import eu.codlab.simplepromise.solve.PromiseExec;
import eu.codlab.simplepromise.solve.PromiseSolver;
import eu.codlab.simplepromise.solve.Solver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import calvofen.com.sdk.audio.MessagingEnvironment;
import calvofen.com.sdk.core.ConferenceSimpleState;
import calvofen.com.sdk.core.CalvofenSdkTemplate;
import calvofen.com.sdk.core.preferences.CalvofenPreferences;
import calvofen.com.sdk.core.services.AbstractCalvofenClientService;
import calvofen.com.sdk.core.services.SdkConferenceService;
import calvofen.com.sdk.core.services.TimeoutRunnable;
import calvofen.com.sdk.events.error.CameraSwitchErrorEvent;
import calvofen.com.sdk.events.error.ConferenceCreatedError;
import calvofen.com.sdk.events.error.ConferenceJoinedError;
import calvofen.com.sdk.events.error.ConferenceLeftError;
import calvofen.com.sdk.events.error.GetConferenceHistoryErrorEvent;
import calvofen.com.sdk.events.error.GetConferenceStatusErrorEvent;
import calvofen.com.sdk.events.error.ParticipantAddedErrorEvent;
import calvofen.com.sdk.events.error.PermissionRefusedEvent;
import calvofen.com.sdk.events.error.ReplayConferenceErrorEvent;
import calvofen.com.sdk.events.error.SdkLogoutErrorEvent;
import calvofen.com.sdk.events.error.SubscribeConferenceErrorEvent;
import calvofen.com.sdk.events.error.SubscribeForCallConferenceErrorEvent;
import calvofen.com.sdk.events.error.UnsubscribeFromCallConferenceErrorEvent;
import calvofen.com.sdk.events.promises.InConferenceException;
import calvofen.com.sdk.events.promises.NotInConferenceException;
import calvofen.com.sdk.events.promises.PromiseConferenceJoinedErrorException;
import calvofen.com.sdk.events.promises.PromiseDeclineConferenceResultEventException;
import calvofen.com.sdk.events.promises.PromiseGetConferenceStatusErrorEventException;
import calvofen.com.sdk.events.promises.PromiseParticipantAddedErrorEventException;
import calvofen.com.sdk.events.promises.PromisePermissionRefusedEventException;
import calvofen.com.sdk.events.success.AddConferenceParticipantResultEvent;
import calvofen.com.sdk.events.success.CameraSwitchSuccessEvent;
import calvofen.com.sdk.events.success.ConferenceCreationSuccess;
import calvofen.com.sdk.events.success.ConferenceDestroyedPushEvent;
import calvofen.com.sdk.events.success.ConferenceEndedEvent;
import calvofen.com.sdk.events.success.ConferenceJoinedSuccessEvent;
import calvofen.com.sdk.events.success.ConferenceLeftSuccessEvent;
import calvofen.com.sdk.events.success.ConferencePreJoinedEvent;
import calvofen.com.sdk.events.success.ConferenceRefreshedEvent;
import calvofen.com.sdk.events.success.ConferenceStatsEvent;
import calvofen.com.sdk.events.success.ConferenceUserAddedEvent;
import calvofen.com.sdk.events.success.ConferenceUserCallDeclinedEvent;
import calvofen.com.sdk.events.success.ConferenceUserJoinedEvent;
import calvofen.com.sdk.events.success.ConferenceUserLeftEvent;
import calvofen.com.sdk.events.success.ConferenceUserQualityUpdatedEvent;
import calvofen.com.sdk.events.success.ConferenceUserUpdatedEvent;
import calvofen.com.sdk.events.success.ConferenceUsersInvitedEvent;
import calvofen.com.sdk.events.success.DeclineConferenceResultEvent;
import calvofen.com.sdk.events.success.GetConferenceHistoryEvent;
import calvofen.com.sdk.events.success.GetConferenceStatusEvent;
import calvofen.com.sdk.events.success.InvitationReceived;
import calvofen.com.sdk.events.success.OfferCreatedEvent;
import calvofen.com.sdk.events.success.OwnConferenceStartedEvent;
import calvofen.com.sdk.events.success.ParticipantAddedEvent;
import calvofen.com.sdk.events.success.ParticipantUpdatedEvent;
import calvofen.com.sdk.events.success.QualityIndicators;
import calvofen.com.sdk.events.success.QualityUpdatedEvent;
import calvofen.com.sdk.events.success.RecordingStatusUpdate;
import calvofen.com.sdk.events.success.ReplayConferenceEvent;
import calvofen.com.sdk.events.success.ResumeConference;
import calvofen.com.sdk.events.success.ScreenStreamAddedEvent;
import calvofen.com.sdk.events.success.ScreenStreamRemovedEvent;
import calvofen.com.sdk.events.success.SdkLogoutSuccessEvent;
import calvofen.com.sdk.events.success.SendBroadcastResultEvent;
import calvofen.com.sdk.events.success.StartRecordingResultEvent;
import calvofen.com.sdk.events.success.StartVideoAnswerEvent;
import calvofen.com.sdk.events.success.StopRecordingResultEvent;
import calvofen.com.sdk.events.success.StopVideoAnswerEvent;
import calvofen.com.sdk.events.success.SubscribeConferenceEvent;
import calvofen.com.sdk.events.success.SubscribeForCallConferenceAnswerEvent;
import calvofen.com.sdk.events.success.UnSubscribeConferenceAnswerEvent;
import calvofen.com.sdk.events.success.UnSubscribeFromConferenceAnswerEvent;
import calvofen.com.sdk.factories.CalvofenIntentFactory;
import calvofen.com.sdk.json.BroadcastEvent;
import calvofen.com.sdk.json.ConferenceStats;
import calvofen.com.sdk.json.ConferenceUserAdded;
import calvofen.com.sdk.json.CreateConferenceParams;
import calvofen.com.sdk.json.DeviceEvent;
import calvofen.com.sdk.json.InvitationReceivedEvent;
import calvofen.com.sdk.json.OfferCreated;
import calvofen.com.sdk.json.RecordingStatusUpdateEvent;
import calvofen.com.sdk.json.SdkConferenceInvitation;
import calvofen.com.sdk.json.SdkConferenceReplayBody;
import calvofen.com.sdk.json.StartVideoResponse;
import calvofen.com.sdk.json.StopVideoResponse;
import calvofen.com.sdk.json.UserInfo;
import calvofen.com.sdk.models.ConferenceQuality;
import calvofen.com.sdk.models.ConferenceResponse;
import calvofen.com.sdk.models.ConferenceType;
import calvofen.com.sdk.models.ConferenceUserStatus;
import calvofen.com.sdk.models.HistoryConference;
import calvofen.com.sdk.models.OfferCandidate;
import calvofen.com.sdk.models.OfferDescription;
import calvofen.com.sdk.models.RecordingStatus;
import calvofen.com.sdk.models.SubscribeConference;
import calvofen.com.sdk.models.abs.ConferenceUser;
import calvofen.com.sdk.models.impl.DefaultConference;
import calvofen.com.sdk.models.impl.DefaultConferenceUser;
import calvofen.com.sdk.networking.DeviceType;
import calvofen.com.sdk.utils.ConferenceListener;
import calvofen.com.sdk.utils.Twig;
import calvofen.com.sdk.utils.Validate;

/**
 * T is the service type handed to the superclass and to the provider; COP is the provider that
 * builds every server observable here. DemoEvent is the item type of the provider's demo
 * observable, which demo passes unchanged to the subclass's onCreateDemoSuccess.
 */
public abstract class AbstractConferenceSdkService<T, COP extends AbstractConferenceSdkObservableProvider<T, DemoEvent>, DemoEvent>
        extends AbstractCalvofenClientService<T>
        implements SdkConferenceService, ConferenceListener {

    private static final String TAG = AbstractConferenceSdkService.class.getSimpleName();
    /**
     * Built once in the constructor from string resources. In this class only its STUN host and
     * port are read, by initMedia, to build the AudioSettings of each new Media.
     */
    private final MessagingEnvironment mEnvironment;

    /**
     * Created with the service instance rather than per conference, so getEglContext returns the
     * same EGL context across joins and renderers can share it.
     */
    private EglBase mEglBase = EglBase.create();
    private CalvofenSdkTemplate mSDK;
    /**
     * Set to CONFERENCE by join and demo and to REPLAY by replay. getConferenceType still reports
     * NONE while no conference object exists, so a value left here from an earlier call is hidden
     * once closeMedia clears mConference.
     */
    private ConferenceSimpleState mConferenceType;
    /**
     * Current conference model. join, joinCalvofenConference, handleAnswer and the
     * own-conference-started handler create it through createConference when needed; closeMedia
     * sets it back to null. Participant lookups read its user list and return null when it is
     * absent.
     */
    private DefaultConference mConference;
    private ConferenceListener mListener;
    private AbstractConferenceSdkObservableProvider mConferenceObservableProvider;
    private EventBus mEventBus;
    /**
     * Audio/video engine. It is non-null only between a successful initMedia and the next
     * closeMedia, so most accessors return false, 0, an empty collection or a default route while
     * it is null.
     */
    private Media media;
    private Twig mTwig;
    /**
     * Replaced with a new list by each invitation that passes the filter in the InvitationReceived
     * handler; it then holds the inviter alone, or nothing when the inviter data is incomplete. It
     * stays null until the first such invitation.
     */
    private ArrayList<DefaultConferenceUser> mLastInvitationReceived;
    /**
     * Maps an internal user id to the external id seen on an invitation's inviter. The
     * incoming-call code reads it to replace a missing external id, or one that merely repeats the
     * user id. In the shown code entries are only added, never removed.
     */
    private Map<String, String> mCacheUserIds;

    /**
     * Kept apart from mConference's id because closeMedia clears mConference but not this field;
     * startRecording, invite, unSubscribe, broadcast, leave and answer all address the server with
     * this value.
     */
    private String mConferenceId = null;
    private String mConferenceAlias = null;
    /**
     * Sent to the server inside the DeviceEvent of a join. listenConference and replay set it to
     * true, and closeMedia resets it to false only when media existed.
     */
    private boolean listenerMode = false;
    /**
     * Startup flags passed to the Media constructor. isVideoOn also records whether the server
     * accepted the last start or stop video request; toggleVideo reads it to pick the direction.
     */
    private boolean isVideoOn = false;
    private boolean isMicrophoneOn = true;
    /**
     * Follows RecordingStatusUpdate bus events, not the results of startRecording or
     * stopRecording, so toggleRecording chooses from the last status the server pushed.
     */
    private boolean isRecording = false;
    /**
     * Raised before the join request goes out, so a second joinCalvofenConference issued while the
     * first is pending is rejected with InConferenceException. A failed join and closeMedia lower
     * it again.
     */
    private boolean inConference = false;
    /**
     * Delay handed to handler.postDelayed by sendTimeoutCallbacks, so it is in milliseconds; -1
     * means no timer is scheduled.
     */
    private long mTimeOutTimer = -1;
    protected Context mContext;
    /**
     * Most recent timer scheduled by invite. The ParticipantUpdatedEvent handler asks whether it
     * has fired; if it has, LEFT and DECLINE notifications are suppressed.
     */
    @Nullable
    private TimeoutRunnable timeoutRunnable = null;
    /**
     * Copied into CreateConferenceParams by join, so a change made through setStatEnabled affects
     * only conferences created afterwards.
     */
    private boolean mEnableStats = false;
    /**
     * Starts as the front-facing camera name. startVideo passes it to media.startVideo, and
     * setDefaultCamera can replace it before video starts.
     */
    private String mDefaultCamera;

    /**
     * The order matters: the provider gets the service before any call can use it, fields are
     * filled next, and register comes last, so bus handlers can only run once the Twig, context,
     * event bus and environment exist.
     */
    public AbstractConferenceSdkService(CalvofenSdkTemplate instance,
                                        COP conferenceObservableProvider,
                                        long timeout,
                                        T service) {
        super(instance, service);

        mCacheUserIds = new HashMap<>();
        mDefaultCamera = CameraEnumerationAndroid.getNameOfFrontFacingDevice();

        this.mConferenceObservableProvider = conferenceObservableProvider;
        // Every observable built later by mConferenceObservableProvider depends on this service,
        // so it must be set before the first request.
        mConferenceObservableProvider.setRetrofitInstantiatedProvider(getService());
        // The same SDK instance is both the ConferenceListener returned by getConferenceListener
        // and the CalvofenSdkTemplate used by logout to close the socket.
        this.mListener = instance;
        this.mSDK = instance;
        mTimeOutTimer = timeout;
        mTwig = instance.getTwig();
        this.mEventBus = EventBus.getDefault();
        mContext = instance.getApplicationContext();
        mEnvironment = new MessagingEnvironment.Builder(mContext)
                .setServerHost(R.string.session_manager_url)
                .setServerPort(R.string.connectionManagerPort)
                .setStunHost(R.string.stunHost)
                .setStunPort(R.string.stunPort)
                .build();
        // Registers this object for the @Subscribe handlers below; unregister must be called to
        // stop delivery.
        register();
    }

    @Override
    public boolean muteConference(boolean mute) {
        // if Media is on work on it first
        if (null != media) {
            // Only unmute when the media is really muted
            if (!mute && media.isMuted()) {
                // Without the permission the recording stays muted, a MICROPHONE
                // PermissionRefusedEvent is posted for the UI, and false is returned.
                if (!Validate.hasMicrophonePermissions(context)) {
                    getTwig().i("No permission for mic... please check it");
                    eventBus.post(new PermissionRefusedEvent(PermissionRefusedEvent.Permission.MICROPHONE));
                    return false;
                }

                getTwig().i("Conference unmuted");
                media.unMuteRecording();
            } else if (mute) {
                getTwig().i("Conference muted");
                media.muteRecording();
            }
        }

        // Also reached when media is null, so true does not prove that the mute state changed.
        return true;
    }

    @Override
    public boolean isMuted() {
        return null != media && media.isMuted();
    }

    @Override
    public boolean isUserMuted(String userId) {
        // findUserById matches ids without regard to case. A user who is not in the current
        // conference, or any user while there is no conference, counts as not muted.
        DefaultConferenceUser user = findUserById(userId);
        return null != user && user.isMuted();
    }

    @Override
    public void setListenerMode(boolean isListener) {
        // Changes only the microphone flag that the next initMedia reads, not listenerMode; a
        // Media instance that already exists keeps its current microphone state.
        isMicrophoneOn = !isListener;
    }

    @Override
    public boolean attachMediaStream(MediaStream stream, VideoRenderer.Callbacks render) {
        // The return value tells whether a media engine existed to attach the renderer to, not
        // whether the stream was shown.
        if (media != null) {
            media.attachMediaStream(render, stream);
        }
        return media != null;
    }

    @Override
    public boolean unAttachMediaStream(MediaStream stream, VideoRenderer.Callbacks render) {
        // Mirrors attachMediaStream: false means there was no media engine to detach from.
        if (media != null) {
            media.unattachMediaStream(render, stream);
        }
        return media != null;
    }

    @Override
    public void register() {
        registerEventBus();
    }

    @Override
    public void unregister() {
        unRegisterEventBus();
    }

    public void setDefaultCamera(String cameraName) {
        // Read by startVideo each time video starts, so a change takes effect on the next start
        // and leaves a running capture unchanged.
        mDefaultCamera = cameraName;
    }

    @Override
    public void toggleVideo() {
        // Picks stopVideo when the server last confirmed video as on, startVideo otherwise. The
        // result is only logged; the outcome reaches listeners through the StartVideoAnswerEvent
        // or StopVideoAnswerEvent those methods post.
        Promise<Boolean> promise = isVideoOn ? stopVideo() : startVideo();

        promise
                .then(new PromiseExec<Boolean, Object>() {
                    @Override
                    public void onCall(@Nullable Boolean result, @NonNull Solver<Object> solver) {
                        Log.d(TAG, "onSuccess: toggleVideo " + result);
                    }
                })
                .error(new ErrorPromise() {
                    @Override
                    public void onError(Throwable error) {
                        error.printStackTrace();
                    }
                });
    }

    @Override
    public String getCurrentConferenceId() {
        // Validate.runningOnUiThread is checked before the shared fields are read, since every
        // callback here updates them on the main thread.
        Validate.runningOnUiThread();

        // The id stored on the conference object wins; mConferenceId is the fallback, for instance
        // after closeMedia has cleared mConference or before a join response has created it.
        return mConference != null && mConference.getConferenceId() != null
                ? mConference.getConferenceId()
                : mConferenceId;
    }

    @Override
    public int getConferenceRoomSize() {
        // 0 stands for no current conference as well as for an empty room.
        return mConference != null ? mConference.getConferenceRoomSize() : 0;
    }

    @Override
    public String currentSpeaker() {
        // The first user with a non-null id becomes the candidate, then a later user replaces it
        // only with a VU meter above 100 that beats the candidate's. With A=50, B=150, C=120, A is
        // taken first, B replaces it (150>100 and 50<150), and C does not (150 is not below 120),
        // so B is returned.
        String currentSpeaker = null;

        if (null != media && null != mConference && null != mConference.getConferenceUsers()) {
            for (DefaultConferenceUser user : mConference.getConferenceUsers()) {
                if (null != user.getUserId()) {
                    int peerVuMeter = media.getPeerVuMeter(user.getUserId());
                    // The candidate's meter is read again from media on each comparison rather
                    // than cached, and a user at or below 100 can never displace the first
                    // candidate.
                    if (null == currentSpeaker || peerVuMeter > 100 && media.getPeerVuMeter(currentSpeaker) < peerVuMeter) {
                        currentSpeaker = user.getUserId();
                    }
                }
            }
        } else {
            // With no media or no user list, the local user's own id is reported as the speaker.
            currentSpeaker = CalvofenPreferences.id();
        }

        return currentSpeaker;
    }

    @NonNull
    private String currentUserOrEmpty() {
        // Returning an empty string instead of null lets the invitation filter call equals on it
        // even when no user id is stored.
        String currentUserId = CalvofenPreferences.id();
        return null != currentUserId ? currentUserId : "";
    }

    @Override
    public int getSdkPeerVuMeter(String peerId) {
        Validate.runningOnUiThread();
        // Returns 0 without media, the same value as silence.
        return media != null ? media.getPeerVuMeter(peerId) : 0;
    }


    @Override
    public DefaultConferenceUser findUserById(final String userId) {
        // Validate.notNull is applied to the id before the search, so a null id is not passed to
        // equalsIgnoreCase.
        Validate.notNull(userId, "user id");

        if (mConference != null && mConference.getConferenceUsers() != null) {

            // Guava's find returns the first element matching the predicate or the given default,
            // here null, when none does.
            return Iterables.find(mConference.getConferenceUsers(), new Predicate<DefaultConferenceUser>() {
                @Override
                public boolean apply(DefaultConferenceUser input) {
                    return userId.equalsIgnoreCase(input.getUserId());
                }
            }, null);
        }

        return null;
    }

    @Override
    public String getAliasId() {
        return mConferenceAlias;
    }

    @Override
    public String getConferenceId() {
        return mConferenceId;
    }

    @Override
    public List<Media.AudioRoute> getAvailableRoutes() {
        // A fresh empty list is returned without media, so callers may iterate without a null
        // check.
        return media != null ? media.availableRoutes() : new ArrayList<>();
    }

    @Override
    public Media.AudioRoute currentRoute() {
        // Without media the phone route is reported, the same route joinCalvofenConference sets
        // after a successful join.
        return null != media ? media.outputRoute() : Media.AudioRoute.ROUTE_PHONE;
    }

    @Override
    public EglBase.Context getEglContext() {
        return mEglBase.getEglBaseContext();
    }

    @Override
    public long getTimeout() {
        return mTimeOutTimer;
    }

    @Override
    public void toggleRecording() {
        // Chooses by isRecording, which only a RecordingStatusUpdate event changes, so two quick
        // toggles before the server's push arrives both call the same method.
        Promise<Boolean> promise = isRecording ? stopRecording() : startRecording();

        promise
                .then(new PromiseExec<Boolean, Object>() {
                    @Override
                    public void onCall(@Nullable Boolean result, @NonNull Solver<Object> solver) {
                        Log.d(TAG, "onSuccess: toggle done " + result);
                    }
                })
                .error(new ErrorPromise() {
                    @Override
                    public void onError(Throwable error) {
                        error.printStackTrace();
                    }
                });
    }

    @Override
    public boolean muteUser(@NonNull String userId, boolean mute) {
        Validate.runningOnUiThread();

        DefaultConferenceUser user = findUserById(userId);
        if (user != null) {
            getTwig().i("Setting mute property for conference participant with id " + userId + " to " + mute);
            startTransactionConferenceUser();
            user.setMuted(mute);
            media.changePeerGain(userId, mute ? MUTE_FACTOR : UNMUTE_FACTOR);
            commitTransactionConferenceUser();
        }

        return user != null;
    }

    public boolean isVideoOn() {
        return isVideoOn;
    }

    @Override
    public boolean setAudioRoute(Media.AudioRoute route) {
        Validate.runningOnUiThread();
        if (media != null) {
            getTwig().i("Changing audio route to " + route);
            media.setOutputRoute(route);
        }

        return media != null;
    }

    @Override
    public boolean setTimeOut(long timeout) {
        getTwig().i("Timeout set to " + timeout);
        mTimeOutTimer = timeout;
        return true;
    }

    @Override
    public boolean changePeerPosition(String peerId, double gain, double pan) {
        if (media != null) media.changePeerPosition(peerId, gain, pan);
        return media != null;
    }

    @NonNull
    public ConferenceSimpleState getConferenceType() {
        // Reports NONE whenever no conference object exists, even if join, demo or replay set a
        // type earlier.
        return null != getConference() && null != mConferenceType ? mConferenceType : ConferenceSimpleState.NONE;
    }

    @Nullable
    public DefaultConference getConference() {
        return mConference;
    }

    public boolean isInConference() {
        return inConference;
    }

    public int getPeerVuMeter(String peerId) {
        Validate.runningOnUiThread();

        if (media != null) {
            return media.getPeerVuMeter(peerId);
        }

        return 0;
    }

    @Nullable
    @Override
    public List<DefaultConferenceUser> getConferenceUsers() {
        // null, not an empty list, when there is no conference, unlike getMapOfStreams.
        return mConference != null ? mConference.getConferenceUsers() : null;
    }

    @NonNull
    public List<DefaultConferenceUser> getLastInvitationUsers() {
        // Holds the inviter from the last accepted invitation; the incoming-call code merges it
        // with the server's user list.
        return mLastInvitationReceived;
    }

    @Override
    public boolean isLive() {
        // True whenever a conference object exists, which can happen without a join (after an
        // own-conference-started event or an offer), so it differs from isInConference.
        return mConference != null;
    }

    @Override
    public boolean isListenerMode() {
        return listenerMode;
    }

    @Nullable
    public ConferenceUser getUser(final String userId) {
        if (mConference != null && mConference.getConferenceUsers() != null) {

            return Iterables.find(mConference.getConferenceUsers(), new Predicate<ConferenceUser>() {

                @Override
                public boolean apply(ConferenceUser input) {
                    return userId.equals(input.getUserId());
                }
            }, null);
        }

        return null;
    }

    @NonNull
    public HashMap<String, MediaStream> getMapOfStreams() {
        return media != null ? media.getMapOfStreams() : new HashMap<String, MediaStream>();
    }

    /**
     * Cancels the pending invite timer and returns this so calls can be chained.
     */
    public AbstractConferenceSdkService<T, COP, DemoEvent> cancelTimeout() {
        removeTimeoutCallbacks();
        return this;
    }

    /**
     * Receives the item emitted by the demo observable; the Promise it returns settles the Promise
     * returned by demo, errors included.
     */
    protected abstract Promise<Boolean> onCreateDemoSuccess(DemoEvent event);

    @Override
    public Promise<Boolean> listenConference(String conferenceId) {
        listenerMode = true;
        getTwig().i("Listener mode set to true");

        return joinCalvofenConference(conferenceId);
    }

    @Override
    public Promise<DeclineConferenceResultEvent> decline(final String conferenceId) {
        return new Promise<>(new PromiseSolver<DeclineConferenceResultEvent>() {
            @Override
            public void onCall(@NonNull final Solver<DeclineConferenceResultEvent> solver) {
                Observable<Response<ResponseBody>> observable = mConferenceObservableProvider.getDeclineObservable(conferenceId);

                observable
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Response<ResponseBody>>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                getTwig().e(e);

                                DeclineConferenceResultEvent event = new DeclineConferenceResultEvent(handleError(e), false);

                                mEventBus.post(event);

                                solver.reject(new PromiseDeclineConferenceResultEventException(
                                        event
                                ));
                            }

                            @Override
                            public void onNext(Response<ResponseBody> body) {
                                getTwig().i("Conference declined with id: " + conferenceId);

                                // Any response counts as delivered, so the Promise resolves, and
                                // the code check alone tells the caller whether the decline was
                                // accepted.
                                DeclineConferenceResultEvent event = new DeclineConferenceResultEvent(body.code() == 200);

                                mEventBus.post(event);

                                solver.resolve(event);
                            }
                        });
            }
        });
    }

    /**
     * Checks the camera permission, needs a live media engine and does nothing more when video is
     * already on. Otherwise it starts local capture, asks the server to start video for the local
     * user and then answers the SDP offer the server returns.
     */
    public Promise<Boolean> startVideo() {
        return new Promise<>(new PromiseSolver<Boolean>() {
            @Override
            public void onCall(@NonNull Solver<Boolean> pSolver) {
                try {
                    // Refusal posts a CAMERA PermissionRefusedEvent and rejects through the catch
                    // block below with the event wrapped.
                    if (!Validate.hasCameraPermissions(mContext)) {
                        PermissionRefusedEvent event = new PermissionRefusedEvent(PermissionRefusedEvent.Permission.CAMERA);
                        mEventBus.post(event);

                        throw new PromisePermissionRefusedEventException(event);
                    }

                    if (null == media) {
                        Log.d(TAG, "startVideo: media is null");
                        throw new MediaException("Media is null, invalid state");
                    }

                    // isVideoOn is set only after the server accepts, so a second call made while
                    // the first request is in flight passes this check.
                    if (isVideoOn) {
                        Log.d("SDKMEDIA", "startVideo: already started... please wait if you wanted to stop");
                        pSolver.resolve(true);
                        return;
                    }

                    // Local capture starts before the server request, using the camera name held
                    // in mDefaultCamera.
                    media.startVideo(mDefaultCamera);
                    // Uses mConferenceId, not getCurrentConferenceId, together with the local user
                    // id.
                    Observable<StartVideoResponse> observable = mConferenceObservableProvider.getStartVideoObservable(mConferenceId,
                            CalvofenPreferences.id());

                    observable
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<StartVideoResponse>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    mTwig.e(e);

                                    // A failed request resets the flag, posts a failed
                                    // StartVideoAnswerEvent and rejects with the original error.
                                    isVideoOn = false;


                                    StartVideoAnswerEvent event = new StartVideoAnswerEvent(false);

                                    mEventBus.post(event);

                                    pSolver.reject(e);
                                }

                                @Override
                                public void onNext(StartVideoResponse response) {

                                    // The flag and the success event come before the SDP answer,
                                    // so listeners see video as on even if the answer later fails.
                                    isVideoOn = true;

                                    StartVideoAnswerEvent event = new StartVideoAnswerEvent(true);

                                    mEventBus.post(event);

                                    // The server's reply holds an SDP offer and candidates for the
                                    // local user; createVideoAnswer answers it, and its outcome
                                    // does not change the Promise, which resolves true either way.
                                    createVideoAnswer(response.getUserId(), response.getDescription(), response.getCandidates())
                                            .then(new PromiseExec<Boolean, Object>() {
                                                @Override
                                                public void onCall(@Nullable Boolean result, @NonNull Solver<Object> solver) {
                                                    pSolver.resolve(true);
                                                }
                                            })
                                            .error(new ErrorPromise() {
                                                @Override
                                                public void onError(Throwable error) {
                                                    error.printStackTrace();

                                                    pSolver.resolve(true);
                                                }
                                            });
                                }
                            });

                } catch (PromisePermissionRefusedEventException e) {
                    pSolver.reject(e);
                } catch (MediaException e) {
                    pSolver.reject(e);
                } catch (Exception e) {
                    pSolver.reject(e);
                }
            }
        });
    }

    /**
     * Stops local video and asks the server to stop it for the local user, then answers the
     * renegotiation offer in the reply. When not in a conference the local video is still stopped
     * and the Promise rejects with NotInConferenceException.
     */
    public Promise<Boolean> stopVideo() {
        return new Promise<>(new PromiseSolver<Boolean>() {
            @Override
            public void onCall(@NonNull Solver<Boolean> pSolver) {
                try {
                    // Read before the in-conference check; the server call uses this value, which
                    // falls back to mConferenceId when the conference object lacks an id.
                    String currentConferenceId = getCurrentConferenceId();

                    // The local camera is released even though there is no conference to tell.
                    if (!isInConference()) {
                        Log.d(TAG, "stopVideo: not in conf");
                        if (null != media) {
                            media.stopVideo();
                        }

                        throw new NotInConferenceException();
                    }

                    if (null == media) {
                        Log.d(TAG, "stopVideo: media is null");
                        throw new MediaException("media is null");
                    }

                    // Capture stops at once, before the server answers; the onNext path calls
                    // stopVideo again after the server accepts.
                    media.stopVideo();
                    Observable<StopVideoResponse> observable = mConferenceObservableProvider.getStopVideoObservable(currentConferenceId, CalvofenPreferences.id());
                    observable
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<StopVideoResponse>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    getTwig().e(e);

                                    StopVideoAnswerEvent event = new StopVideoAnswerEvent(false);

                                    mEventBus.post(event);

                                    pSolver.reject(e);
                                }

                                @Override
                                public void onNext(StopVideoResponse response) {
                                    media.stopVideo();
                                    // Cleared only on a successful reply; a failed request leaves
                                    // isVideoOn true although local capture was already stopped
                                    // above.
                                    isVideoOn = false;

                                    StopVideoAnswerEvent event = new StopVideoAnswerEvent(true);

                                    mEventBus.post(event);

                                    // As in startVideo, the Promise resolves true whether or not
                                    // the renegotiation answer succeeds.
                                    createVideoAnswer(response.getUserId(), response.getDescription(), response.getCandidates())
                                            .then(new PromiseExec<Boolean, Object>() {
                                                @Override
                                                public void onCall(@Nullable Boolean result, @NonNull Solver<Object> solver) {
                                                    pSolver.resolve(true);
                                                }
                                            })
                                            .error(new ErrorPromise() {
                                                @Override
                                                public void onError(Throwable error) {
                                                    error.printStackTrace();

                                                    pSolver.resolve(true);
                                                }
                                            });
                                }
                            });
                } catch (MediaException e) {
                    pSolver.reject(e);
                } catch (NotInConferenceException e) {
                    pSolver.reject(e);
                } catch (Exception e) {
                    pSolver.reject(e);
                }

            }
        });
    }

    /**
     * Converts the server's offer description and candidates into SDP objects, has media create an
     * answer for the peer, then sends that answer through answer. Resolves true when the server
     * accepts it and false on any server failure; rejects only when media is missing.
     */
    private Promise<Boolean> createVideoAnswer(final String userId, OfferDescription offerDescription, List<OfferCandidate> candidates) {
        return new Promise<>(new PromiseSolver<Boolean>() {
            @Override
            public void onCall(@NonNull final Solver<Boolean> solver) {
                Log.d(TAG, "createVideoAnswer: " + userId + " " + offerDescription.getSdp() + " " + offerDescription.getType());
                Log.d("SDKMEDIA", "createVideoAnswer: " + userId + " " + offerDescription.getSdp() + " " + offerDescription.getType());

                try {
                    // The exception is thrown and caught on the spot so the missing-media case
                    // rejects before any SDP work is done.
                    if (null == media) {
                        throw new MediaException("media is null");
                    }
                } catch (MediaException exception) {
                    solver.reject(exception);
                    return;
                }

                SdpDescription description = new SdpDescription(offerDescription.getType(), offerDescription.getSdp());

                List<SdpCandidate> localCandidates = new ArrayList<>();
                // A null candidate list gives an empty one. Each candidate's m-line index arrives
                // as a string and is parsed with Integer.parseInt.
                if (null != candidates) {
                    for (OfferCandidate candidate : candidates) {
                        localCandidates.add(new SdpCandidate(candidate.getMid(),
                                Integer.parseInt(candidate.getmLine()),
                                candidate.getSdp()));
                    }
                }

                // The master flag is true when the offer targets the local user, compared without
                // regard to case, since these offers come from the user's own start or stop video
                // request.
                media.createAnswerForPeer(userId,
                        description.getSsrc(),
                        description,
                        localCandidates,
                        CalvofenPreferences.id().equalsIgnoreCase(userId),
                        new PendingPeerCallback() {
                            @Override
                            public void onMessage(SdpMessage message) {

                                // The callback fires once media has produced the local SDP
                                // message; answer then posts it to the server for this peer.
                                answer(userId, message)
                                        .then(new PromiseExec<Integer, Object>() {
                                            @Override
                                            public void onCall(@Nullable Integer result, @NonNull Solver<Object> internalSolver) {
                                                Log.d(TAG, "onSuccess: " + result);
                                                solver.resolve(true);
                                            }
                                        })
                                        .error(new ErrorPromise() {
                                            @Override
                                            public void onError(Throwable error) {
                                                // A server-side failure carries a
                                                // ParticipantAddedErrorEvent, which is posted for
                                                // listeners; other errors are only printed. Both
                                                // resolve false instead of rejecting.
                                                if (error instanceof PromiseParticipantAddedErrorEventException) {
                                                    mEventBus.post(((PromiseParticipantAddedErrorEventException) error).getEvent());
                                                } else {
                                                    error.printStackTrace();
                                                }

                                                solver.resolve(false);
                                            }
                                        });

                            }
                        }
                );
            }
        });
    }

    @Override
    public Promise<Boolean> create() {
        return join(null);
    }

    @Override
    public Promise<Boolean> join(@Nullable final String conferenceAlias) {
        return new Promise<>(new PromiseSolver<Boolean>() {
            @Override
            public void onCall(@NonNull final Solver<Boolean> solver) {
                // The type is set before the request and is not rolled back if creation fails.
                mConferenceType = ConferenceSimpleState.CONFERENCE;

                getTwig().i("Attempting to create conference " + conferenceAlias);

                CreateConferenceParams parameters = new CreateConferenceParams()
                        .setStats(mEnableStats)
                        .setAlias(conferenceAlias);

                mConferenceObservableProvider.getCreateConferenceObservable(parameters)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<ConferenceResponse>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                mTwig.e(e);
                                mEventBus.post(new ConferenceCreatedError(handleError(e)));

                                solver.reject(e);
                            }

                            @Override
                            public void onNext(ConferenceResponse response) {
                                // A new conference object replaces any previous one here, so users
                                // cached on an older conference are dropped.
                                mConference = createConference();

                                mConferenceId = response.getConfId();
                                mConferenceAlias = response.getConfAlias();

                                mConference.setConferenceId(mConferenceId);
                                mConference.setConferenceAlias(mConferenceAlias);

                                getTwig().i("Conference created with id: " + mConferenceId);
                                mEventBus.post(new ConferenceCreationSuccess(response.getConfId(), response.getConfAlias()));

                                // Joins by the id the server returned rather than by the alias
                                // that was requested.
                                joinCalvofenConference(response.getConfId())
                                        .then(new PromiseExec<Boolean, Object>() {
                                            @Override
                                            public void onCall(@Nullable Boolean result, @NonNull Solver<Object> internalSolver) {
                                                solver.resolve(result);
                                            }
                                        })
                                        .error(new ErrorPromise() {
                                            @Override
                                            public void onError(Throwable error) {
                                                error.printStackTrace();

                                                // Join errors are printed and reported as false, so
                                                // a rejection from join means creation itself
                                                // failed.
                                                solver.resolve(false);
                                            }
                                        });

                            }
                        });
            }
        });
    }

    @Override
    public Promise<Boolean> demo() {
        return new Promise<>(new PromiseSolver<Boolean>() {
            @Override
            public void onCall(@NonNull final Solver<Boolean> solver) {
                mConferenceType = ConferenceSimpleState.CONFERENCE;

                getTwig().i("Attempting to create demo conference");
                Observable<DemoEvent> observable = mConferenceObservableProvider.getCreateDemoObservable();
                observable
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<DemoEvent>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                getTwig().e(e);
                                mEventBus.post(new ConferenceCreatedError(handleError(e)));

                                solver.reject(e);
                            }

                            @Override
                            public void onNext(DemoEvent response) {
                                // The subclass result is passed through unchanged, true or false,
                                // and its rejection propagates.
                                onCreateDemoSuccess(response)
                                        .then(new PromiseExec<Boolean, Object>() {
                                            @Override
                                            public void onCall(@Nullable Boolean result, @NonNull Solver<Object> internalSolver) {
                                                solver.resolve(result);
                                            }
                                        })
                                        .error(new ErrorPromise() {
                                            @Override
                                            public void onError(Throwable error) {
                                                solver.reject(error);
                                            }
                                        });
                            }
                        });
            }
        });
    }

    @Override
    @NonNull
    public Promise<List<ConferenceRefreshedEvent>> invite(final List<String> participants) {
        return new Promise<>(new PromiseSolver<List<ConferenceRefreshedEvent>>() {
            @Override
            public void onCall(@NonNull final Solver<List<ConferenceRefreshedEvent>> solver) {
                // Cancelling before scheduling keeps at most one invite timer live; each invite
                // restarts the countdown from zero.
                removeTimeoutCallbacks();
                sendTimeoutCallbacks();

                boolean isSDK = isSDK();
                // In SDK mode the invitation carries only external ids and a null Calvofen id list.
                // Otherwise both lists hold the same participants.
                final List<String> calvofenUserIds = isSDK ? null : new ArrayList<String>();
                final List<String> externalIds = new ArrayList<>();
                externalIds.addAll(participants);

                if (!isSDK) {
                    calvofenUserIds.addAll(participants);
                }

                // Sent to mConferenceId, which stays null until a conference has been created or
                // joined.
                SdkConferenceInvitation invitation = new SdkConferenceInvitation(calvofenUserIds, externalIds);

                Observable<Response<ResponseBody>> observable
                        = mConferenceObservableProvider.getInviteObservable(mConferenceId, invitation);

                observable
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Response<ResponseBody>>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                getTwig().e(e);

                                mEventBus.post(new AddConferenceParticipantResultEvent(handleError(e), false));

                                solver.reject(e);
                            }

                            @Override
                            public void onNext(Response<ResponseBody> body) {
                                List<ConferenceRefreshedEvent> externalIdList = new ArrayList<>();
                                // The result event is posted before the code is examined, carrying
                                // only whether it was 200.
                                mEventBus.post(new AddConferenceParticipantResultEvent(body.code() == 200));

                                if (body.code() == 200) {
                                    for (String userId : externalIds) {
                                        // The local user is skipped so no refresh event is raised
                                        // for oneself.
                                        if (!userId.equals(CalvofenPreferences.id())) {
                                            getTwig().i("Conference participant with id: " + userId + " invited");

                                            // updateConferenceParticipants returns null for an id
                                            // not yet in the conference, so the event may carry a
                                            // null user while still naming the id.
                                            ConferenceRefreshedEvent event =
                                                    new ConferenceRefreshedEvent(userId, updateConferenceParticipants(userId,
                                                            ConferenceUserStatus.IN_PROGRESS));

                                            mEventBus.post(event);

                                            externalIdList.add(event);
                                        }
                                    }
                                }

                                // Resolves even for a non-200 reply; the empty list is the sign
                                // that nobody was invited.
                                solver.resolve(externalIdList);
                            }
                        });
            }
        });
    }

    @Override
    public Promise<Boolean> logout() {
        return new Promise<>(new PromiseSolver<Boolean>() {
            @Override
            public void onCall(@NonNull final Solver<Boolean> solver) {
                // No stored id means the session is already gone; a success event is posted and
                // true returned without a request.
                if (null != CalvofenPreferences.id()) {
                    mTwig.i("Attempting to logout");
                    Observable<Response<ResponseBody>> observable = mConferenceObservableProvider.getLogOutObservable(CalvofenPreferences.token());

                    observable
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<Response<ResponseBody>>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    getTwig().e(e);
                                    String message = "Logout failed";
                                    getTwig().e(message);

                                    // Cleanup happens on failure too, so the device ends up logged
                                    // out locally even when the server never confirmed it.
                                    CalvofenPreferences.onLogout();
                                    getCalvofenSDK().closeSocket();
                                    mEventBus.post(new SdkLogoutErrorEvent(handleError(e)));

                                    solver.reject(e);
                                }

                                @Override
                                public void onNext(Response<ResponseBody> body) {
                                    String message;
                                    boolean endSession = false;

                                    if (body.code() == 200) {
                                        message = "Logout success";
                                        getTwig().i(message);
                                        endSession = true;
                                    } else {
                                        message = "Logout failed";
                                        getTwig().e(message);
                                        endSession = false;
                                    }

                                    // Done before the result event is posted, so listeners see the
                                    // preferences already cleared.
                                    CalvofenPreferences.onLogout();
                                    getCalvofenSDK().closeSocket();

                                    if (endSession) {
                                        mEventBus.post(new SdkLogoutSuccessEvent(message));
                                    } else {
                                        mEventBus.post(new SdkLogoutErrorEvent(message));
                                    }

                                    solver.resolve(endSession);
                                }
                            });
                } else {
                    String message = "Already logged out";
                    getTwig().e("Already logged out");
                    mEventBus.post(new SdkLogoutSuccessEvent(message));
                    solver.resolve(true);
                }
            }
        });
    }

    /**
     * Send replay conference to user, allowing to replay the conference from the given offset
     *
     * @param conferenceId Calvofen Api conference id to replay
     * @param offset       Long indicating offset
     */
    @Override
    public Promise<Boolean> replay(final String conferenceId, final long offset) {
        return new Promise<>(new PromiseSolver<Boolean>() {
            @Override
            public void onCall(@NonNull final Solver<Boolean> solver) {
                // Replay joins in listener mode. setListenerMode(false) sets isMicrophoneOn to
                // true for the media that the following join creates, while listenerMode itself
                // stays true.
                mConferenceType = ConferenceSimpleState.REPLAY;
                listenerMode = true;
                setListenerMode(false);

                // The offset is sent in the request body; the server replies with the id of the
                // conference to join, which may differ from the id requested.
                Observable<ReplayConferenceEvent> observable
                        = mConferenceObservableProvider.getReplayObservable(conferenceId,
                        new SdkConferenceReplayBody(offset));

                observable
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<ReplayConferenceEvent>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                getTwig().e("Failed to replay conference");

                                mEventBus.post(new ReplayConferenceErrorEvent(handleError(e)));
                                e.printStackTrace();
                                // A replay request failure resolves false rather than rejecting,
                                // after posting ReplayConferenceErrorEvent.
                                solver.resolve(false);
                            }

                            @Override
                            public void onNext(ReplayConferenceEvent body) {
                                getTwig().i("Success server answer for replaying conference with id: "
                                        + conferenceId + "at offset: " + offset);

                                // Joins by the id in the server's reply. A join failure is printed
                                // and also resolved as false.
                                joinCalvofenConference(body.getConferenceId())
                                        .then(new PromiseExec<Boolean, Object>() {
                                            @Override
                                            public void onCall(@Nullable Boolean result, @NonNull Solver<Object> internalSolver) {
                                                solver.resolve(result);
                                            }
                                        })
                                        .error(new ErrorPromise() {
                                            @Override
                                            public void onError(Throwable error) {
                                                error.printStackTrace();

                                                solver.resolve(false);
                                            }
                                        });
                            }
                        });
            }
        });
    }


    /**
     * Asks the server to start recording the current conference. The Promise resolves with whether
     * the reply was HTTP 200 and rejects on a network error. isRecording is not changed here; it
     * waits for the server's RecordingStatusUpdate push.
     */
    public Promise<Boolean> startRecording() {
        return new Promise<>(new PromiseSolver<Boolean>() {
            @Override
            public void onCall(@NonNull final Solver<Boolean> solver) {
                // The id is passed to Validate.notNull before the request is built.
                Validate.notNull(mConferenceId, "conference id");
                Observable<Response<ResponseBody>> observable = mConferenceObservableProvider.getStartRecordingObservable(mConferenceId);

                observable
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Response<ResponseBody>>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                getTwig().e("Failed to start conference recording");
                                mEventBus.post(new StartRecordingResultEvent(handleError(e), false));
                                solver.reject(e);
                            }

                            @Override
                            public void onNext(Response<ResponseBody> body) {
                                if (body.code() == 200) {
                                    getTwig().i("Conference recording started ");
                                }

                                mEventBus.post(new StartRecordingResultEvent(body.code() == 200));

                                try {
                                    // On success the body is read in full just to log it, so it
                                    // cannot be read again later.
                                    Log.d(TAG, "onNext: " + (body.isSuccessful() ? body.body().string() : body.code()));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                // A reply other than 200 still resolves, with false.
                                solver.resolve(body.code() == 200);
                            }
                        });
            }
        });
    }

    /**
     * Mirror of startRecording for stopping: resolves with whether the reply was HTTP 200, rejects
     * on a network error, and leaves isRecording to the next RecordingStatusUpdate push.
     */
    public Promise<Boolean> stopRecording() {
        return new Promise<>(new PromiseSolver<Boolean>() {
            @Override
            public void onCall(@NonNull final Solver<Boolean> solver) {
                Validate.notNull(mConferenceId, "conference id");

                Observable<Response<ResponseBody>> observable = mConferenceObservableProvider.getStopRecordingObservable(mConferenceId);

                observable
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Response<ResponseBody>>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                getTwig().e("Failed to cancel conference recording");
                                mEventBus.post(new StopRecordingResultEvent(handleError(e), false));
                                solver.reject(e);
                            }

                            @Override
                            public void onNext(Response<ResponseBody> body) {
                                if (body.code() == 200) {
                                    getTwig().i("Conference recording stopped");
                                }

                                try {
                                    Log.d(TAG, "onNext: " + (body.isSuccessful() ? body.body().string() : body.code()));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                // Posted after the body is logged; here the order differs from
                                // startRecording, where the event comes first.
                                mEventBus.post(new StopRecordingResultEvent(body.code() == 200));

                                solver.resolve(body.code() == 200);
                            }
                        });
            }
        });
    }

    /**
     * Send get id of conference status for offline usage
     *
     * @param conferenceId ID of the conference to fetch status of
     * @return Promise defining if the get status has been successful or not
     */
    @Override
    public Promise<GetConferenceStatusEvent> getConferenceStatus(final String conferenceId) {
        // Fetches a conference's status by id, logs each user's id and status, posts the response
        // object itself on the bus and resolves with it. On failure it posts
        // GetConferenceStatusErrorEvent and rejects with that event and the cause wrapped.
        return new Promise<>(new PromiseSolver<GetConferenceStatusEvent>() {
            @Override
            public void onCall(final @NonNull Solver<GetConferenceStatusEvent> solver) {
                Observable<GetConferenceStatusEvent> observable
                        = mConferenceObservableProvider.getConferenceStatusObservable(conferenceId);

                observable
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<GetConferenceStatusEvent>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                getTwig().e("Error while getting conference history");
                                // The wrapping exception is thrown and caught at once only to
                                // build the rejection value.
                                try {
                                    GetConferenceStatusErrorEvent event = new GetConferenceStatusErrorEvent(handleError(e));
                                    mEventBus.post(event);

                                    throw new PromiseGetConferenceStatusErrorEventException(event, e);
                                } catch (PromiseGetConferenceStatusErrorEventException exception) {
                                    solver.reject(exception);
                                }
                            }

                            @Override
                            public void onNext(GetConferenceStatusEvent response) {

                                // Each user is logged at error level, so this loop writes to the
                                // error log on every successful fetch.
                                for (DefaultConferenceUser conferenceUser : response.getConferenceUsers()) {
                                    getTwig().e(conferenceUser.getUserId() + " / " + conferenceUser.getStatus());
                                }

                                getTwig().i("Dispatching conference status result");

                                mEventBus.post(response);

                                solver.resolve(response);
                            }
                        });
            }
        });
    }


    /**
     * Send get conference history for offline usage
     *
     * @param conferenceId ID of the conference to fetch history of
     */
    @Override
    public Promise<GetConferenceHistoryEvent> conferenceHistory(final String conferenceId) {
        // Fetches the history list for a conference, wraps it in GetConferenceHistoryEvent, posts
        // it and resolves with the same event; a failure posts the error event and rejects with
        // the original throwable.
        return new Promise<>(new PromiseSolver<GetConferenceHistoryEvent>() {
            @Override
            public void onCall(@NonNull final Solver<GetConferenceHistoryEvent> solver) {
                Observable<List<HistoryConference>> observable = mConferenceObservableProvider.getConferenceHistoryObservable(conferenceId);

                observable
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<List<HistoryConference>>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                getTwig().e("Error while retrieving conference history");
                                mEventBus.post(new GetConferenceHistoryErrorEvent(handleError(e)));
                                solver.reject(e);
                            }

                            @Override
                            public void onNext(List<HistoryConference> response) {
                                getTwig().i("Dispatching conference history response");
                                GetConferenceHistoryEvent event = new GetConferenceHistoryEvent(response);

                                mEventBus.post(event);

                                solver.resolve(event);
                            }
                        });
            }
        });
    }

    /**
     * Change current camera to front/back depending on state
     */
    @Override
    public Promise<Boolean> switchCamera() {
        // Asks media to switch camera and resolves true with a CameraSwitchSuccessEvent on
        // success, or false with a CameraSwitchErrorEvent on failure; a camera error does not
        // reject.
        return new Promise<>(new PromiseSolver<Boolean>() {
            @Override
            public void onCall(@NonNull final Solver<Boolean> solver) {
                // media is passed to Validate.notNull first, since the switch needs a live engine.
                Validate.notNull(media, "media");
                media.switchCamera(new VideoCapturerAndroid.CameraSwitchHandler() {
                    @Override
                    public void onCameraSwitchDone(boolean isFrontCamera) {
                        getTwig().i("Successfully switched camera");
                        mEventBus.post(new CameraSwitchSuccessEvent(isFrontCamera));

                        solver.resolve(true);
                    }

                    @Override
                    public void onCameraSwitchError(String errorDescription) {
                        getTwig().e("Failed to switch camera " + errorDescription);
                        mEventBus.post(new CameraSwitchErrorEvent(errorDescription));

                        solver.resolve(false);
                    }
                });
            }
        });
    }

    @Override
    public Promise<Boolean> subscribe(final String conferenceId) {
        return new Promise<>(new PromiseSolver<Boolean>() {
            @Override
            public void onCall(final @NonNull Solver<Boolean> solver) {
                Observable<SubscribeConference> observable = mConferenceObservableProvider.getSubscribeObservable(conferenceId);

                observable
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<SubscribeConference>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                getTwig().e("Failed to subscribe to this conference's events");

                                mEventBus.post(new SubscribeConferenceErrorEvent(handleError(e)));

                                solver.reject(e);
                            }

                            @Override
                            public void onNext(SubscribeConference response) {
                                getTwig().i("You are no subscribed to this conference's events");

                                mEventBus.post(new SubscribeConferenceEvent(response));

                                solver.resolve(true);
                            }
                        });
            }
        });
    }

    @Override
    public Promise<Boolean> unSubscribe() {
        return new Promise<>(new PromiseSolver<Boolean>() {
            @Override
            public void onCall(final @NonNull Solver<Boolean> solver) {
                Observable<Response<ResponseBody>> observable
                        = mConferenceObservableProvider.getUnSubscribeObservable(mConferenceId);

                observable
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Response<ResponseBody>>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                getTwig().e("Failed to unsubscribe from this conference's events");

                                mEventBus.post(new UnSubscribeConferenceAnswerEvent(false, handleError(e)));

                                solver.reject(e);
                            }

                            @Override
                            public void onNext(Response<ResponseBody> response) {
                                getTwig().i("You are no longer subscribed to this conference's events");

                                mEventBus.post(new UnSubscribeConferenceAnswerEvent(response.code() == 200));


                                solver.resolve(true);
                            }
                        });
            }
        });
    }

    @Override
    public Promise<Boolean> subscribeForCall(final String conferenceId) {
        return new Promise<>(new PromiseSolver<Boolean>() {
            @Override
            public void onCall(final @NonNull Solver<Boolean> solver) {
                Observable<SubscribeConference> observable =
                        mConferenceObservableProvider.getSubscribeForCallObservable(conferenceId);

                observable
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<SubscribeConference>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                getTwig().e("Failed to subscribe to this conference's start");

                                mEventBus.post(new SubscribeForCallConferenceErrorEvent
                                        (conferenceId, handleError(e)));

                                solver.reject(e);
                            }

                            @Override
                            public void onNext(SubscribeConference response) {
                                getTwig().i("You are no subscribed to receive events when this conf starts");

                                mEventBus.post(new SubscribeForCallConferenceAnswerEvent(conferenceId));


                                solver.resolve(true);
                            }
                        });
            }
        });
    }

    @Override
    public Promise<Boolean> unSubscribeFromCall(final String conferenceId) {
        return new Promise<>(new PromiseSolver<Boolean>() {
            @Override
            public void onCall(final @NonNull Solver<Boolean> solver) {
                Observable<Response<ResponseBody>> observable
                        = mConferenceObservableProvider.getUnSubscribeFromCallObservable(conferenceId);

                observable
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Response<ResponseBody>>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                getTwig().e("Failed to unsubscribe from this conference's start");

                                mEventBus.post(new UnsubscribeFromCallConferenceErrorEvent(conferenceId, handleError(e)));

                                solver.reject(e);
                            }

                            @Override
                            public void onNext(Response<ResponseBody> response) {
                                getTwig().i("You are no longer subscribed to this conference's start");

                                mEventBus.post(new UnSubscribeFromConferenceAnswerEvent(conferenceId));

                                solver.resolve(true);
                            }
                        });
            }
        });
    }

    /**
     * Send join conference to user
     *
     * @param conferenceId Calvofen Api conference id to join
     */
    @Override
    public Promise<Boolean> joinCalvofenConference(final @NonNull String conferenceId) {
        // Joins a conference by id. It rejects at once when already in one; otherwise it cancels
        // the invite timer, marks the join, creates media and sends the join with the listener
        // flag. On success the conference object, id and alias come from the reply, audio goes to
        // the phone, and pre-joined then joined events are posted. A failure closes media, posts
        // ConferenceJoinedError and rejects.
        return new Promise<>(new PromiseSolver<Boolean>() {
            @Override
            public void onCall(final @NonNull Solver<Boolean> solver) {

                // This guard relies on inConference being raised before the request below, which
                // blocks overlapping joins.
                if (inConference) {
                    try {
                        throw new InConferenceException();
                    } catch (InConferenceException exception) {
                        solver.reject(exception);
                        return;
                    }
                }

                // Joining cancels any pending invite timer, so an invite followed by a join to
                // another conference does not trigger a leave.
                removeTimeoutCallbacks();

                Log.d(TAG, "joining " + conferenceId);
                inConference = true;
                mConferenceId = conferenceId;
                // Media is created before the server call, using the current listener and
                // microphone flags. initMedia does nothing if media already exists. Without media the
                // join fails as a refused one does.
                initMedia();
                // initMedia logs a MediaException and leaves media null. closeMedia then resets
                // inConference and the conference object before rejecting with a
                // ConferenceJoinedError whose cause is null.
                if (null == media) {
                    closeMedia();
                    ConferenceJoinedError event = new ConferenceJoinedError("Media could not be created");
                    mEventBus.post(event);
                    solver.reject(new PromiseConferenceJoinedErrorException(event, null));
                    return;
                }

                // listenerMode is read here, so listenConference and replay must set it before
                // calling this method.
                Observable<ResumeConference> observable = mConferenceObservableProvider.joinConference(conferenceId,
                        new DeviceEvent(DeviceType.ANDROID, listenerMode));

                observable
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<ResumeConference>() {
                            @Override
                            public void onCompleted() {
                                // nothing
                            }

                            @Override
                            public void onError(Throwable e) {
                                try {
                                    e.printStackTrace();
                                    getTwig().e("Failed to Join conference with id " + conferenceId);

                                    // Resetting the flag before closeMedia is redundant with
                                    // closeMedia's own reset but keeps the state false even if
                                    // closeMedia throws.
                                    inConference = false;
                                    closeMedia();

                                    ConferenceJoinedError event = new ConferenceJoinedError(handleError(e));

                                    mEventBus.post(event);

                                    throw new PromiseConferenceJoinedErrorException(event, e);
                                } catch (PromiseConferenceJoinedErrorException exception) {
                                    solver.reject(exception);
                                }
                            }

                            @Override
                            public void onNext(ResumeConference response) {
                                // A conference object made earlier, for example by an
                                // own-conference event or an offer that arrived first, is reused
                                // with its user list.
                                if (mConference == null) {
                                    mConference = createConference();
                                }

                                mConference.setConferenceId(response.getConferenceId());
                                // The alias on the conference object is set to the id; the
                                // mConferenceAlias field below is overwritten with the real alias
                                // when the reply carries one. For a reply with id "c1" and alias
                                // "room", the object's alias stays "c1" while getAliasId returns
                                // "room".
                                mConference.setConferenceAlias(response.getConferenceId());

                                mConferenceId = mConference.getConferenceId();
                                mConferenceAlias = mConference.getConferenceAlias();

                                if (null != response.getConferenceId()) {
                                    mConferenceId = response.getConferenceId();
                                }

                                if (null != response.getConferenceAlias()) {
                                    mConferenceAlias = response.getConferenceAlias();
                                }

                                // Set again because the closeMedia path for ending events may have
                                // lowered it while the request was in flight.
                                inConference = true;

                                // SDK default config - route the audio to the phone
                                setAudioRoute(Media.AudioRoute.ROUTE_PHONE);

                                getTwig().i("Joined conference with id " + getConferenceId());

                                // ConferencePreJoinedEvent is always posted before
                                // ConferenceJoinedSuccessEvent, both with the same id and alias.
                                mEventBus.post(new ConferencePreJoinedEvent(getConferenceId(), getAliasId()));
                                mEventBus.post(new ConferenceJoinedSuccessEvent(getConferenceId(), getAliasId()));

                                solver.resolve(true);
                            }
                        });
            }
        });
    }

    @Override
    public Promise<ConferenceUsersInvitedEvent> getInvitedUsers() {

        return new Promise<>(new PromiseSolver<ConferenceUsersInvitedEvent>() {
            @Override
            public void onCall(@NonNull final Solver<ConferenceUsersInvitedEvent> solver) {
                Observable<GetConferenceStatusEvent> observable
                        = mConferenceObservableProvider.getConferenceStatusObservable(mConferenceId);

                observable
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<GetConferenceStatusEvent>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                getTwig().e("Error while retrieving connecting users");
                                // On failure an event with a null user collection is still posted,
                                // so listeners waiting for the event are not left waiting.
                                mEventBus.post(new ConferenceUsersInvitedEvent(null));

                                solver.reject(e);
                            }

                            @Override
                            public void onNext(GetConferenceStatusEvent response) {
                                // Guava's filter returns a lazy view over the response list; it is
                                // evaluated when the event's consumer iterates it.
                                Iterable<DefaultConferenceUser> result = Iterables
                                        .filter(response.getConferenceUsers(), new Predicate<DefaultConferenceUser>() {
                                            @Override
                                            public boolean apply(DefaultConferenceUser input) {
                                                return input.getStatus().equalsIgnoreCase(ConferenceUserStatus.CONNECTING.toString());
                                            }
                                        });

                                mTwig.i("Successfully retrieved connecting users");

                                ConferenceUsersInvitedEvent event = new ConferenceUsersInvitedEvent(result);

                                mEventBus.post(event);

                                solver.resolve(event);
                            }
                        });
            }
        });
    }

    @Override
    public Promise<Boolean> sendBroadcastMessage(@NonNull final String message) {
        return new Promise<>(new PromiseSolver<Boolean>() {
            @Override
            public void onCall(@NonNull final Solver<Boolean> solver) {
                try {
                    if (null == mConferenceId) {
                        throw new NotInConferenceException();
                    }
                } catch (NotInConferenceException exception) {
                    solver.reject(exception);
                    return;
                }

                Observable<Response<ResponseBody>> observable
                        = mConferenceObservableProvider.broadcastMessage(mConferenceId, new BroadcastEvent(message));

                observable
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Response<ResponseBody>>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                getTwig().e("The broadcast message has not been sent");

                                mEventBus.post(new SendBroadcastResultEvent(handleError(e), false));
                                solver.resolve(false);
                            }

                            @Override
                            public void onNext(Response<ResponseBody> body) {
                                getTwig().i("The broadcast message has been sent");

                                mEventBus.post(new SendBroadcastResultEvent(body.code() == 200));

                                solver.resolve(true);
                            }
                        });
            }
        });
    }

    /**
     * Send leave conference to user
     *
     * @return Promise async boolean when result will arrive through promise or bus
     */
    @Override
    public Promise<Boolean> leave() {
        // Leaves the current conference; both the error and the reply paths cancel the invite
        // timer and close media. A 200 or 404 reply posts ConferenceLeftSuccessEvent and resolves
        // true; other codes post ConferenceLeftError with the code and resolve false, as a network
        // error also does.
        return new Promise<>(new PromiseSolver<Boolean>() {
            @Override
            public void onCall(@NonNull final Solver<Boolean> solver) {
                getTwig().i("Attempting to leave conference with conference id " + mConferenceId);

                Observable<Response<ResponseBody>> observable
                        = mConferenceObservableProvider.leaveConference(mConferenceId);

                observable
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Response<ResponseBody>>() {
                            // Set by onNext on success so that a later onError from the same
                            // subscription does not also post a ConferenceLeftError.
                            private boolean success = false;

                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                removeTimeoutCallbacks();

                                getTwig().e("having throwable", e);
                                e.printStackTrace();
                                getTwig().e("Something went wrong while leaving the conference");

                                closeMedia();

                                if (!success) {
                                    mEventBus.post(new ConferenceLeftError(handleError(e)));
                                }

                                solver.resolve(false);
                            }

                            @Override
                            public void onNext(Response<ResponseBody> response) {
                                removeTimeoutCallbacks();

                                getTwig().i("Conference left successfully");
                                // compute numberOfConferenceUser
                                int numberOfConferenceUsers = 0;
                                DefaultConference conf = getConference();
                                if (conf != null) {
                                    // The remaining count subtracts one from the listed users, so
                                    // a conference listing four users reports three. It is read
                                    // before closeMedia clears the conference.
                                    numberOfConferenceUsers = getConference().getConferenceUsers().size() - 1;
                                }

                                // Media is closed before the result event, so listeners already
                                // see isInConference false.
                                closeMedia();

                                // 404 is treated like 200, so leaving a conference the server no
                                // longer knows still counts as having left.
                                if (response.code() == 200 || response.code() == 404) {
                                    mEventBus.post(new ConferenceLeftSuccessEvent(numberOfConferenceUsers));

                                    success = true;

                                    solver.resolve(true);
                                } else {
                                    mEventBus.post(new ConferenceLeftError(response.code() + ""));

                                    solver.resolve(false);
                                }
                            }
                        });
            }
        });
    }

    /**
     * Turns a stats push for the current conference into a QualityIndicators event holding the
     * local user's score; pushes for other conferences are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConferenceStatsEvent event) {
        ConferenceStats conferenceStats = event.getEvent();

        // The id is checked for null first so equals is called on a non-null value;
        // getConferenceId returns mConferenceId.
        if (null != conferenceStats.getConference_id() && conferenceStats.getConference_id().equals(getConferenceId())) {
            float vote = conferenceStats.getScore(CalvofenPreferences.id());

            mEventBus.post(new QualityIndicators(vote));
        }
    }

    /**
     * Handles an invitation whose sender is not the local user, or any invitation to a scheduled
     * conference. It records the inviter, fetches the conference status and, when no conference is
     * live locally and the server lists users, opens the default incoming-call activity with the
     * chosen caller's details.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InvitationReceived event) {
        DefaultConference conference = event.getEvent().getConference();

        // An invitation from oneself is processed only for a scheduled conference, compared by the
        // type's value string.
        if (!event.getEvent().getUserId().equals(CalvofenPreferences.id()) ||
                conference.getConferenceType().equals(ConferenceType.SCHEDULED.value())) {
            getTwig().i("Invitation received from " + event.getEvent().getUserId());
            InvitationReceivedEvent.UserInviter inviter =
                    event.getEvent().getInviter();

            // Reset on each accepted invitation so inviters from earlier calls are not merged into
            // this one.
            mLastInvitationReceived = new ArrayList<>();

            // The inviter is recorded only when its user id and external id are both present;
            // otherwise the list stays empty and the cache unchanged.
            if (null != inviter && null != inviter.externalId && null != inviter.userId) {
                Log.d(TAG, "onEvent: Invitation with inviter " + inviter.userId + " " + inviter.externalId);
                UserInfo info = new UserInfo();
                info.setAvatarUrl(inviter.externalAvatarUrl);
                info.setExternalId(inviter.externalId);
                info.setName(inviter.nickName);

                // The user is built with an empty second argument and the inviter's name, avatar
                // and external id, so it can be merged with the server's users below.
                DefaultConferenceUser inviterUser = new DefaultConferenceUser(inviter.userId, "", info);

                mLastInvitationReceived.add(inviterUser);

                // Remembers the external id so the status lookup below can fill it in for this
                // user when the server's copy lacks it.
                mCacheUserIds.put(inviter.userId, inviter.externalId);
            } else {
                Log.d(TAG, "onEvent: Invitation with invalid inviter");
            }

            // The status request also posts its result on the bus through getConferenceStatus, so
            // other listeners receive it as well.
            getConferenceStatus(conference.getConferenceId())
                    .then(new PromiseExec<GetConferenceStatusEvent, Object>() {
                        @Override
                        public void onCall(@Nullable GetConferenceStatusEvent result, @NonNull Solver<Object> solver) {
                            Log.d(TAG, "onSuccess: " + result);

                            // An incoming-call screen is skipped while a conference object exists
                            // locally or when the server reports no users.
                            if (!isLive() && result.getConferenceUsers().size() > 0) {
                                Log.d(TAG, "onEvent: users " + result.getConferenceUsers().size());

                                DefaultConferenceUser foundUser = null;
                                String foundExternalId = null;

                                List<DefaultConferenceUser> mergedList = new ArrayList<>();

                                // Server users come first and the inviter last, so the inviter is
                                // examined last in the search below.
                                mergedList.addAll(result.getConferenceUsers());
                                mergedList.addAll(getLastInvitationUsers());

                                // The local user is filtered out by id. Each remaining user
                                // becomes foundUser in turn until an external id is taken from the
                                // cache; after that the loop changes nothing.
                                for (DefaultConferenceUser conferenceUser : Iterables.filter(mergedList, new Predicate<DefaultConferenceUser>() {
                                    @Override
                                    public boolean apply(@Nullable DefaultConferenceUser input) {
                                        return !currentUserOrEmpty().equals(input.getUserId());
                                    }
                                })) {
                                    String userId = conferenceUser.getUserId();
                                    String externalId;
                                    if (null == foundExternalId) {
                                        externalId = conferenceUser.getUserInfo().getExternalId();

                                        String cachedExternalId = mCacheUserIds.get(userId);
                                        Log.d(TAG, "onEvent: " + userId + " " + externalId + " " + cachedExternalId);
                                        foundUser = conferenceUser;
                                        // The cache is consulted only when the user's own external
                                        // id is missing or just repeats the user id. With user
                                        // "u2" whose external id is "u2" and a cache entry
                                        // u2→"e2", foundExternalId becomes "e2" and u2 stays the
                                        // chosen user.
                                        if (null != userId && (null == externalId || userId.equals(externalId))) {
                                            externalId = cachedExternalId;
                                            if (null != externalId) {
                                                foundExternalId = externalId;
                                            }
                                        }
                                    }
                                }

                                // When no cached id matched, the chosen user, which is the last
                                // one examined, gets its own user id as external id.
                                if (null != foundUser && null == foundExternalId) {
                                    foundExternalId = foundUser.getUserId();
                                    Log.d(TAG, "externalId is null, setting it to userId");
                                }

                                // These keys are the extras handed to CalvofenIntentFactory
                                // together with the default activity class from preferences.
                                Map<String, String> infos = new HashMap<>();
                                infos.put("UserId", foundUser.getUserId());
                                infos.put("DisplayName", foundUser.getUserInfo().getName());
                                infos.put("NotifType", result.getType());
                                infos.put("ExternalId", foundExternalId);
                                infos.put("AvatarUrl", foundUser.getUserInfo().getAvatarUrl());
                                infos.put("ConfId", result.getConferenceId());

                                getTwig().i("Starting default incoming view");
                                // buildFrom may return null, in which case no activity is started.
                                Intent intentToStart = CalvofenIntentFactory.buildFrom(mContext, CalvofenPreferences.getDefaultActivity(), infos);
                                if (null != intentToStart) {
                                    mContext.startActivity(intentToStart);
                                }
                            }
                        }
                    })
                    .error(new ErrorPromise() {
                        @Override
                        public void onError(Throwable error) {
                            error.printStackTrace();
                        }
                    });


        }
    }

    /**
     * Stores the conference infos from the push, creating the conference object first when none
     * exists, which makes isLive return true from then on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OwnConferenceStartedEvent event) {
        if (mConference == null) {
            mConference = createConference();
        }

        getTwig().i("Own conference started");

        mConference.setConferenceInfos(event.event().getConferenceInfos());
    }

    /**
     * Handle SDP offer received from server
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OfferCreatedEvent event) {
        // Answers a server SDP offer through handleAnswer; the Promise's outcome is discarded
        // because handleAnswer itself posts any failure event.
        try {
            handleAnswer(event.offer())
                    .then(new PromiseExec<Boolean, Object>() {
                        @Override
                        public void onCall(@Nullable Boolean result, @NonNull Solver<Object> solver) {
                        }
                    })
                    .error(new ErrorPromise() {
                        @Override
                        public void onError(Throwable error) {

                        }
                    });
        } catch (MediaException e) {
            // handleAnswer declares MediaException; its body rejects the Promise instead, so this
            // catch only satisfies the declaration.
            e.printStackTrace();
            getTwig().e(e);
        }
    }

    /**
     * Adds a user from the push to the conference when no user with that id, compared without
     * regard to case, is already listed; the new user is marked as not owner and takes the pushed
     * name, external id and avatar.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConferenceUserAddedEvent event) {
        ConferenceUserAdded conferenceUserAdded = event.getEvent();

        if (null != conferenceUserAdded) {
            DefaultConferenceUser user = findUserById(event.getEvent().getUserId());

            if (null == user) {
                user = new DefaultConferenceUser(conferenceUserAdded.getUserId(), null);
                user.setIsOwner(false);
                user.setUserInfo(new UserInfo(conferenceUserAdded.getName(), conferenceUserAdded.getExternalId(), conferenceUserAdded.getAvatarUrl()));

                // The user is appended directly to the list, outside the subclass transaction that
                // other user edits use.
                mConference.getConferenceUsers().add(user);
            }
        }

    }

    /**
     * Stores the pushed status on the matching user and reacts to it: CONNECTING from someone else
     * cancels the invite timer, and LEFT or DECLINE removes the peer from media. Unless the invite
     * timer has already fired, LEFT removes the user and DECLINE from another user posts a
     * declined event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ParticipantUpdatedEvent event) {
        DefaultConferenceUser user = findUserById(event.getUserId());
        // Enum valueOf throws IllegalArgumentException for a status string that matches no
        // constant, before any state is changed.
        ConferenceUserStatus status = ConferenceUserStatus.valueOf(event.getStatus());

        // The raw status string is stored, not the parsed enum value.
        if (user != null) {
            startTransactionConferenceUser();
            user.setStatus(event.getStatus());
            commitTransactionConferenceUser();
        } else {
            getTwig().i("Not in conference user with id: " + event.getUserId() + " status updated to " +
                    event.getStatus());
        }

        switch (status) {
            case CONNECTING:
                // Only a known user other than oneself counts, so one's own CONNECTING push leaves
                // the timer running.
                if (null != user && !user.getUserId().equals(CalvofenPreferences.id())) {
                    mTwig.i("Cancelling timeout timer from user connecting");
                    removeTimeoutCallbacks();
                }
                break;
            case LEFT:
            case DECLINE:
                // The peer is removed only for a user known to the conference while media exists.
                if (media != null && user != null) {
                    getTwig().i("In conference user with id: " + event.getUserId() + " status updated to " +
                            event.getStatus());
                    media.removePeer(event.getUserId());
                }
                break;
            default:
                getTwig().i("status not managed updated to " + event.getStatus());

                break;
        }

        // Once the timer has fired, its own handling takes over and these notifications are
        // suppressed.
        boolean triggered = timeoutRunnable != null && timeoutRunnable.isTriggered();

        if (!triggered) {
            switch (status) {
                case LEFT:
                    // onUserLeft needs the user in the list; an unknown id does nothing there.
                    onUserLeft(event.getUserId());
                    break;
                case DECLINE:
                    // A decline by the local user, for example from another device, produces no
                    // declined event.
                    if (!event.getUserId().equals(CalvofenPreferences.id())) {
                        getTwig().i("Conference user with id: " + event.getUserId() + " declined the call");

                        mEventBus.post(new ConferenceUserCallDeclinedEvent(event.getConfId(), event.getUserId(), event.getStatus()));
                    }
                    break;

            }
        }
    }

    /**
     * Reports a newly added participant together with any stream media already holds under the
     * same user id, which covers a stream that arrived before the participant event; the stream is
     * null otherwise.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ParticipantAddedEvent event) {
        DefaultConferenceUser user = event.getUser();

        if (user != null) {
            mTwig.i("Conference user joined with id: " + user.getUserId());
            // Check to see if there is an already open audio/video peer connection. If yes, link it to this user.

            MediaStream stream = null;
            if (null != media) {
                // The map lookup is keyed by user id with case-sensitive matching, unlike
                // findUserById.
                HashMap<String, MediaStream> streams = media.getMapOfStreams();

                if (streams.containsKey(user.getUserId())) {
                    stream = media.getMapOfStreams().get(user.getUserId());
                }
            }

            mEventBus.post(new ConferenceUserJoinedEvent(user, stream));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConferenceDestroyedPushEvent event) {
        // Closes media and resets the conference state without posting an event, unlike the
        // ConferenceEndedEvent handler below.
        closeMedia();

        getTwig().i("Conference has ended");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConferenceEndedEvent event) {
        // After closing media, the inner payload is re-posted so listeners subscribed to that type
        // see the end.
        closeMedia();

        getTwig().i("Conference has ended");

        mEventBus.post(event.getEvent());
    }

    /**
     * Copies the quality of each listed user onto the matching local user in its own transaction
     * and posts an update per user; users not in the conference are skipped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(QualityUpdatedEvent event) {
        for (DefaultConferenceUser conferenceUser : event.getEvent().getUser()) {
            DefaultConferenceUser user = findUserById(conferenceUser.getUserId());

            if (user != null) {
                mTwig.i("Quality updated for " + user.getUserId());
                startTransactionConferenceUser();
                user.setQuality(conferenceUser.getQuality());
                commitTransactionConferenceUser();

                mEventBus.post(new ConferenceUserQualityUpdatedEvent(user));
            }
        }
    }

    /**
     * Updates the recording state from a push sent by a known user: RECORDING stores the start
     * time, status and recording user and marks that user as recording owner, and any other status
     * clears them. The payload is re-posted even when the user is unknown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RecordingStatusUpdate event) {
        RecordingStatusUpdateEvent recordingStatusUpdateEvent = event.getEvent();
        DefaultConferenceUser user = findUserById(recordingStatusUpdateEvent.getUserId());

        if (user != null) {
            // Enum valueOf throws IllegalArgumentException for a status string with no matching
            // constant.
            RecordingStatus status = RecordingStatus.valueOf(recordingStatusUpdateEvent.getRecordingStatus());

            if (status == RecordingStatus.RECORDING) {
                isRecording = true;

                // The timestamp is passed to the Date constructor, which reads it as milliseconds
                // since the epoch.
                mConference.setStartRecordTimestamp(new Date(recordingStatusUpdateEvent.getTimeStamp()));
                mConference.setRecordingStatus(RecordingStatus.RECORDING);
                mConference.setRecordingUser(recordingStatusUpdateEvent.getUserId());

                user.setIsRecordingOwner(true);
            } else {
                isRecording = false;

                mConference.setStartRecordTimestamp(null);
                mConference.setRecordingStatus(RecordingStatus.NOT_RECORDING);
                mConference.setRecordingUser(null);

                user.setIsRecordingOwner(false);
            }
        }

        getTwig().i("Conference's recording status has changed to: " + event.getEvent().getRecordingStatus());
        // The inner payload, not the wrapper, is posted, so listeners subscribe to
        // RecordingStatusUpdateEvent.
        mEventBus.post(recordingStatusUpdateEvent);
    }

    /*
     *
     * Internals
     */

    protected abstract DefaultConference createConference();

    /**
     * Called by handleAnswer for an offer from a peer not yet listed; receives the offer's user
     * id, device and chosen user info.
     */
    protected abstract DefaultConferenceUser createConferenceUser(String id, String userObj, UserInfo userInfoObj);


    protected Twig getTwig() {
        return mTwig;
    }

    /**
     * Keeps mConferenceId in step with the new object; the alias must be set separately through
     * setConferenceAlias.
     */
    protected void setConference(DefaultConference conference) {
        this.mConference = conference;
        this.mConferenceId = conference.getConferenceId();
    }

    protected void setConferenceAlias(String alias) {
        this.mConferenceAlias = alias;
    }

    protected EventBus getEventBus() {
        return mEventBus;
    }

    protected ConferenceListener getConferenceListener() {
        return mListener;
    }

    protected Media getMedia() {
        return media;
    }

    /**
     * Called before each edit of a conference user's fields or of the user list, paired with
     * commitTransactionConferenceUser once the edit is done.
     */
    protected abstract void startTransactionConferenceUser();

    protected abstract void commitTransactionConferenceUser();

    /**
     * When true, invite sends the participants only as external ids with a null Calvofen id list;
     * otherwise both lists carry them.
     */
    protected abstract boolean isSDK();

    /**
     * Posts the local SDP description for a peer to the current conference. Resolves with the HTTP
     * code when it is 200; any other code or a network error rejects with a
     * PromiseParticipantAddedErrorEventException holding the event, which callers post themselves.
     */
    private Promise<Integer> answer(final String originalUserId, final SdpMessage message) {
        return new Promise<>(new PromiseSolver<Integer>() {
            @Override
            public void onCall(@NonNull final Solver<Integer> solver) {

                // Without a conference id no request is sent and the Promise rejects with
                // NotInConferenceException.
                try {
                    if (null == mConferenceId) {
                        throw new NotInConferenceException();
                    }
                } catch (NotInConferenceException exception) {
                    solver.reject(exception);
                    return;
                }
                Log.d("SDKMEDIA", "answer: peer := " + originalUserId + " message := " + message);
                Observable<Response<ResponseBody>> observable
                        = mConferenceObservableProvider.answerConference(mConferenceId,
                        originalUserId, message.getDescription());

                observable
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Response<ResponseBody>>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                getTwig().e("Offer created for " + originalUserId + " : KO");

                                // The event is built from handleError(e) and not posted here; the
                                // error callbacks of createVideoAnswer and handleAnswer post it.
                                try {
                                    ParticipantAddedErrorEvent event = new ParticipantAddedErrorEvent(handleError(e));

                                    throw new PromiseParticipantAddedErrorEventException(event);
                                } catch (PromiseParticipantAddedErrorEventException exception) {
                                    solver.reject(exception);
                                }
                            }

                            @Override
                            public void onNext(Response<ResponseBody> response) {
                                if (response.code() == 200) {
                                    getTwig().i("Offer created for " + originalUserId + " : OK");

                                    solver.resolve(response.code());
                                } else {
                                    getTwig().i("Offer created for " + originalUserId + " : KO");

                                    // A non-200 reply carries the code as text as the error
                                    // message.
                                    try {
                                        ParticipantAddedErrorEvent event
                                                = new ParticipantAddedErrorEvent(response.code() + "");

                                        throw new PromiseParticipantAddedErrorEventException(event);
                                    } catch (PromiseParticipantAddedErrorEventException exception) {
                                        solver.reject(exception);
                                    }
                                }
                            }
                        });
            }
        });
    }

    /**
     * Answers a server offer. It rebuilds the SDP description and candidates, has media create an
     * answer with the offer's master flag, ensures the sender is listed in the conference with
     * fresh user info, positions its audio and sends the answer. Resolves true when the server
     * accepts, false on any failure after media creates the answer.
     */
    private Promise<Boolean> handleAnswer(OfferCreated offer) throws MediaException {
        return new Promise<>(new PromiseSolver<Boolean>() {
            @Override
            public void onCall(@NonNull final Solver<Boolean> solver) {
                // Without media the Promise rejects; the OfferCreatedEvent handler discards that
                // outcome.
                if (null == media) {
                    try {
                        throw new MediaException("handleAnswer media is null");
                    } catch (MediaException exception) {
                        solver.reject(exception);
                        return;
                    }
                }


                SdpDescription description = new SdpDescription(offer.getDescription().getType(), offer.getDescription().getSdp());

                List<SdpCandidate> candidates = new ArrayList<>();

                // Unlike createVideoAnswer, a null candidate list is not tolerated here, and each
                // m-line index is parsed with Integer.parseInt.
                for (OfferCandidate candidate : offer.getCandidates()) {
                    candidates.add(new SdpCandidate(candidate.getMid(),
                            Integer.parseInt(candidate.getmLine()),
                            candidate.getSdp()));
                }

                final String userId = offer.getUserId();

                Log.d(TAG, "handleAnswer: offer := " + offer.getUserId() + " " + offer.getExternalId());
                Log.d("SDKMEDIA", "handleAnswer: " + offer.getUserId() + " " + offer.getExternalId() + " " + description.getSsrc());

                // The master flag comes from the offer itself, not from comparing the peer with
                // the local user.
                media.createAnswerForPeer(userId,
                        description.getSsrc(),
                        description,
                        candidates,
                        offer.isMaster(),
                        new PendingPeerCallback() {
                            @Override
                            public void onMessage(final @NonNull SdpMessage message) {
                                try {
                                    // An offer can arrive before any join result, so the
                                    // conference object is created here to hold the peer.
                                    if (mConference == null) {
                                        // create the conference if none exists yet
                                        mConference = createConference();
                                    }

                                    DefaultConferenceUser refConferenceUser = null;

                                    // Find the matching participant
                                    for (DefaultConferenceUser conferenceUser : mConference.getConferenceUsers()) {
                                        // The loop does not stop at a match, so with duplicate ids
                                        // the last matching user is kept.
                                        if (conferenceUser.getUserId() != null && conferenceUser.getUserId().equals(offer.getUserId())) {
                                            refConferenceUser = conferenceUser;
                                        }
                                    }

                                    UserInfo currentUserInfo;

                                    // TODO : CLEAR THE AVATAR USED HERE
                                    if (offer.getUserId().contains("11111")) {
                                        currentUserInfo = new UserInfo("Julie", offer.getExternalId(), "https://avatars.example/user_1.png");
                                    } else if (offer.getUserId().contains("22222")) {
                                        currentUserInfo = new UserInfo("Sophie", offer.getExternalId(), "https://avatars.example/user_2.png");
                                    } else if (offer.getUserId().contains("33333")) {
                                        currentUserInfo = new UserInfo("Mike", offer.getExternalId(), "https://avatars.example/user_3.png");
                                    } else {
                                        currentUserInfo = new UserInfo(offer.getName(), offer.getExternalId(), offer.getAvatarUrl());
                                    }

                                    // A peer not yet listed is built through the subclass factory
                                    // and appended; a listed peer just gets its user info
                                    // replaced.
                                    if (refConferenceUser == null) {
                                        refConferenceUser = createConferenceUser(offer.getUserId(), offer.getDevice(), currentUserInfo);
                                        mConference.getConferenceUsers().add(refConferenceUser);
                                    } else {
                                        refConferenceUser.setUserInfo(currentUserInfo);
                                    }

                                    // Every answered peer gets gain 0.0 and pan 0.5 through
                                    // changePeerPosition, which does nothing without media.
                                    changePeerPosition(offer.getUserId(), 0.0, 0.5);

                                    answer(offer.getUserId(), message)
                                            .then(new PromiseExec<Integer, Object>() {
                                                @Override
                                                public void onCall(@Nullable Integer result, @NonNull Solver<Object> internalSolver) {
                                                    Log.d(TAG, "onSuccess: " + result);

                                                    solver.resolve(true);
                                                }
                                            })
                                            .error(new ErrorPromise() {
                                                @Override
                                                public void onError(Throwable error) {
                                                    if (error instanceof PromiseParticipantAddedErrorEventException) {
                                                        mEventBus.post(((PromiseParticipantAddedErrorEventException) error).getEvent());
                                                    } else {
                                                        error.printStackTrace();
                                                    }

                                                    solver.resolve(false);
                                                }
                                            });
                                } catch (Exception e) {
                                    // Any exception thrown while preparing the answer resolves
                                    // false instead of rejecting, and only a debug log records it.
                                    Log.d(TAG, "onMessage: unlockPeerOperation" + e.getMessage());

                                    solver.resolve(false);
                                }

                            }
                        }
                );
            }
        });
    }

    /**
     * Marks a listed user with the given status and ULTRA_HIGH quality inside a transaction and
     * sets its owner flag; returns that user, or null when the id is not listed.
     */
    private DefaultConferenceUser updateConferenceParticipants(String userId, ConferenceUserStatus status) {
        DefaultConferenceUser user = findUserById(userId);

        if (user != null) {
            startTransactionConferenceUser();
            // The user is owner when the conference has no owner profile or the owner profile's id
            // equals the user's profile id.
            user.setIsOwner(mConference.getOwnerProfile() == null || mConference.getOwnerProfile().getUserId().equals(user.getProfile().getUserId()))
                    .setConferenceStatus(status)
                    .setQuality(ConferenceQuality.ULTRA_HIGH.StringValue());
            commitTransactionConferenceUser();

            return user;
        }

        return null;
    }

    /**
     * Builds the Media engine once for the local user, using the video and microphone flags and
     * the environment's STUN settings, and hooks the stream listener. A MediaException is logged
     * and leaves media null, which joinCalvofenConference treats as a failed join.
     */
    private void initMedia() {
        Validate.notNull(mContext, "mContext");
        Validate.notNull(CalvofenPreferences.id(), "user id");

        // Nothing happens when media already exists, so the flags of the running engine stay in
        // force.
        if (media == null) {
            try {
                // Checking the permission first makes Media start with the microphone off rather
                // than try to open it.
                if (!Validate.hasMicrophonePermissions(context)) {
                    isMicrophoneOn = false;
                }

                media = new Media(
                        CalvofenPreferences.id(),
                        context,
                        isVideoOn,
                        isMicrophoneOn,
                        new AudioSettings(
                                mEnvironment.getStunHost(),
                                mEnvironment.getStunPort()
                        )
                );
                // Checked again after construction so the engine is also muted and a MICROPHONE
                // PermissionRefusedEvent is posted for the UI.
                if (!Validate.hasMicrophonePermissions(context)) {
                    getTwig().i("the app does not seem to have mic permission, disabling mic");
                    muteConference(true);
                    eventBus.post(new PermissionRefusedEvent(PermissionRefusedEvent.Permission.MICROPHONE));
                }
                // Without this listener no stream added, updated or removed callback reaches the
                // conference model.
                media.setMediaStreamListener(mediaStreamListener);

                getTwig().i("Media started with video set to: " + isVideoOn + " and microphone to: " + isMicrophoneOn);
            } catch (MediaException e) {
                // The caller sees the failure only through media still being null.
                getTwig().e(e);
            }
        }
    }

    /**
     * Tears down a conference locally: removes each listed peer, stops and drops media and
     * restores the default flags (microphone on, video off, listener off). Whether or not media
     * existed, it marks the client as out of conference and clears the conference object;
     * mConferenceId is left as it was.
     */
    private void closeMedia() {
        if (media != null) {
            try {
                // close the peer connections before stopping the media
                if (null != mConference) {
                    // Peer removal errors are logged and do not stop media.stop from running.
                    for (DefaultConferenceUser user : mConference.getConferenceUsers()) {
                        if (null != user && null != user.getUserId()) {
                            media.removePeer(user.getUserId());
                        }
                    }
                }
            } catch (Exception ex) {
                mTwig.e(ex);
            }
            media.stop();
            media = null;

            // The flags are restored only inside this branch, so closing without media keeps
            // whatever listener or microphone setting was prepared for the next join.
            isMicrophoneOn = true;
            getTwig().i("Microphone value restored to true");

            isVideoOn = false;
            mTwig.i("Video value restored to false");

            listenerMode = false;
            getTwig().i("Listener mode set back to false");
        }

        getTwig().i("Media closed");

        // Cleared even without media so a later joinCalvofenConference is not refused.
        inConference = false;

        mConference = null;
    }

    /**
     * The canceled flag is set as well as removing the callback, for a runnable the handler has
     * already started or that someone still holds.
     */
    private void removeTimeoutCallbacks() {
        if (null != timeoutRunnable) {
            timeoutRunnable.setCanceled(true);
            handler.removeCallbacks(timeoutRunnable);
        }
    }

    private void sendTimeoutCallbacks() {
        // A timeout of -1 disables scheduling; otherwise a new runnable replaces the field, and
        // invite cancels the previous one before calling this.
        if (mTimeOutTimer != -1) {
            timeoutRunnable = new TimeoutRunnable(this, getTwig(), mEventBus, mTimeOutTimer);
            getTwig().i("scheduling timer to leave the conference in " + mTimeOutTimer);
            handler.postDelayed(timeoutRunnable, mTimeOutTimer);
        }
    }

    /**
     * Marks a known user as LEFT, removes it from the conference list inside a transaction and
     * posts ConferenceUserLeftEvent; an unknown id is ignored.
     */
    private void onUserLeft(@NonNull String userId) {
        DefaultConferenceUser user = findUserById(userId);

        if (user != null) {
            startTransactionConferenceUser();
            user.setConferenceStatus(ConferenceUserStatus.LEFT);

            // findUserById searches the same list, so the contains check only guards the removal
            // of that same object.
            if (getConferenceUsers().contains(user))
                getConferenceUsers().remove(user);

            getTwig().i("Conference user left with id: " + user.getUserId());
            commitTransactionConferenceUser();
            mEventBus.post(new ConferenceUserLeftEvent(user));
        }
    }

    private CalvofenSdkTemplate getCalvofenSDK() {
        return mSDK;
    }

    /**
     * Sets the conference statistics reporting feature
     *
     * @param enabled boolean to enable/disable
     */
    public void setStatEnabled(boolean enabled) {
        // Read by join when it builds CreateConferenceParams, so it applies to conferences created
        // after this call.
        mEnableStats = enabled;
    }

    /**
     * Receives stream callbacks from Media. The added, updated and removed callbacks are re-posted
     * to the main thread, where the other handlers read and change the same conference state.
     */
    private Media.MediaStreamListener mediaStreamListener = new Media.MediaStreamListener() {
        @Override
        public void onStreamAdded(final String peer, final MediaStream stream) {
            postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    getTwig().i("New conference user joined with "
                            + "id: " + peer + " checking... (ours is " + CalvofenPreferences.id());

                    // A peer is marked ON_AIR only when already listed; a stream from an unlisted
                    // peer produces no event here.
                    DefaultConferenceUser conferenceUser = updateConferenceParticipants(peer, ConferenceUserStatus.ON_AIR);

                    if (conferenceUser != null) {
                        getTwig().i("New conference user joined with "
                                + "id: " + conferenceUser.getUserId());
                    }

                    if (conferenceUser != null) {
                        // A remote stream means someone answered, so the invite timer is cancelled
                        // when one is configured; one's own stream leaves it running.
                        if (!peer.equalsIgnoreCase(CalvofenPreferences.id())) {
                            if (mTimeOutTimer != -1) {
                                mTwig.i("Cancelling timeout timer");
                                removeTimeoutCallbacks();
                            }
                        }
                        mEventBus.post(new ConferenceUserJoinedEvent(conferenceUser, stream));
                    }
                }
            });
        }

        @Override
        public void onStreamUpdated(final String userId, final MediaStream stream) {
            postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    getTwig().i("Conference user updated with id: " + userId + " checking... (ours is " + CalvofenPreferences.id());

                    // Peers not listed in the conference are ignored, as in onStreamAdded.
                    DefaultConferenceUser user = findUserById(userId);
                    if (user != null) {
                        getTwig().i("Conference user updated with id: " + user.getUserId());
                        mEventBus.post(new ConferenceUserUpdatedEvent(user, stream));
                    }
                }
            });
        }

        @Override
        public void onStreamRemoved(final String userId) {
            postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // A removed stream is handled as the user leaving the conference.
                    onUserLeft(userId);
                }
            });
        }

        @Override
        public void onScreenStreamAdded(String userId, MediaStream stream) {
            // Screen share callbacks post their events directly, on whatever thread Media calls
            // them, without touching the conference model.
            getTwig().i("Screen share stream added: " + userId);
            mEventBus.post(new ScreenStreamAddedEvent(userId, stream));
        }

        @Override
        public void onScreenStreamRemoved(String userId) {
            getTwig().i("Screen share stream removed: " + userId);
            mEventBus.post(new ScreenStreamRemovedEvent(userId));
        }
    };
}
