/*
 * Pairs a DeviceType with a listener-mode flag; both are final and fixed at construction.
 */
package calvofen.com.sdk.json;

import calvofen.com.sdk.networking.DeviceType;

public class DeviceEvent {
    private final DeviceType device;
    private final boolean listenerMode;

    public DeviceEvent(DeviceType device, boolean listenerMode) {
        this.device = device;
        this.listenerMode = listenerMode;
    }
}
