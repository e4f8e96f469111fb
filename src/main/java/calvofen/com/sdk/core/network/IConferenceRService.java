/*
 * Declares the conference server's REST routes, from whose annotations Retrofit builds the
 * implementation. Paths are relative to the template's base URL, so "conferences/{id}/join" with
 * id "c1" becomes host:port/conferences/c1/join. @Path values are URL-encoded and @Body objects
 * become JSON through the Gson converter. Each method returns a cold rx Observable, so nothing is
 * sent until a subscriber attaches.
 */
package calvofen.com.sdk.core.network;

import com.calvofen.android.media.peer.SdpDescription;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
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
 * The conference server's REST calls.
 */
public interface IConferenceRService {
    /**
     * The path has no leading slash, so it resolves under the base URL's path rather than at the
     * host root.
     */
    @POST("conferences")
    Observable<ConferenceResponse> create(@Body CreateConferenceParams params);

    @POST("conferences/demo")
    Observable<ConferenceResponse> createDemo();

    @POST("conferences/{id}/join")
    Observable<ResumeConference> join(@Path("id") String conferenceId, @Body DeviceEvent device);

    /**
     * Calls typed Response<ResponseBody> hand back non-2xx answers as a Response instead of an
     * error, so callers must check its code.
     */
    @POST("conferences/{id}/leave")
    Observable<Response<ResponseBody>> leave(@Path("id") String conferenceId);

    @POST("conferences/{id}/answer/{userId}")
    Observable<Response<ResponseBody>> answer(@Path("id") String conferenceId, @Path("userId") String userId, @Body SdpDescription description);

    @POST("conferences/{id}/invite")
    Observable<Response<ResponseBody>> invite(@Path("id") String conferenceId, @Body SdkConferenceInvitation invitation);

    @POST("conferences/{id}/decline")
    Observable<Response<ResponseBody>> decline(@Path("id") String conferenceId);

    /**
     * The only call that takes a header argument: Retrofit sets Authorization to accessToken and
     * omits the header when the value is null.
     */
    @POST("logout")
    Observable<Response<ResponseBody>> logout(@Header("Authorization") String accessToken);

    @POST("conferences/{id}/replay")
    Observable<ReplayConferenceEvent> replay(@Path("id") String conferenceId, @Body SdkConferenceReplayBody body);

    @POST("conferences/{id}/recording/start")
    Observable<Response<ResponseBody>> startRecording(@Path("id") String conferenceId);

    @POST("conferences/{id}/recording/stop")
    Observable<Response<ResponseBody>> stopRecording(@Path("id") String conferenceId);

    /**
     * Typed model answers such as StartVideoResponse send non-2xx codes to onError as an
     * HttpException, which handleError turns into the code as text.
     */
    @POST("conferences/{id}/video/{userId}/start")
    Observable<StartVideoResponse> startVideo(@Path("id") String conferenceId, @Path("userId") String userId);

    @POST("conferences/{id}/video/{userId}/stop")
    Observable<StopVideoResponse> stopVideo(@Path("id") String conferenceId, @Path("userId") String userId);

    @GET("conferences/{id}/status")
    Observable<GetConferenceStatusEvent> status(@Path("id") String conferenceId);

    /**
     * Answers with a JSON array, mapped to a list of HistoryConference.
     */
    @GET("conferences/{id}/history")
    Observable<List<HistoryConference>> history(@Path("id") String conferenceId);

    @POST("conferences/{id}/subscribe")
    Observable<SubscribeConference> subscribe(@Path("id") String conferenceId);

    /**
     * Same path as subscribe, so the HTTP verb alone chooses between subscribing and
     * unsubscribing.
     */
    @DELETE("conferences/{id}/subscribe")
    Observable<Response<ResponseBody>> unSubscribe(@Path("id") String conferenceId);

    @POST("conferences/{id}/subscribeForCall")
    Observable<SubscribeConference> subscribeForCall(@Path("id") String conferenceId);

    @DELETE("conferences/{id}/subscribeForCall")
    Observable<Response<ResponseBody>> unSubscribeFromCall(@Path("id") String conferenceId);

    @POST("conferences/{id}/broadcast")
    Observable<Response<ResponseBody>> broadcast(@Path("id") String conferenceId, @Body BroadcastEvent message);
}
