/*
 * Stand-in for the media engine (a device and a renderer, not rebuilt here): it keeps the state
 * the SDK reads and calls back as the engine would. Called members only.
 */
package com.calvofen.android.media.video;

public class CameraEnumerationAndroid {
    public static final String FRONT = "Camera 1, Facing front";
    public static final String BACK = "Camera 0, Facing back";

    public static String getNameOfFrontFacingDevice() {
        return FRONT;
    }
}
