/*
 * A Runnable scheduled with the call timeout. When run, it leaves the current conference through
 * the service's promise and logs the outcome, unless setCanceled(true) was called first.
 * isTriggered lets the owner tell afterwards whether the timeout already fired.
 */
package calvofen.com.sdk.core.services;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import eu.codlab.simplepromise.solve.ErrorPromise;
import eu.codlab.simplepromise.solve.PromiseExec;
import eu.codlab.simplepromise.solve.Solver;

import org.greenrobot.eventbus.EventBus;

import calvofen.com.sdk.utils.Twig;

/**
 * Leaves the conference when the call timeout fires, unless it was canceled first.
 */
public class TimeoutRunnable implements Runnable {
    private final SdkConferenceService mService;
    private final Twig mTwig;
    private final long mDelay;
    private boolean mCanceled = false;
    private boolean mTriggered = false;

    public TimeoutRunnable(SdkConferenceService service, Twig twig, EventBus eventBus, long delay) {
        mService = service;
        mTwig = twig;
        mDelay = delay;
    }

    public void setCanceled(boolean canceled) {
        mCanceled = canceled;
    }

    public boolean isTriggered() {
        return mTriggered;
    }

    @Override
    public void run() {
        // A canceled run returns before mTriggered is set, so isTriggered stays false.
        if (mCanceled) return;

        // Set before leave() is called, so the flag is true even when leaving fails.
        mTriggered = true;
        mTwig.i("No answer after " + mDelay + " ms, leaving the conference");
        mService.leave()
                .then(new PromiseExec<Boolean, Object>() {
                    @Override
                    public void onCall(@Nullable Boolean result, @NonNull Solver<Object> solver) {
                        // result is the boolean the leave promise resolved with; nothing is passed
                        // on to the solver.
                        mTwig.i("Conference left on timeout: " + result);
                    }
                })
                .error(new ErrorPromise() {
                    @Override
                    public void onError(Throwable error) {
                        mTwig.e(error);
                    }
                });
    }
}
