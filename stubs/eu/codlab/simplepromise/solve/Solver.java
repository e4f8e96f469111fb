/*
 * Stand-in for the promise library, which no registry here serves: written from this project's
 * callers only.
 */
package eu.codlab.simplepromise.solve;

public interface Solver<T> {
    void resolve(T result);

    void reject(Throwable error);
}
