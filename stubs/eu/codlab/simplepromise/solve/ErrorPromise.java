/*
 * Stand-in for the promise library, which no registry here serves: written from this project's
 * callers only.
 */
package eu.codlab.simplepromise.solve;

public interface ErrorPromise {
    void onError(Throwable error);
}
