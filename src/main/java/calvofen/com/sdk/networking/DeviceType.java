/*
 * The single device type, ANDROID, used by DeviceEvent.
 */
package calvofen.com.sdk.networking;

public enum DeviceType {
    ANDROID
}
