/*
 * Concrete conference service that gives its base class the Retrofit conference interface built
 * from the template, plus the default conference and user models. A created demo is joined at
 * once, so one demo request ends either in a joined conference or in a failed promise.
 */
package calvofen.com.sdk.core.services;

import eu.codlab.simplepromise.Promise;

import calvofen.com.sdk.core.CalvofenSdkTemplate;
import calvofen.com.sdk.core.abs.AbstractConferenceSdkService;
import calvofen.com.sdk.core.network.ConferenceObservableProvider;
import calvofen.com.sdk.core.network.IConferenceRService;
import calvofen.com.sdk.json.UserInfo;
import calvofen.com.sdk.models.ConferenceResponse;
import calvofen.com.sdk.models.impl.DefaultConference;
import calvofen.com.sdk.models.impl.DefaultConferenceUser;

/**
 * The SDK's conference service, on the default models. Conference state lives in memory, so the
 * user transactions have nothing to persist.
 */
public class ConferenceService extends AbstractConferenceSdkService<IConferenceRService, ConferenceObservableProvider, ConferenceResponse> {

    public ConferenceService(CalvofenSdkTemplate instance, long timeout) {
        super(instance, new ConferenceObservableProvider(), timeout,
                instance.getRetrofit().create(IConferenceRService.class));
    }

    @Override
    protected Promise<Boolean> onCreateDemoSuccess(ConferenceResponse event) {
        // Joins the conference id from the server's demo answer, and the returned promise resolves
        // with the result of that join.
        return joinCalvofenConference(event.getConfId());
    }

    @Override
    protected DefaultConference createConference() {
        return new DefaultConference();
    }

    @Override
    protected DefaultConferenceUser createConferenceUser(String id, String userObj, UserInfo userInfoObj) {
        return new DefaultConferenceUser(id, userObj, userInfoObj);
    }

    @Override
    protected void startTransactionConferenceUser() {
    }

    @Override
    protected void commitTransactionConferenceUser() {
    }

    /**
     * Returns true, marking this service as the SDK kind to its base class.
     */
    @Override
    protected boolean isSDK() {
        return true;
    }
}
