/*
 * Immutable base that reports a request outcome as a flag plus an optional error text.
 */
package calvofen.com.sdk.events;

/**
 * Base of the answers to a request: whether it succeeded, and the error when it failed.
 */
public abstract class ResultEvent {
    private final String error;
    private final boolean success;

    protected ResultEvent(String error, boolean success) {
        this.error = error;
        this.success = success;
    }

    /**
     * Builds a result whose error is null.
     */
    protected ResultEvent(boolean success) {
        this(null, success);
    }

    public String getError() {
        return error;
    }

    public boolean isSuccess() {
        return success;
    }
}
