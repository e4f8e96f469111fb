/*
 * Generic payload holder that exposes only a getter for its event.
 */
package calvofen.com.sdk.events;

/**
 * Base of the server pushes that carry one payload.
 */
public abstract class PushEvent<E> {
    private E event;

    public E getEvent() {
        return event;
    }
}
