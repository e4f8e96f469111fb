/*
 * Stand-in for the promise library, which no registry here serves: written from this project's
 * callers only. The solver runs at once; a result or an error is kept and handed to the steps
 * chained with then() and error(), whenever they are added. A throw inside a step rejects it.
 */
package eu.codlab.simplepromise;

import java.util.ArrayList;
import java.util.List;

import eu.codlab.simplepromise.solve.ErrorPromise;
import eu.codlab.simplepromise.solve.PromiseExec;
import eu.codlab.simplepromise.solve.PromiseSolver;
import eu.codlab.simplepromise.solve.Solver;

public class Promise<T> {
    private final List<Runnable> mListeners = new ArrayList<>();
    private boolean mDone;
    private T mResult;
    private Throwable mError;

    public Promise(PromiseSolver<T> solver) {
        try {
            solver.onCall(new Solver<T>() {
                @Override
                public void resolve(T result) {
                    settle(result, null);
                }

                @Override
                public void reject(Throwable error) {
                    settle(null, error);
                }
            });
        } catch (Throwable error) {
            settle(null, error);
        }
    }

    public <R> Promise<R> then(final PromiseExec<T, R> exec) {
        return new Promise<>(new PromiseSolver<R>() {
            @Override
            public void onCall(final Solver<R> next) {
                whenDone(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mError) {
                            next.reject(mError);
                            return;
                        }
                        try {
                            exec.onCall(mResult, next);
                        } catch (Throwable error) {
                            next.reject(error);
                        }
                    }
                });
            }
        });
    }

    public Promise<T> error(final ErrorPromise errorPromise) {
        whenDone(new Runnable() {
            @Override
            public void run() {
                if (null != mError) errorPromise.onError(mError);
            }
        });
        return this;
    }

    private void settle(T result, Throwable error) {
        List<Runnable> listeners;
        synchronized (this) {
            if (mDone) return;
            mDone = true;
            mResult = result;
            mError = error;
            listeners = new ArrayList<>(mListeners);
            mListeners.clear();
        }
        for (Runnable listener : listeners) listener.run();
    }

    private void whenDone(Runnable listener) {
        synchronized (this) {
            if (!mDone) {
                mListeners.add(listener);
                return;
            }
        }
        listener.run();
    }
}
