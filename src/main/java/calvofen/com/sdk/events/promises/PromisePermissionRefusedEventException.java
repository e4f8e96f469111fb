/*
 * Wraps a PermissionRefusedEvent as a checked exception; no message is set, so a handler inspects
 * the event itself.
 */
package calvofen.com.sdk.events.promises;

import calvofen.com.sdk.events.error.PermissionRefusedEvent;

public class PromisePermissionRefusedEventException extends Exception {
    private final PermissionRefusedEvent event;

    public PromisePermissionRefusedEventException(PermissionRefusedEvent event) {
        this.event = event;
    }

    public PermissionRefusedEvent getEvent() {
        return event;
    }
}
