/*
 * Stand-in for the promise library, which no registry here serves: written from this project's
 * callers only.
 */
package eu.codlab.simplepromise.solve;

import android.support.annotation.NonNull;

public interface PromiseSolver<T> {
    void onCall(@NonNull Solver<T> solver);
}
