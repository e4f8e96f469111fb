/*
 * Abstract base that declares one factory method per conference server call, each returning an rx
 * Observable that a subclass builds from the service T. T is injected after construction through
 * setRetrofitInstantiatedProvider and read back through getService, so that setter must run before
 * any factory method. The DemoEvent type parameter lets a subclass choose the answer type of the
 * demo creation.
 */
package calvofen.com.sdk.core.abs;

import com.calvofen.android.media.peer.SdpDescription;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Response;
import rx.Observable;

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
 * Supplies the server observables of the conference service from the retrofit service T, which
 * it receives before any request is built. DemoEvent is the answer to a demo creation.
 */
public abstract class AbstractConferenceSdkObservableProvider<T, DemoEvent> {
    /**
     * Null until setRetrofitInstantiatedProvider is called, since no constructor takes it.
     */
    private T service;

    /**
     * A later call replaces the service, so observables built afterwards use the new one.
     */
    public void setRetrofitInstantiatedProvider(T service) {
        this.service = service;
    }

    protected T getService() {
        return service;
    }

    /**
     * Calls whose answer has no model return the raw Retrofit Response, so callers read the HTTP
     * status themselves.
     */
    public abstract Observable<Response<ResponseBody>> getDeclineObservable(String conferenceId);

    public abstract Observable<StartVideoResponse> getStartVideoObservable(String conferenceId, String userId);

    public abstract Observable<StopVideoResponse> getStopVideoObservable(String conferenceId, String userId);

    public abstract Observable<ConferenceResponse> getCreateConferenceObservable(CreateConferenceParams params);

    /**
     * Typed by DemoEvent rather than by a fixed model, unlike the plain creation call above.
     */
    public abstract Observable<DemoEvent> getCreateDemoObservable();

    public abstract Observable<Response<ResponseBody>> getInviteObservable(String conferenceId, SdkConferenceInvitation invitation);

    public abstract Observable<Response<ResponseBody>> getLogOutObservable(String accessToken);

    public abstract Observable<ReplayConferenceEvent> getReplayObservable(String conferenceId, SdkConferenceReplayBody body);

    public abstract Observable<Response<ResponseBody>> getStartRecordingObservable(String conferenceId);

    public abstract Observable<Response<ResponseBody>> getStopRecordingObservable(String conferenceId);

    public abstract Observable<GetConferenceStatusEvent> getConferenceStatusObservable(String conferenceId);

    public abstract Observable<List<HistoryConference>> getConferenceHistoryObservable(String conferenceId);

    public abstract Observable<SubscribeConference> getSubscribeObservable(String conferenceId);

    public abstract Observable<Response<ResponseBody>> getUnSubscribeObservable(String conferenceId);

    public abstract Observable<SubscribeConference> getSubscribeForCallObservable(String conferenceId);

    public abstract Observable<Response<ResponseBody>> getUnSubscribeFromCallObservable(String conferenceId);

    /**
     * This method and the three after it lack the get prefix but, like the getters, only return an
     * Observable for the caller to subscribe to.
     */
    public abstract Observable<ResumeConference> joinConference(String conferenceId, DeviceEvent device);

    public abstract Observable<Response<ResponseBody>> broadcastMessage(String conferenceId, BroadcastEvent message);

    public abstract Observable<Response<ResponseBody>> leaveConference(String conferenceId);

    /**
     * Carries an SdpDescription addressed to userId within the given conference.
     */
    public abstract Observable<Response<ResponseBody>> answerConference(String conferenceId, String userId, SdpDescription description);
}
