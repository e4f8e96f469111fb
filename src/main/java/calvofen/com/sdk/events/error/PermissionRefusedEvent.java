/*
 * Bus event naming which permission, microphone or camera, was refused; unlike the other error
 * events, it carries no text.
 */
package calvofen.com.sdk.events.error;

public class PermissionRefusedEvent {
    private final Permission permission;

    public PermissionRefusedEvent(Permission permission) {
        this.permission = permission;
    }

    public Permission getPermission() {
        return permission;
    }

    public enum Permission {
        MICROPHONE,
        CAMERA
    }
}
