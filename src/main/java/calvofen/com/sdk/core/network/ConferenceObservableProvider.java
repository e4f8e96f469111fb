/*
 * Binds each abstract factory of the base provider to one method of the Retrofit conference
 * interface, with ConferenceResponse as the demo answer type. Every method is a single delegation:
 * it reads the service set on the base class and returns the Observable Retrofit built. Arguments
 * pass straight into the path, body or header that the interface declares, and the request runs
 * only when the caller subscribes.
 */
package calvofen.com.sdk.core.network;

import com.calvofen.android.media.peer.SdpDescription;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Response;
import rx.Observable;

import calvofen.com.sdk.core.abs.AbstractConferenceSdkObservableProvider;
import calvofen.com.sdk.events.success.GetConferenceStatusEvent;
import calvofen.com.sdk.events.success.ReplayConferenceEvent;
import calvofen.com.sdk.events.success.ResumeConference;
import calvofen.com.sdk.json.BroadcastEvent;
import calvofen.com.sdk.json.CreateConferenceParams;
import calvofen.com.sdk.json.DeviceEvent;
import calvofen.com.sdk.json.SdkConferenceInvitation;
import calvofen.com.sdk.json.SdkConferenceReplayBody;
import calvofen.com.sdk.json.StartVideoResponse;
import calvofen.com.sdk.json.StopVideoResponse;
import calvofen.com.sdk.models.ConferenceResponse;
import calvofen.com.sdk.models.HistoryConference;
import calvofen.com.sdk.models.SubscribeConference;

/**
 * Supplies the conference observables from the retrofit conference service.
 */
public class ConferenceObservableProvider extends AbstractConferenceSdkObservableProvider<IConferenceRService, ConferenceResponse> {
    @Override
    public Observable<Response<ResponseBody>> getDeclineObservable(String conferenceId) {
        // Issues POST conferences/{id}/decline; conference id "c1" gives the path
        // conferences/c1/decline under the base URL.
        return getService().decline(conferenceId);
    }

    @Override
    public Observable<StartVideoResponse> getStartVideoObservable(String conferenceId, String userId) {
        // userId fills the second path segment of conferences/{id}/video/{userId}/start, and the
        // answer parses into a StartVideoResponse.
        return getService().startVideo(conferenceId, userId);
    }

    @Override
    public Observable<StopVideoResponse> getStopVideoObservable(String conferenceId, String userId) {
        return getService().stopVideo(conferenceId, userId);
    }

    @Override
    public Observable<ConferenceResponse> getCreateConferenceObservable(CreateConferenceParams params) {
        // POST conferences, with params as the JSON body serialised by the Gson converter.
        return getService().create(params);
    }

    @Override
    public Observable<ConferenceResponse> getCreateDemoObservable() {
        // Sends no body or path value. As with every call, it carries the user id header when the
        // template's interceptor finds a stored id.
        return getService().createDemo();
    }

    @Override
    public Observable<Response<ResponseBody>> getInviteObservable(String conferenceId, SdkConferenceInvitation invitation) {
        return getService().invite(conferenceId, invitation);
    }

    @Override
    public Observable<Response<ResponseBody>> getLogOutObservable(String accessToken) {
        // The token becomes the Authorization header verbatim, so any scheme prefix must already
        // be in the string.
        return getService().logout(accessToken);
    }

    @Override
    public Observable<ReplayConferenceEvent> getReplayObservable(String conferenceId, SdkConferenceReplayBody body) {
        // POST conferences/{id}/replay with body as JSON; the answer parses into a
        // ReplayConferenceEvent.
        return getService().replay(conferenceId, body);
    }

    @Override
    public Observable<Response<ResponseBody>> getStartRecordingObservable(String conferenceId) {
        return getService().startRecording(conferenceId);
    }

    @Override
    public Observable<Response<ResponseBody>> getStopRecordingObservable(String conferenceId) {
        return getService().stopRecording(conferenceId);
    }

    @Override
    public Observable<GetConferenceStatusEvent> getConferenceStatusObservable(String conferenceId) {
        // The status and history calls are the only GET requests among these.
        return getService().status(conferenceId);
    }

    @Override
    public Observable<List<HistoryConference>> getConferenceHistoryObservable(String conferenceId) {
        return getService().history(conferenceId);
    }

    @Override
    public Observable<SubscribeConference> getSubscribeObservable(String conferenceId) {
        // subscribe and unSubscribe share conferences/{id}/subscribe and differ only by POST
        // versus DELETE; the call pair further down does the same with subscribeForCall.
        return getService().subscribe(conferenceId);
    }

    @Override
    public Observable<Response<ResponseBody>> getUnSubscribeObservable(String conferenceId) {
        return getService().unSubscribe(conferenceId);
    }

    @Override
    public Observable<SubscribeConference> getSubscribeForCallObservable(String conferenceId) {
        return getService().subscribeForCall(conferenceId);
    }

    @Override
    public Observable<Response<ResponseBody>> getUnSubscribeFromCallObservable(String conferenceId) {
        return getService().unSubscribeFromCall(conferenceId);
    }

    @Override
    public Observable<ResumeConference> joinConference(String conferenceId, DeviceEvent device) {
        // The device description goes as the JSON body, and the answer parses into
        // ResumeConference.
        return getService().join(conferenceId, device);
    }

    @Override
    public Observable<Response<ResponseBody>> broadcastMessage(String conferenceId, BroadcastEvent message) {
        return getService().broadcast(conferenceId, message);
    }

    @Override
    public Observable<Response<ResponseBody>> leaveConference(String conferenceId) {
        return getService().leave(conferenceId);
    }

    @Override
    public Observable<Response<ResponseBody>> answerConference(String conferenceId, String userId, SdpDescription description) {
        // The SDP description goes as the JSON body, with both ids in the path.
        return getService().answer(conferenceId, userId, description);
    }
}
