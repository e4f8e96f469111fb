/*
 * Retrofit route that fetches an upload token, parsed into a GetTokenUploadSuccessEvent.
 */
package calvofen.com.sdk.core.network;

import retrofit2.http.GET;
import rx.Observable;

import calvofen.com.sdk.events.success.GetTokenUploadSuccessEvent;

public interface IUserRService {
    @GET("users/uploadToken")
    Observable<GetTokenUploadSuccessEvent> getUploadToken();
}
