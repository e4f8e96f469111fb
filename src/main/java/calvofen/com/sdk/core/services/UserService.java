/*
 * Requests an upload token from the server through a Retrofit service and reports the outcome on
 * the SDK event bus. The network call runs on a new thread and its result is delivered on the
 * Android main thread. On success the token is posted as an event and saved in
 * CalvofenPreferences. On failure an error event is posted, preceded by a new-login event when the
 * server answered HTTP 403.
 */
package calvofen.com.sdk.core.services;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import calvofen.com.sdk.core.CalvofenSdkTemplate;
import calvofen.com.sdk.core.network.IUserRService;
import calvofen.com.sdk.core.preferences.CalvofenPreferences;
import calvofen.com.sdk.events.error.GetUploadTokenErrorEvent;
import calvofen.com.sdk.events.error.NewLoginRequiredEvent;
import calvofen.com.sdk.events.success.GetTokenUploadSuccessEvent;

public class UserService extends AbstractCalvofenClientService<IUserRService> {

    public UserService(CalvofenSdkTemplate sdkService) {
        // Builds the IUserRService proxy from the SDK's shared Retrofit instance and hands it to
        // the base class, which getService() later returns.
        super(sdkService, sdkService.getRetrofit().create(IUserRService.class));
    }

    public final void getUploadToken() {
        Observable<GetTokenUploadSuccessEvent> call = getService().getUploadToken();

        call.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<GetTokenUploadSuccessEvent>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if(e instanceof HttpException) {
                            // A 403 makes subscribers receive both NewLoginRequiredEvent and then
                            // GetUploadTokenErrorEvent. Other failures, including errors that are
                            // not HTTP errors, produce only the error event.
                            if(((HttpException) e).response().code() == 403) {
                                eventBus.post(new NewLoginRequiredEvent("New login required"));
                            }
                        }
                        eventBus.post(new GetUploadTokenErrorEvent(handleError(e)));
                    }

                    @Override
                    public void onNext(GetTokenUploadSuccessEvent response) {
                        // The event is posted before the token is saved, so a subscriber that
                        // reads CalvofenPreferences.uploadToken() during this post may still see
                        // the old value.
                        eventBus.post(response);
                        CalvofenPreferences.setUploadToken(response.getUploadToken());
                    }
                });
    }

    public interface UserServiceListener {
        void onLoginSuccess(String id);
        void onLogoutSucesss();
    }
}
