/*
 * Builds the SDK's shared network stack from an application context. It sets up the stored
 * session, reads the server host and port from resources, and makes one OkHttp client that stamps
 * the stored user id on each request. That client backs the Retrofit instance the services use to
 * create their REST interfaces, and also a push web socket opened at construction. Each text frame
 * on the socket is a JSON object whose type names one of the listed event classes. Its data is
 * parsed into that class and posted on the default EventBus for subscribed services, and
 * closeSocket ends the push channel.
 */
package calvofen.com.sdk.core;

import android.content.Context;

import com.calvofen.kernel.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import calvofen.com.sdk.audio.MessagingEnvironment;
import calvofen.com.sdk.core.preferences.CalvofenPreferences;
import calvofen.com.sdk.events.success.ConferenceDestroyedPushEvent;
import calvofen.com.sdk.events.success.ConferenceEndedEvent;
import calvofen.com.sdk.events.success.ConferenceStatsEvent;
import calvofen.com.sdk.events.success.ConferenceUserAddedEvent;
import calvofen.com.sdk.events.success.InvitationReceived;
import calvofen.com.sdk.events.success.OfferCreatedEvent;
import calvofen.com.sdk.events.success.OwnConferenceStartedEvent;
import calvofen.com.sdk.events.success.ParticipantAddedEvent;
import calvofen.com.sdk.events.success.ParticipantUpdatedEvent;
import calvofen.com.sdk.events.success.QualityUpdatedEvent;
import calvofen.com.sdk.events.success.RecordingStatusUpdate;
import calvofen.com.sdk.utils.ConferenceListener;
import calvofen.com.sdk.utils.Twig;

/**
 * The SDK's start: the stored session, the HTTP client of the conference server (it names the
 * stored user to the server) and the push socket, whose messages are posted on the default bus as
 * the events the services handle.
 */
public class CalvofenSdkTemplate implements ConferenceListener {
    /**
     * Header that carries the stored user id on every request, but only when an id is stored.
     */
    public static final String USER_HEADER = "X-User-Id";
    private static final String TAG = CalvofenSdkTemplate.class.getSimpleName();
    /**
     * Push types the socket accepts: a frame's type string must exactly equal one of these simple
     * class names, and its data is parsed by Gson into that class.
     */
    private static final Class<?>[] PUSHES = {
            OfferCreatedEvent.class, InvitationReceived.class, ConferenceUserAddedEvent.class,
            ParticipantAddedEvent.class, ParticipantUpdatedEvent.class, ConferenceStatsEvent.class,
            QualityUpdatedEvent.class, RecordingStatusUpdate.class, ConferenceDestroyedPushEvent.class,
            ConferenceEndedEvent.class, OwnConferenceStartedEvent.class
    };

    private final Context mContext;
    private final Twig mTwig = new Twig(TAG);
    private final Gson mGson = new Gson();
    private final Retrofit mRetrofit;
    private WebSocket mSocket;

    public CalvofenSdkTemplate(Context context) {
        // Keeps the application context, so neither the template nor the services that take their
        // context from it hold on to the caller's context.
        mContext = context.getApplicationContext();
        // Runs before the client exists, so the interceptor's CalvofenPreferences.id() call has
        // its store ready for the first request.
        CalvofenPreferences.init(mContext);

        MessagingEnvironment environment = new MessagingEnvironment.Builder(mContext)
                .setServerHost(R.string.session_manager_url)
                .setServerPort(R.string.connectionManagerPort)
                .build();
        String server = environment.getServerHost() + ":" + environment.getServerPort() + "/";

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request.Builder request = chain.request().newBuilder();
                        // The id is read on each request rather than once, so a later login or
                        // logout changes the header of later calls; a null or empty id sends no
                        // header.
                        String id = CalvofenPreferences.id();
                        if (null != id && !id.isEmpty()) {
                            request.header(USER_HEADER, id);
                        }
                        return chain.proceed(request.build());
                    }
                })
                .build();

        // Bodies are converted with the same Gson instance the push parser uses, and the RxJava
        // adapter makes the service methods return rx Observables.
        mRetrofit = new Retrofit.Builder()
                .baseUrl(server)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(mGson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();

        // Opened on the same client right at construction, so the push channel starts connecting
        // as soon as the template exists.
        mSocket = client.newWebSocket(new Request.Builder().url(server + "push").build(), new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                JsonObject push = mGson.fromJson(text, JsonObject.class);
                // A frame without a "type" member makes get return null, so this line throws
                // before any event is posted.
                String type = push.get("type").getAsString();
                for (Class<?> event : PUSHES) {
                    // The first matching class wins. Type "ParticipantAddedEvent" parses data into
                    // ParticipantAddedEvent and posts it, then the return skips the unknown-push
                    // log.
                    if (event.getSimpleName().equals(type)) {
                        EventBus.getDefault().post(mGson.fromJson(push.get("data"), event));
                        return;
                    }
                }
                mTwig.e("Unknown push " + type);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // Answers the server's close with the same code and reason, which completes the
                // close handshake.
                webSocket.close(code, reason);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                // A failure is only logged here; mSocket keeps the failed socket.
                mTwig.e("Push socket failed", t);
            }
        });
    }

    public Context getApplicationContext() {
        return mContext;
    }

    public Twig getTwig() {
        return mTwig;
    }

    public Retrofit getRetrofit() {
        return mRetrofit;
    }

    public void closeSocket() {
        if (null != mSocket) {
            // Code 1000 is the WebSocket normal closure, and clearing the field makes a second
            // call do nothing.
            mSocket.close(1000, "closed");
            mSocket = null;
        }
    }
}
