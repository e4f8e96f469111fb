/*
 * Gives each client service the default EventBus, the template's application context, a handler on
 * the main looper and its typed Retrofit service. Subclasses turn request failures into text
 * through handleError and move work onto the UI thread through postOnMainThread. They join the bus
 * through the guarded register calls.
 */
package calvofen.com.sdk.core.services;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;

import retrofit2.adapter.rxjava.HttpException;

import calvofen.com.sdk.core.CalvofenSdkTemplate;

/**
 * Base of the SDK's client services: the bus, the application context, a main-thread handler and
 * the retrofit service T. The bus is registered only through registerEventBus().
 */
public abstract class AbstractCalvofenClientService<T> {
    protected final EventBus eventBus = EventBus.getDefault();
    protected final Context context;
    protected final Handler handler = new Handler(Looper.getMainLooper());
    private final T service;

    public AbstractCalvofenClientService(CalvofenSdkTemplate instance, T service) {
        this.context = instance.getApplicationContext();
        this.service = service;
    }

    protected T getService() {
        return service;
    }

    /**
     * The HTTP code as text for a server answer, else the error's message.
     */
    protected String handleError(Throwable error) {
        if (error instanceof HttpException) {
            // An HTTP answer such as 404 becomes the text "404".
            return ((HttpException) error).code() + "";
        }
        // Falls back to the class name, such as "SocketTimeoutException", when the error has no
        // message.
        return null != error.getMessage() ? error.getMessage() : error.getClass().getSimpleName();
    }

    protected void postOnMainThread(Runnable runnable) {
        handler.post(runnable);
    }

    protected void registerEventBus() {
        // The isRegistered check makes repeated calls harmless, since EventBus throws when the
        // same subscriber registers twice.
        if (!eventBus.isRegistered(this)) eventBus.register(this);
    }

    protected void unRegisterEventBus() {
        if (eventBus.isRegistered(this)) eventBus.unregister(this);
    }
}
