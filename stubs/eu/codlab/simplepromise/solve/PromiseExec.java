/*
 * Stand-in for the promise library, which no registry here serves: written from this project's
 * callers only.
 */
package eu.codlab.simplepromise.solve;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface PromiseExec<T, R> {
    void onCall(@Nullable T result, @NonNull Solver<R> solver);
}
