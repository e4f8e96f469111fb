/*
 * Reports a completed camera switch; the single flag is true for the front camera.
 */
package calvofen.com.sdk.events.success;

public class CameraSwitchSuccessEvent {
    private final boolean frontCamera;

    public CameraSwitchSuccessEvent(boolean frontCamera) {
        this.frontCamera = frontCamera;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }
}
