/*
 * Each step blocks the test thread by sleeping and draining the Robolectric main looper until its
 * promise settles or a round limit is reached, then prints the result as JSON. Setup order
 * matters: the server starts, permissions are granted, preferences get an id and the test joins
 * the EventBus before the SDK template and services are built.
 */
package calvofen.com.sdk;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import eu.codlab.simplepromise.Promise;
import eu.codlab.simplepromise.solve.ErrorPromise;
import eu.codlab.simplepromise.solve.PromiseExec;
import eu.codlab.simplepromise.solve.Solver;

import calvofen.com.sdk.core.CalvofenSdkTemplate;
import calvofen.com.sdk.core.preferences.CalvofenPreferences;
import calvofen.com.sdk.core.services.ConferenceService;
import calvofen.com.sdk.core.services.UserService;
import calvofen.com.sdk.server.ConferenceServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example: an app that creates a conference, invites two users, records, and leaves, against
 * the server stand-in, printing every event it receives. Run it with
 * mvn -B test -Dtest=ConferenceExample
 */
@RunWith(RobolectricTestRunner.class)
public class ConferenceExample {
    private final Gson mGson = new Gson();
    /**
     * Set by the promise callbacks and read by the wait loop in step, which stops once it is true.
     */
    private boolean mDone;

    @Subscribe
    public void onEvent(Object event) {
        System.out.println("event " + event.getClass().getSimpleName() + " " + mGson.toJson(event));
    }

    @Test
    public void run() throws Exception {
        ConferenceServer server = new ConferenceServer();
        server.start(8089);

        Application application = RuntimeEnvironment.getApplication();
        // Robolectric grants both permissions, so checkSelfPermission, as Validate uses it,
        // reports them granted.
        shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        CalvofenPreferences.init(application);
        CalvofenPreferences.setId("alice");
        // Registered before the SDK is built, so any event posted during setup is printed too.
        EventBus.getDefault().register(this);

        CalvofenSdkTemplate sdk = new CalvofenSdkTemplate(application);
        ConferenceService conferences = new ConferenceService(sdk, 30000);
        UserService users = new UserService(sdk);

        step("create a conference", conferences.create());
        step("invite bob and carol", conferences.invite(Arrays.asList("bob", "carol")));
        step("start recording", conferences.startRecording());
        step("stop recording", conferences.stopRecording());
        // Not passed to step, so nothing waits for it; events it leads to are printed while the
        // leave step idles.
        users.getUploadToken();
        step("leave", conferences.leave());

        // Teardown mirrors setup: the service is unregistered, the test leaves the bus, the socket
        // closes and the server stops last.
        conferences.unregister();
        EventBus.getDefault().unregister(this);
        sdk.closeSocket();
        server.stop();
    }

    private <T> void step(String name, Promise<T> promise) throws InterruptedException {
        System.out.println("== " + name);
        // Reset before waiting, so a flag left true by the previous step cannot end this wait
        // early.
        mDone = false;
        // Success and failure both set mDone, so the wait ends on either; a promise that never
        // settles leaves it false.
        promise.then(new PromiseExec<T, Object>() {
            @Override
            public void onCall(T result, Solver<Object> solver) {
                System.out.println("== " + name + ": " + mGson.toJson(result));
                mDone = true;
            }
        }).error(new ErrorPromise() {
            @Override
            public void onError(Throwable error) {
                System.out.println("== " + name + " failed: " + error);
                mDone = true;
            }
        });
        // answers and pushes arrive on the main looper; let the pushes that follow come in too
        for (int i = 0; i < 1000 && !mDone; i++) idle();
        // The first loop gives up after 1000 rounds of at least 10 ms, about 10 s, even if nothing
        // settled; this one always adds 20 rounds, about 200 ms.
        for (int i = 0; i < 20; i++) idle();
    }

    private void idle() throws InterruptedException {
        // Sleeping first gives work from other threads time to post to the main looper before idle
        // runs what is queued.
        Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
