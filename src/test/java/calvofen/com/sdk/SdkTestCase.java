/*
 * Runs each SDK test under Robolectric against a local conference server on port 8089, with the
 * SDK acting as ME. Before each test it grants audio and camera permissions, stores ME as the user
 * id, then builds the SDK and a ConferenceService; after each test it takes them down in reverse
 * order. Every object posted on the default EventBus goes into a shared list. The await helpers
 * poll that list, the service or a promise, and call step() in between, because the main looper's
 * queued work only runs when step() idles it. Other users reach the same server through a separate
 * HTTP client that sends their id in a header.
 */
package calvofen.com.sdk;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import eu.codlab.simplepromise.Promise;
import eu.codlab.simplepromise.solve.ErrorPromise;
import eu.codlab.simplepromise.solve.PromiseExec;
import eu.codlab.simplepromise.solve.Solver;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.mockwebserver.RecordedRequest;

import calvofen.com.sdk.core.CalvofenSdkTemplate;
import calvofen.com.sdk.core.preferences.CalvofenPreferences;
import calvofen.com.sdk.core.services.ConferenceService;
import calvofen.com.sdk.models.ConferenceResponse;
import calvofen.com.sdk.models.impl.DefaultConferenceUser;
import calvofen.com.sdk.server.ConferenceServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server stand-in and the SDK as an app does, for the user "alice", and records every
 * event posted on the default bus. Other users are plain HTTP clients of the server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
    /**
     * The user id the SDK acts as; tests compare user ids in events and service lookups against
     * it.
     */
    protected static final String ME = "alice";
    /**
     * Written by EventBus delivery and read by the test thread, so every access locks on the list
     * itself.
     */
    protected final List<Object> events = new ArrayList<>();
    protected Application application;
    protected ConferenceServer server;
    protected CalvofenSdkTemplate sdk;
    protected ConferenceService service;
    /**
     * Kept apart from the SDK's own client, so stopSdk releases its threads and pooled connections
     * separately.
     */
    private final OkHttpClient mOthers = new OkHttpClient();

    @Before
    public void startSdk() throws IOException {
        server = new ConferenceServer();
        // The fixed port must match the URL built in call() and the manifest URL that
        // CalvofenPreferences.init records.
        server.start(8089);
        application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // init must come before setId, and the id is stored before the SDK and service are
        // created.
        CalvofenPreferences.init(application);
        CalvofenPreferences.setId(ME);
        // Registered before the SDK exists, so events posted while it is being built are recorded
        // too.
        EventBus.getDefault().register(this);
        sdk = new CalvofenSdkTemplate(application);
        service = new ConferenceService(sdk, -1);
    }

    @After
    public void stopSdk() throws IOException {
        // Teardown runs in reverse. The service and this subscriber stop listening first, then the
        // socket closes. Next, both HTTP clients release their threads and connections, and the
        // server stops last.
        service.unregister();
        EventBus.getDefault().unregister(this);
        sdk.closeSocket();
        // The cast assumes Retrofit was built with an OkHttpClient as call factory; any other
        // factory throws ClassCastException here.
        OkHttpClient client = (OkHttpClient) sdk.getRetrofit().callFactory();
        client.dispatcher().executorService().shutdown();
        client.connectionPool().evictAll();
        mOthers.dispatcher().executorService().shutdown();
        mOthers.connectionPool().evictAll();
        server.stop();
    }

    /**
     * Subscribing to Object makes EventBus, with its default event inheritance, deliver every
     * posted type to this one method.
     */
    @Subscribe
    public void onEvent(Object event) {
        synchronized (events) {
            events.add(event);
        }
    }

    /**
     * Runs the main looper until an event of the type arrives; returns the latest one.
     */
    protected <T> T awaitEvent(Class<T> type) {
        // Checks before stepping, so an event already recorded returns at once. Otherwise it tries
        // up to 1000 steps of at least 10 ms each before failing.
        for (int i = 0; i < 1000; i++) {
            T found = lastEvent(type);
            if (null != found) return found;
            step();
        }
        // fail always throws, so this return exists only to satisfy the compiler.
        fail("no " + type.getSimpleName() + " in " + events);
        return null;
    }

    /**
     * Runs the main looper until the user is in the conference.
     */
    protected DefaultConferenceUser awaitUser(String userId) {
        // Unlike awaitEvent it never fails: after 1000 steps without the user it returns null, and
        // the caller's next dereference throws instead.
        for (int i = 0; i < 1000 && null == service.findUserById(userId); i++) step();
        return service.findUserById(userId);
    }

    /**
     * Tests clear the list before an action so that count and lastEvent only see what that action
     * produced.
     */
    protected void clearEvents() {
        synchronized (events) {
            events.clear();
        }
    }

    protected int count(Class<?> type) {
        int count = 0;
        synchronized (events) {
            for (Object event : events) if (type.isInstance(event)) count++;
        }
        return count;
    }

    /**
     * Scans from the end so the newest match wins, and returns null when nothing matches.
     */
    protected <T> T lastEvent(Class<T> type) {
        synchronized (events) {
            for (int i = events.size() - 1; i >= 0; i--) {
                if (type.isInstance(events.get(i))) return type.cast(events.get(i));
            }
        }
        return null;
    }

    /**
     * Runs the main looper until the promise settles; returns its result or throws its error.
     */
    protected <T> T await(Promise<T> promise) throws Throwable {
        // A result is wrapped in a one-element array, so a null result still marks the promise as
        // settled and stays distinct from an error, which is stored bare.
        final List<Object> outcome = new ArrayList<>();
        promise.then(new PromiseExec<T, Object>() {
            @Override
            public void onCall(T result, Solver<Object> solver) {
                outcome.add(new Object[]{result});
            }
        }).error(new ErrorPromise() {
            @Override
            public void onError(Throwable error) {
                outcome.add(error);
            }
        });
        // Only outcome.get(0) is read, so whichever callback runs first decides the outcome.
        for (int i = 0; i < 1000 && outcome.isEmpty(); i++) step();
        if (outcome.isEmpty()) fail("the promise did not settle");
        // The promise's own error is rethrown unchanged, so tests can catch its specific exception
        // type.
        if (outcome.get(0) instanceof Throwable) throw (Throwable) outcome.get(0);
        @SuppressWarnings("unchecked") T result = (T) ((Object[]) outcome.get(0))[0];
        return result;
    }

    /**
     * Lets the socket and the network threads deliver, then runs the main looper.
     */
    protected void step() {
        try {
            // The sleep gives the socket and network threads time to queue work on the main looper
            // before idle() runs it.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of swallowing it.
            Thread.currentThread().interrupt();
        }
        // idle() runs only tasks already due, so delayed work such as conference timeouts needs
        // idleFor, as the lifecycle tests use.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The paths of the requests the server received since the last call.
     */
    protected List<String> requestPaths() throws InterruptedException {
        List<String> paths = new ArrayList<>();
        // Each takeRequest waits up to 100 ms and returns null when nothing arrives, which ends
        // the loop. It drains every recorded request, so an early call discards older ones before
        // the step under test.
        for (RecordedRequest request; null != (request = server.getServer().takeRequest(100, TimeUnit.MILLISECONDS)); ) {
            paths.add(request.getPath());
        }
        return paths;
    }

    /**
     * A request to the server as another user; returns the answer's body, or its code on failure.
     */
    protected String call(String user, String method, String path, String json) throws IOException {
        // OkHttp rejects a body on GET and requires one on POST, so GET gets none and every other
        // method gets a JSON body, empty when json is null.
        RequestBody body = "GET".equals(method) ? null
                : RequestBody.create(MediaType.get("application/json"), null == json ? "" : json);
        // The other user's identity is carried only by the USER_HEADER value.
        Request request = new Request.Builder().url("http://localhost:8089/" + path)
                .header(ConferenceServer.USER_HEADER, user).method(method, body).build();
        try (okhttp3.Response response = mOthers.newCall(request).execute()) {
            // A failed call returns its status code as text, so a 404 yields "404";
            // try-with-resources closes the response either way.
            return response.isSuccessful() ? response.body().string() : response.code() + "";
        }
    }

    /**
     * Another user creates a conference and joins it; returns its id.
     */
    protected String otherUsersConference(String user) throws IOException {
        // Reads the new conference's id from the creation answer, then joins as a speaker with
        // listenerMode false; the join's answer is ignored.
        String id = new Gson().fromJson(call(user, "POST", "conferences", "{}"), ConferenceResponse.class).getConfId();
        call(user, "POST", "conferences/" + id + "/join", "{\"listenerMode\":false}");
        return id;
    }

    /**
     * Fails the test when create resolves false; the id is then read from the service, not from
     * the create answer.
     */
    protected String createAndJoin() throws Throwable {
        if (!await(service.create())) fail("create failed");
        return service.getConferenceId();
    }
}
